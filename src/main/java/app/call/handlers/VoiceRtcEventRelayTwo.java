/*
 * Defers a network quality update for the voice call. The constructor fixes the handler and
 * quality, and run later reads handler.activity and applies the value through the static
 * handleNetworkQuality.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity.VoiceRtcEventHandler;

/**
 * Behaves exactly like VoiceRtcEventRelay. It passes the captured quality unchanged to
 * handleNetworkQuality.
 */
public final class VoiceRtcEventRelayTwo implements Runnable {
	public final VoiceRtcEventHandler handler;
	public final int quality;

	public VoiceRtcEventRelayTwo(VoiceRtcEventHandler voiceRtcEventHandler, int quality) {
		this.handler = voiceRtcEventHandler;
		this.quality = quality;
	}

	@Override
	public final void run() {
		VoiceCallActivity.handleNetworkQuality(this.handler.activity, this.quality);
	}
}
