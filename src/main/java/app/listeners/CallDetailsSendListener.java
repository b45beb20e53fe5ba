/*
 * Click handler for a confirmation dialog on the call-details screen. It closes the dialog, then
 * sends the four captured values to the block-user endpoint with the activity's request code. If
 * there is no network it shows a snackbar instead.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.CallDetailsActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class CallDetailsSendListener implements View.OnClickListener {
    public final CallDetailsActivity activity;
    public final Dialog dialog;
    public final String firstValue;
    public final String secondValue;
    public final String thirdValue;
    public final String fourthValue;

    @Override
    public void onClick(View view) {
        // The dialog closes on either path, before the network check.
        dialog.dismiss();
        if (AstroUtils.isNetworkAvailable(activity)) {
            // The progress dialog opened here is left for the activity's response handling to
            // close.
            activity.showProgress();
            // The four values are passed on in the order they were given to the constructor.
            AstroUtils.sendConsultationRequest(activity, AppConstants.blockUserUrl, activity.blockUserRequestCode, firstValue, secondValue, thirdValue, fourthValue);
        } else {
            // With no connection nothing is sent; the message is anchored to the activity's
            // toolbar.
            activity.showSnackbar(activity.toolbar, activity.getResources().getString(R.string.no_internet));
        }
    }

    public CallDetailsSendListener(CallDetailsActivity activity, Dialog dialog, String firstValue, String secondValue, String thirdValue, String fourthValue) {
        this.activity = activity;
        this.dialog = dialog;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }
}
