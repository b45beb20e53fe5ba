/*
 * Applies one Agora user event to the video call screen. The event name picks the branch and uid
 * identifies the remote user. onUserOffline hides the remote view. onUserJoined starts the
 * per-second call timer, re-registers the Firebase connectivity listener, calls
 * setAstrologerDisconnectTime and swaps in a new remote SurfaceView bound to uid. onLeaveChannel
 * only logs, and other names do nothing.
 */
package app.call.handlers;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.database.FirebaseDatabase;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import app.util.AstroUtils;
import app.live.config.VideoConfig;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Objects;

public final class VideoUserStatusRunnable implements Runnable {
	public final VideoCallActivity activity;
	public final String event;
	public final int uid;

	public VideoUserStatusRunnable(VideoCallActivity videoCallActivity, String event, int uid) {
		this.activity = videoCallActivity;
		this.event = event;
		this.uid = uid;
	}

	@Override
	public final void run() {
		VideoCallActivity videoCallActivity = this.activity;
		Objects.requireNonNull(videoCallActivity);
		if (event.equals("onUserOffline")) {
			videoCallActivity.remoteVideoView.setVisibility(View.GONE);
			AstroUtils.appendDebugLog("VideoCallActivity onUserOffline() ");
		}
		if (event.equals("onUserJoined")) {
			VideoCallActivity.isRemoteUserJoined = true;
			videoCallActivity.callTimerTask = new VideoCallTimerTask(videoCallActivity);
			// A delay of 0 makes the first tick run at once, and each later tick comes 1000 ms
			// after the one before.
			videoCallActivity.callTimer.scheduleAtFixedRate(videoCallActivity.callTimerTask, 0, 1000);
			videoCallActivity.remoteUserOfflineView.setVisibility(View.GONE);
			// The old listener is removed first so repeated joins do not stack several listeners
			// on .info/connected that all react to the same change.
			if (videoCallActivity.channelListener != null) {
				FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(videoCallActivity.channelListener);
			}
			videoCallActivity.channelListener = FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new VideoConnectivityListener(videoCallActivity));
			videoCallActivity.setAstrologerDisconnectTime();
			FrameLayout frameLayout = videoCallActivity.findViewById(R.id.remote_video_view_container);
			SurfaceView surfaceView = RtcEngine.CreateRendererView(videoCallActivity.getApplicationContext());
			// Binds the remote uid to the new view with the configured mirror mode. The call below
			// binds the same uid again with the same mode.
			videoCallActivity.rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid, VideoConfig.mirrorModes[videoCallActivity.videoConfig.mirrorRemoteIndex]));
			// The previous remote view is removed before the new one is added, so the old surface
			// does not stay in the container.
			frameLayout.removeView(videoCallActivity.remoteVideoView);
			videoCallActivity.remoteVideoView = surfaceView;
			frameLayout.addView(surfaceView);
			videoCallActivity.rtcEngine.setupRemoteVideo(new VideoCanvas(videoCallActivity.remoteVideoView, 1, uid, VideoConfig.mirrorModes[videoCallActivity.videoConfig.mirrorRemoteIndex]));
			// The uid is kept as the view's tag, so the view records which remote user it shows.
			videoCallActivity.remoteVideoView.setTag(Integer.valueOf(uid));
			videoCallActivity.remoteVideoView.setVisibility(View.VISIBLE);
			AstroUtils.appendDebugLog("VideoCallActivity onUserJoined() ");
		}
		if (event.equals("onLeaveChannel")) {
			AstroUtils.appendDebugLog("VideoCallActivity onLeaveChannel() ");
		}
	}
}
