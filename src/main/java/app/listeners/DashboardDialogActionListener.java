/*
 * Dashboard dialog button that closes its dialog through the activity and then starts the in-app
 * update flow.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

public final class DashboardDialogActionListener implements View.OnClickListener {
    public final DashboardActivity activity;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed through the activity before the update flow starts.
        activity.dismissDialog(this.dialog);
        activity.startInAppUpdate();
    }

    public DashboardDialogActionListener(DashboardActivity dashboardActivity, Dialog dialog) {
        activity = dashboardActivity;
        this.dialog = dialog;
    }
}
