/*
 * Click listener that dismisses the dialog it was given; the call-details activity passed in is
 * not kept.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.CallDetailsActivity;

public class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    public DismissDialogListener(CallDetailsActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }
}
