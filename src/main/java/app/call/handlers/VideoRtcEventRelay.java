/*
 * Holds one network quality value from the RTC event handler. updateNetworkQuality can then run
 * later for the handler's activity, on whichever thread executes this Runnable.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity.VideoRtcEventHandler;

public final class VideoRtcEventRelay implements Runnable {
    public final VideoRtcEventHandler handler;
    public final int quality;

    public VideoRtcEventRelay(VideoRtcEventHandler videoRtcEventHandler, int quality) {
        this.handler = videoRtcEventHandler;
        this.quality = quality;
    }

    @Override
    public final void run() {
        VideoCallActivity.updateNetworkQuality(this.handler.activity, this.quality);
    }
}
