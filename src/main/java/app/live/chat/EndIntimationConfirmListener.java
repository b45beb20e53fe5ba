/*
 * Confirm button of the live end intimation dialog. It writes a line to the live streaming log,
 * starts the activity's end intimation timer and then closes the dialog.
 */
package app.live.chat;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.util.AstroUtils;

public class EndIntimationConfirmListener implements View.OnClickListener {
    public final LiveActivity activity;
    public final Dialog dialog;

    public EndIntimationConfirmListener(LiveActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AstroUtils.appendLiveStreamingLog(activity,
                "dialogLiveEndIntimation() " +
                        "confirm.onClick() startLiveEndIntimationTimer()");
        // The timer is started before dismissing, so it runs even if dismissal fails.
        activity.startEndIntimationTimer();
        dialog.dismiss();
    }
}
