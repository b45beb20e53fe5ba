/*
 * Handles the end-call button on the incoming call screen by rejecting the call. It logs, marks
 * the activity as having acted, stops its countdown and calls rejectChat with the reason
 * Astrologer-Rejected.
 */
package app.call.handlers;

import android.view.View;

import com.zalratec.astrologer.agoracall.activities.AcceptRejcetCallActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class EndCallClickListener implements View.OnClickListener {

    public final AcceptRejcetCallActivity activity;

    public EndCallClickListener(AcceptRejcetCallActivity acceptRejcetCallActivity) {
        this.activity = acceptRejcetCallActivity;
    }

    @Override
    public void onClick(View view) {
        AstroUtils.appendDebugLog("AcceptRejcetCallActivity ivVideoCallEnd clicked() ");
        this.activity.isAcceptOrRejectCalled = true;
        // Cancelling the timer means its onFinish will not fire later for a call that is already
        // being rejected.
        if (this.activity.countDownTimer != null) {
            this.activity.countDownTimer.cancel();
        }
        AstroUtils.logFirebaseEvent(AppConstants.rejectCallClickEvent, AppConstants.itemClickEvent);
        AcceptRejcetCallActivity.rejectChat(this.activity, "Astrologer-Rejected");
    }
}
