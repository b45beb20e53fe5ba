/*
 * Tears down the Agora engine for the voice call. requireNonNull fails fast on a missing activity
 * before RtcEngine.destroy runs, and then the activity's rtcEngine field is set to null.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;

import io.agora.rtc.RtcEngine;

import java.util.Objects;

public final class VoiceEngineReleaser implements Runnable {
	public final VoiceCallActivity activity;

	public VoiceEngineReleaser(VoiceCallActivity voiceCallActivity) {
		this.activity = voiceCallActivity;
	}

	@Override
	public final void run() {
		VoiceCallActivity voiceCallActivity = this.activity;
		Objects.requireNonNull(voiceCallActivity);
		RtcEngine.destroy();
		voiceCallActivity.rtcEngine = null;
	}
}
