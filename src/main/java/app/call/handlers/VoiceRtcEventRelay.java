package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity.VoiceRtcEventHandler;

/**
 * Holds a quality value so that handleNetworkQuality can run later for the handler's activity, on
 * whichever thread runs this Runnable.
 */
public final class VoiceRtcEventRelay implements Runnable {
    public final VoiceRtcEventHandler handler;
    public final int quality;

    public VoiceRtcEventRelay(VoiceRtcEventHandler voiceRtcEventHandler, int quality) {
        this.handler = voiceRtcEventHandler;
        this.quality = quality;
    }

    @Override
    public final void run() {
        VoiceCallActivity.handleNetworkQuality(this.handler.activity, this.quality);
    }
}
