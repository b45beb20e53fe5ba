// Stand-in for the Agora RTC SDK (not served here): engine callbacks (all empty) and their stats types.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    /**
     * Declares only a subset of the SDK's RtcStats fields; the stats classes below are trimmed the
     * same way.
     */
    public static class RtcStats {
        public int totalDuration, users, lastmileDelay, txAudioKBitRate, rxAudioKBitRate, txVideoKBitRate, rxVideoKBitRate, txPacketLossRate, rxPacketLossRate;
        public double cpuAppUsage, cpuTotalUsage;
    }

    public static class LocalVideoStats {
        public int sentFrameRate;
    }

    public static class RemoteVideoStats {
        public int uid, delay, width, height, rendererOutputFrameRate;
    }

    public static class RemoteAudioStats {
        public int uid, quality, networkTransportDelay, jitterBufferDelay, audioLossRate;
    }

    /**
     * Holds no fields here, while the SDK's result reports the probe state, round-trip time and
     * uplink and downlink reports.
     */
    public static class LastmileProbeResult {
    }

    public static class AudioVolumeInfo {
        public int uid, volume;
    }

    public void onWarning(int warn) { }

    public void onError(int err) { }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { }

    public void onLeaveChannel(RtcStats stats) { }

    public void onClientRoleChanged(int oldRole, int newRole) { }

    public void onUserJoined(int uid, int elapsed) { }

    public void onUserOffline(int uid, int reason) { }

    public void onConnectionStateChanged(int state, int reason) { }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) { }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) { }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) { }

    public void onLastmileQuality(int quality) { }

    public void onLastmileProbeResult(LastmileProbeResult result) { }

    public void onRtcStats(RtcStats stats) { }

    public void onLocalVideoStats(LocalVideoStats stats) { }

    public void onRemoteVideoStats(RemoteVideoStats stats) { }

    public void onRemoteAudioStats(RemoteAudioStats stats) { }
}
