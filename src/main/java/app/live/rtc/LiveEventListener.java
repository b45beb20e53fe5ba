/*
 * Declares the engine callbacks a live screen handles, as EngineConfig forwards them. All methods
 * but two are abstract; onErrorEvent and onFirstRemoteVideoDecoded default to doing nothing.
 */
package app.live.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/** Engine events as the live screens take them (passed on by app.live.config.EngineConfig). */
public interface LiveEventListener {
    void onJoinChannelSuccessEvent(String channel, int uid, int elapsed);

    void onUserJoinedEvent(int uid, int elapsed);

    void onUserOfflineEvent(int uid, int reason);

    /**
     * EngineConfig calls this with the last-mile network quality.
     */
    void onRemoteStateChange(int state);

    void onConnectionStateChange(int state);

    void onLastmileProbeReport(IRtcEngineEventHandler.LastmileProbeResult result);

    void onLocalVideoStatsReport(IRtcEngineEventHandler.LocalVideoStats stats);

    void onRtcStatsReport(IRtcEngineEventHandler.RtcStats stats);

    void onNetworkQualityEvent(int uid, int txQuality, int rxQuality);

    void onRemoteVideoStatsReport(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onRemoteAudioStatsReport(IRtcEngineEventHandler.RemoteAudioStats stats);

    /**
     * Called once for each speaker in a volume indication, with the same total repeated on every
     * call.
     */
    void onAudioVolumeReport(int volume, int totalVolume, int uid);

    void onLeaveChannelStats(IRtcEngineEventHandler.RtcStats stats);

    default void onErrorEvent(int errorCode) {
    }

    default void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }
}
