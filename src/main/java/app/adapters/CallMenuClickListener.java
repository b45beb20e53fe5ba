/*
 * Opens the call row's popup menu, anchored at the tapped view. The call's channel id and detail
 * id are read when the tap happens and handed to a CallMenuItemClickListener. That listener then
 * runs the block or suggest action.
 */
package app.adapters;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.model.CallDetailModel;

public class CallMenuClickListener implements View.OnClickListener {
    public final CallDetailAdapter adapter;
    public final CallDetailModel model;

    public CallMenuClickListener(CallDetailAdapter adapter, CallDetailModel model){
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        final String channelId = model.getChannelId();
        final String cdi = model.getCallDetailId();
        PopupMenu menu = new PopupMenu(adapter.activity, view);
        menu.getMenuInflater().inflate(R.menu.consulatation_list_item_menu, menu.getMenu());
        menu.show();
        // The item listener can be set after show() because a menu item can only be picked after
        // the menu is displayed.
        menu.setOnMenuItemClickListener(new CallMenuItemClickListener(adapter, channelId, cdi));
    }
}
