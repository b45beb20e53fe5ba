/*
 * Cancel button of the live end intimation dialog. It writes a line to the live streaming log and
 * closes the dialog without starting the end intimation timer.
 */
package app.live.chat;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.util.AstroUtils;

public class EndIntimationCancelListener implements View.OnClickListener {
    public final LiveActivity activity;
    public final Dialog dialog;

    public EndIntimationCancelListener(LiveActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        AstroUtils.appendLiveStreamingLog(activity,
                "dialogLiveEndIntimation" +
                        "() cancel.onClick()");
        dialog.dismiss();
    }
}
