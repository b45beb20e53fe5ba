package app.video.config;

import io.agora.rtc.Constants;

/**
 * The mirror modes the mirror indexes of VideoConfig pick from.
 */
public class VideoConfigs {
    public static final int[] mirrorModes = {Constants.VIDEO_MIRROR_MODE_AUTO,
            Constants.VIDEO_MIRROR_MODE_ENABLED, Constants.VIDEO_MIRROR_MODE_DISABLED};
}
