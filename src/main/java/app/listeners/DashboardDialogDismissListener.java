/*
 * Hands the click to activity.dismissUpdateDialog together with the stored dialog, so the activity
 * controls how the update dialog closes; DashboardDismissClickListener does the same.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

public final class DashboardDialogDismissListener implements View.OnClickListener {

    public final DashboardActivity activity;
    public final Dialog dialog;

    public DashboardDialogDismissListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissUpdateDialog(this.dialog);
    }
}
