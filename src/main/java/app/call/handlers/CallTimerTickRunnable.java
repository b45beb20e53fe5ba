/*
 * Runs one second of the video call timer on the UI thread. It adds one to the activity's
 * callCharge and shows the result of FontUtils.formatSeconds for the new value in durationText.
 */
package app.call.handlers;

import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;

public final class CallTimerTickRunnable implements Runnable {
	public final VideoCallTimerTask timerTask;

	public CallTimerTickRunnable(VideoCallTimerTask videoCallTimerTask) {
		this.timerTask = videoCallTimerTask;
	}

	@Override
	public final void run() {
		VideoCallTimerTask videoCallTimerTask = this.timerTask;
		// The scheduler fires once every 1000 ms, so the value counts ticks: 59.0 becomes 60.0 on
		// the next run.
		videoCallTimerTask.activity.callCharge = Double.valueOf(videoCallTimerTask.activity.callCharge + 1.0d);
		videoCallTimerTask.activity.durationText.setText(FontUtils.formatSeconds(videoCallTimerTask.activity.callCharge));
		Double currentCharge = videoCallTimerTask.activity.callCharge;
		VartaAstrologerApplication vartaAstrologerApplication = VartaAstrologerApplication.instance;
	}
}
