/*
 * Applies one Agora user event to the voice call screen, chosen by event name. onUserJoined starts
 * the per-second call timer, replaces any earlier .info/connected listener with a new
 * VoiceConnectivityListener, calls setDisconnectTimestamp and hides remoteOfflineText.
 * onUserOffline and onLeaveChannel only log.
 */
package app.call.handlers;

import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;

import app.util.AstroUtils;

import java.util.Objects;

public final class VoiceUserStatusRunnable implements Runnable {
	public final VoiceCallActivity activity;
	public final String event;

	public VoiceUserStatusRunnable(VoiceCallActivity voiceCallActivity, String event) {
		this.activity = voiceCallActivity;
		this.event = event;
	}

	@Override
	public final void run() {
		VoiceCallActivity voiceCallActivity = this.activity;
		Objects.requireNonNull(voiceCallActivity);
		if (event.equals("onUserOffline")) {
			AstroUtils.appendDebugLog("VoiceCallActivity onUserOffline ) ");
		}
		if (event.equals("onUserJoined")) {
			AstroUtils.appendDebugLog("VoiceCallActivity onUserJoined ) ");
			VoiceCallActivity.isRemoteUserJoined = true;
			voiceCallActivity.timerTask = new VoiceCallTimerTask(voiceCallActivity);
			// A delay of 0 makes the first tick run at once, and each later tick comes 1000 ms
			// after the one before.
			voiceCallActivity.timer.scheduleAtFixedRate(voiceCallActivity.timerTask, 0, 1000);
			// Removing the old listener first keeps repeated joins from registering duplicate
			// connectivity listeners.
			if (voiceCallActivity.dataListener != null) {
				FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(voiceCallActivity.dataListener);
			}
			voiceCallActivity.dataListener = FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new VoiceConnectivityListener(voiceCallActivity));
			voiceCallActivity.setDisconnectTimestamp();
			voiceCallActivity.remoteOfflineText.setVisibility(View.GONE);
		}
		if (event.equals("onLeaveChannel")) {
			AstroUtils.appendDebugLog("VoiceCallActivity onLeaveChannel ) ");
		}
	}
}
