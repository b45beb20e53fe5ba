package app.astro.base.live.config;

/**
 * Video settings of a call, read from the "io.agora.openlive" preferences.
 */
public class VideoConfig {
    public int profileIndex;
    public int mirrorLocalMode;
    public int mirrorRemoteMode;
    public int mirrorEncodeMode;
}
