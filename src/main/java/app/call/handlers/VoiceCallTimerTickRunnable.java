/*
 * Runs one second of the voice call timer on the UI thread. It adds one to the activity's
 * callCharge and shows the result of FontUtils.formatSeconds for the new value.
 */
package app.call.handlers;

import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;

public final class VoiceCallTimerTickRunnable implements Runnable {
	public final VoiceCallTimerTask timerTask;

	public VoiceCallTimerTickRunnable(VoiceCallTimerTask voiceCallTimerTask) {
		this.timerTask = voiceCallTimerTask;
	}

	@Override
	public final void run() {
		VoiceCallTimerTask voiceCallTimerTask = this.timerTask;
		// The scheduler fires once every 1000 ms, so the value counts ticks: 59.0 becomes 60.0 on
		// the next run.
		voiceCallTimerTask.activity.callCharge = Double.valueOf(voiceCallTimerTask.activity.callCharge + 1.0d);
		voiceCallTimerTask.activity.timerText.setText(FontUtils.formatSeconds(voiceCallTimerTask.activity.callCharge));
		// Both labels are set from the same value, so timerText and timerPipText always match.
		voiceCallTimerTask.activity.timerPipText.setText(FontUtils.formatSeconds(voiceCallTimerTask.activity.callCharge));
		Double currentCharge = voiceCallTimerTask.activity.callCharge;
		VartaAstrologerApplication vartaAstrologerApplication = VartaAstrologerApplication.instance;
	}
}
