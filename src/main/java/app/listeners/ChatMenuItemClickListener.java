/*
 * Handles the chat window's popup menu. Blocking a user opens the block dialog, and suggesting
 * products opens the product screen for a result. Both actions need the network; without it, a
 * no-internet snackbar is shown instead.
 */
package app.listeners;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.constants.AppConstants;
import app.util.AstroUtils;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.activity.ProductAndServicesActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

public class ChatMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ChatWindowActivity activity;

    public ChatMenuItemClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.block_user) {
            if (AstroUtils.isNetworkAvailable(activity.activity)) {
                activity.showBlockUserDialog("", "10", "BLOCK_ON_CHAT", VartaAstrologerApplication.userId);
            } else {
                activity.showSnackbar(activity.mainLayout, activity.getResources().getString(R.string.no_internet));
            }
            // True is returned even when offline, so the menu treats the tap as handled.
            return true;
        } else if (itemId == R.id.suggest_user) {
            if (AstroUtils.isNetworkAvailable(activity.activity)) {
                // The analytics and Firebase events are logged only when online, before the
                // product screen opens.
                AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.recommendProductsEvent, null);
                AstroUtils.logFirebaseEvent(AppConstants.recommendProductsEvent, AppConstants.itemClickEvent);
                // The chat activity's onActivityResult sees request code 11 when the product
                // screen returns.
                activity.startActivityForResult(new Intent(activity, ProductAndServicesActivity.class), 11);
            } else {
                activity.showSnackbar(activity.mainLayout, activity.getResources().getString(R.string.no_internet));
            }
            return true;
        }
        // Any other item returns false so that other handlers can still process it.
        return false;
    }
}
