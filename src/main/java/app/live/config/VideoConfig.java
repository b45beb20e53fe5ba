package app.live.config;

import io.agora.rtc.Constants;
import io.agora.rtc.video.VideoEncoderConfiguration;

/** Video settings for live sessions, read from the "io.agora.openlive" preferences, and the channel to join. */
public class VideoConfig {
    /** Encoder sizes the profile index picks from. */
    public static final VideoEncoderConfiguration.VideoDimensions[] VIDEO_DIMENSIONS = {
            VideoEncoderConfiguration.VD_320x240, VideoEncoderConfiguration.VD_480x360, VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.VD_640x480, VideoEncoderConfiguration.VD_840x480, VideoEncoderConfiguration.VD_1280x720};
    /** Mirror modes the mirror indexes pick from. */
    public static final int[] mirrorModes = {Constants.VIDEO_MIRROR_MODE_AUTO, Constants.VIDEO_MIRROR_MODE_ENABLED, Constants.VIDEO_MIRROR_MODE_DISABLED};
    public int videoDimenIndex;
    public int mirrorLocalIndex;
    public int mirrorRemoteIndex;
    public int mirrorEncodeIndex;
    public String channelName;
    public String token;
}
