/*
 * A click logs a disconnect analytics event and then opens the end-consultation dialog for the
 * activity's current call type; the call is not ended until that dialog is answered.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class DisconnectClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public DisconnectClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AstroUtils.logFirebaseEvent("live_streaming_disconnect_call",
                AppConstants.itemClickEvent);
        activity.showEndConsultationDialog(activity.endConsultationCallType);
    }
}
