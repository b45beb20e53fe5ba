/*
 * A click switches between the front and rear cameras on the RTC engine shared through the
 * application class.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import io.agora.rtc.RtcEngine;

public final class SwitchCameraListener implements View.OnClickListener {
    public final LiveActivity activity;

    public SwitchCameraListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        RtcEngine rtcEngine = this.activity.getRtcEngine();
        rtcEngine.switchCamera();
    }
}
