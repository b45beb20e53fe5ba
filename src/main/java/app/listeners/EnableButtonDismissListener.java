/*
 * Closes a dashboard dialog and makes boostProfileText clickable and enabled again, so the boost
 * action can be used once the dialog is gone.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

public class EnableButtonDismissListener implements View.OnClickListener {
    public final DashboardActivity activity;
    public final Dialog dialog;

    public EnableButtonDismissListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.boostProfileText.setClickable(true);
        dialog.dismiss();
        activity.boostProfileText.setEnabled(true);
    }
}
