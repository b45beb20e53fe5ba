/*
 * Gives the astrologer a fixed time to answer. Ticks do nothing. When the countdown ends, the
 * ringtone stops, the channel end is logged and the chat is rejected with the reason
 * astrologer-no-answer.
 */
package app.call.handlers;

import android.os.CountDownTimer;

import com.zalratec.astrologer.agoracall.activities.AcceptRejcetCallActivity;

import app.util.AstroUtils;

import d.c.a.b.h.f.FontUtils;

public class NoAnswerCountdownTimer extends CountDownTimer {

    public final AcceptRejcetCallActivity activity;

    public NoAnswerCountdownTimer(AcceptRejcetCallActivity acceptRejcetCallActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = acceptRejcetCallActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Any exception is swallowed, so a failure here cannot crash the timer callback.
        try {
            // The notification sound is stopped only when a ringtone player exists.
            if (this.activity.ringtonePlayer != null) {
                this.activity.ringtonePlayer.stop();
                AstroUtils.stopNotificationSound();
            }
            FontUtils.logChannelEnd(this.activity.channelId, true, "Astrologer-Ended");
            AcceptRejcetCallActivity.rejectChat(this.activity, "astrologer-no-answer");
        } catch (Exception unused) {
        }
    }
}
