/*
 * Tears down the Agora engine for the video call. requireNonNull fails fast on a missing activity
 * before RtcEngine.destroy runs, and then the activity's rtcEngine field is set to null.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import io.agora.rtc.RtcEngine;

import java.util.Objects;

public final class VideoEngineReleaser implements Runnable {
	public final VideoCallActivity activity;

	public VideoEngineReleaser(VideoCallActivity videoCallActivity) {
		this.activity = videoCallActivity;
	}

	@Override
	public final void run() {
		VideoCallActivity videoCallActivity = this.activity;
		Objects.requireNonNull(videoCallActivity);
		RtcEngine.destroy();
		videoCallActivity.rtcEngine = null;
	}
}
