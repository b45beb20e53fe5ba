/*
 * Maps a popup menu choice to an action on the hosting CallDetailsActivity. Block user shows that
 * activity's dialog for the channel id, and suggest user calls suggestService with the call detail
 * id. The adapter's activity must be a CallDetailsActivity, or the casts fail.
 */
package app.adapters;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.CallDetailsActivity;

public class CallMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final CallDetailAdapter adapter;
    public final String callDetailId;
    public final String channelId;

    public CallMenuItemClickListener(CallDetailAdapter adapter, String channelId, String cdi){
        this.adapter = adapter;
        this.callDetailId = cdi;
        this.channelId = channelId;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != R.id.block_user) {
            if (itemId == R.id.suggest_user) {
                ((CallDetailsActivity)adapter.activity).suggestService(callDetailId);
            }
        } else {
            ((CallDetailsActivity)adapter.activity).showDialog(channelId);
        }
        // Returns true for every item, including ones with no action, so each click counts as
        // handled.
        return true;
    }
}
