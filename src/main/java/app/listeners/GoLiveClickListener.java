/*
 * Dashboard dialog button that closes the dialog and logs a "dashboard_go_live" analytics event.
 * It then asks the activity to check live status and request the needed permissions.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class GoLiveClickListener implements View.OnClickListener {

    public final DashboardActivity activity;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AstroUtils.logFirebaseEvent("dashboard_go_live", AppConstants.itemClickEvent);
        // Passing true selects the go-live path of the activity's check.
        activity.checkLiveAndRequestPermissions(true);
    }

    public GoLiveClickListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
