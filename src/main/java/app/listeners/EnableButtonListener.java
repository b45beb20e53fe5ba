/*
 * Dashboard dialog button that re-enables the boost-profile text button and dismisses the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;

public class EnableButtonListener implements View.OnClickListener {
    public final DashboardActivity activity;
    public final Dialog dialog;

    @Override
    public void onClick(View view) {
        // Both clickable and enabled are restored so the boost text responds to taps again.
        activity.boostProfileText.setClickable(true);
        dialog.dismiss();
        activity.boostProfileText.setEnabled(true);
    }

    public EnableButtonListener(DashboardActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
