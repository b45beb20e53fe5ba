// Stand-in for the Agora RTC SDK (not served here): keeps the state the app sets; reports its own join/leave/role change.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

public class RtcEngine {
    private static RtcEngine instance;
    public IRtcEngineEventHandler handler;
    /** State set by the app; channel is null when not joined. */
    public String channel, token;
    public int uid, channelProfile, clientRole = Constants.CLIENT_ROLE_BROADCASTER, recordingSignalVolume = 100;
    public boolean audioMuted, videoMuted, allRemoteVideoMuted, speakerphone, videoEnabled, localVideoEnabled = true, localAudioEnabled = true, previewing, beautyEnabled, frontCamera = true;
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    public VideoEncoderConfiguration encoderConfiguration;
    private long joinedAt;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = context;
        config.mAppId = appId;
        config.mEventHandler = handler;
        return create(config);
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config.mContext == null || config.mAppId == null || config.mAppId.isEmpty()) throw new IllegalArgumentException("context and appId are required");
        if (instance == null) instance = new RtcEngine();
        instance.handler = config.mEventHandler;
        return instance;
    }

    public static synchronized void destroy() { instance = null; }

    public static SurfaceView CreateRendererView(Context context) { return new SurfaceView(context); }

    /**
     * Posts each callback to the main looper, whereas the real SDK calls the handler from its own
     * thread rather than the UI thread.
     */
    private void report(Consumer<IRtcEngineEventHandler> event) {
        IRtcEngineEventHandler h = handler;
        if (h != null) new Handler(Looper.getMainLooper()).post(() -> event.accept(h));
    }

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) return -17;
        this.token = token;
        channel = channelName;
        // With optionalUid 0, a uid in 1..2147483646 is picked locally: nextInt gives
        // 0..2147483645, plus 1. The real SDK's server assigns it instead.
        uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        joinedAt = SystemClock.elapsedRealtime();
        int u = uid;
        report(h -> h.onJoinChannelSuccess(channelName, u, 0));
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        // Only the duration and a user count of 1 are filled in; the other stats stay 0, unlike
        // the SDK's measured values.
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        stats.users = 1;
        report(h -> h.onLeaveChannel(stats));
        return 0;
    }

    public int setChannelProfile(int profile) { channelProfile = profile; return 0; }

    public synchronized int setClientRole(int role) {
        int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) report(h -> h.onClientRoleChanged(old, role));
        return 0;
    }

    /**
     * These setters only record the value and return 0; no media is captured, sent or rendered.
     */
    public int enableVideo() { videoEnabled = true; return 0; }

    public int disableVideo() { videoEnabled = false; return 0; }

    public int enableLocalVideo(boolean enabled) { localVideoEnabled = enabled; return 0; }

    public int enableLocalAudio(boolean enabled) { localAudioEnabled = enabled; return 0; }

    public int muteLocalAudioStream(boolean muted) { audioMuted = muted; return 0; }

    public int muteLocalVideoStream(boolean muted) { videoMuted = muted; return 0; }

    public int muteAllRemoteVideoStreams(boolean muted) { allRemoteVideoMuted = muted; return 0; }

    public int setEnableSpeakerphone(boolean enabled) { speakerphone = enabled; return 0; }

    public int adjustRecordingSignalVolume(int volume) { recordingSignalVolume = volume; return 0; }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { encoderConfiguration = config; return 0; }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) { beautyEnabled = enabled; return 0; }

    public int setupLocalVideo(VideoCanvas local) { localCanvas = local; return 0; }

    public int setupRemoteVideo(VideoCanvas remote) { remoteCanvases.put(remote.uid, remote); return 0; }

    public int startPreview() { previewing = true; return 0; }

    public int stopPreview() { previewing = false; return 0; }

    public int switchCamera() { frontCamera = !frontCamera; return 0; }

    public int stopLastmileProbeTest() { return 0; }
}
