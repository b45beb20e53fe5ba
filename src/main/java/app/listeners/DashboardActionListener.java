/*
 * Dashboard dialog button that asks the activity to request a profile boost and then closes the
 * dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

public class DashboardActionListener implements View.OnClickListener {
    public final DashboardActivity activity;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        // The boost request starts before the dialog is dismissed.
        activity.requestBoostProfile();
        dialog.dismiss();
    }

    public DashboardActionListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
