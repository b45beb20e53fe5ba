/*
 * Receives the RTC engine's callbacks and forwards each one to every LiveEventListener in
 * activities, under the listener's own Event or Report method names. A screen registers by being
 * added to the public list, and each callback loops over a snapshot copy of it. Some data changes
 * shape on the way: the connection-change reason is not forwarded, and a volume indication is
 * split into one report per speaker.
 */
package app.live.config;

import app.live.rtc.LiveEventListener;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

/** Engine event handler for live sessions: passes each engine event to the live screens registered in activities. */
public class EngineConfig extends IRtcEngineEventHandler {
    /**
     * Each callback loops over a copy, so a listener that adds or removes itself here during a
     * callback causes no ConcurrentModificationException.
     */
    public final List<LiveEventListener> activities = new ArrayList<>();

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onJoinChannelSuccessEvent(channel, uid, elapsed);
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onLeaveChannelStats(stats);
    }

    @Override
    public void onError(int err) {
        // onErrorEvent and onFirstRemoteVideoDecoded have empty defaults in LiveEventListener, so
        // listeners need not handle them.
        for (LiveEventListener l : new ArrayList<>(activities)) l.onErrorEvent(err);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onUserJoinedEvent(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onUserOfflineEvent(uid, reason);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onConnectionStateChange(state);
    }

    @Override
    public void onLastmileQuality(int quality) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onRemoteStateChange(quality);
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onLastmileProbeReport(result);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onNetworkQualityEvent(uid, txQuality, rxQuality);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // Gives one report per speaker per listener, each with that speaker's volume and uid plus
        // the shared total: 2 speakers and 3 listeners give 6 calls, and an empty array gives
        // none.
        for (LiveEventListener l : new ArrayList<>(activities)) {
            for (AudioVolumeInfo s : speakers) l.onAudioVolumeReport(s.volume, totalVolume, s.uid);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        // Every listener gets the engine's own RtcStats object, passed by reference.
        for (LiveEventListener l : new ArrayList<>(activities)) l.onRtcStatsReport(stats);
    }

    @Override
    public void onLocalVideoStats(LocalVideoStats stats) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onLocalVideoStatsReport(stats);
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onRemoteVideoStatsReport(stats);
    }

    @Override
    public void onRemoteAudioStats(RemoteAudioStats stats) {
        for (LiveEventListener l : new ArrayList<>(activities)) l.onRemoteAudioStatsReport(stats);
    }
}
