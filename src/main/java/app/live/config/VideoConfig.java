package app.live.config;

/** Video settings for live sessions, read from the "io.agora.openlive" preferences. */
public class VideoConfig {
    public int videoDimenIndex;
    public int mirrorLocalIndex;
    public int mirrorRemoteIndex;
    public int mirrorEncodeIndex;
}
