/*
 * Passes a click on to activity.dismissUpdateDialog with the stored dialog.
 * AppUpdateSuccessListener puts it on the update dialog's close icon, and the No button gets
 * DashboardDialogDismissListener, which has the same effect.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

public final class DashboardDismissClickListener implements View.OnClickListener {
    public final DashboardActivity activity;
    public final Dialog dialog;

    public DashboardDismissClickListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissUpdateDialog(this.dialog);
    }
}
