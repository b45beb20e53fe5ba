/*
 * Works the same way as VideoRtcEventRelay. It stores the handler and quality, and when run passes
 * the quality unchanged to updateNetworkQuality for the handler's activity.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity.VideoRtcEventHandler;

public final class VideoRtcEventRelayTwo implements Runnable {
	public final VideoRtcEventHandler handler;
	public final int quality;

	public VideoRtcEventRelayTwo(VideoRtcEventHandler videoRtcEventHandler, int quality) {
		this.handler = videoRtcEventHandler;
		this.quality = quality;
	}

	@Override
	public final void run() {
		VideoCallActivity.updateNetworkQuality(this.handler.activity, this.quality);
	}
}
