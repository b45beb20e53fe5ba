/*
 * Moves the voice call Timer's work onto the UI thread. Each run posts a
 * VoiceCallTimerTickRunnable through runOnUiThread, because views may only change on the main
 * thread.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;

import java.util.TimerTask;

public class VoiceCallTimerTask extends TimerTask {
    public final VoiceCallActivity activity;
    public VoiceCallTimerTask(VoiceCallActivity voiceCallActivity) {
        this.activity = voiceCallActivity;
    }
    @Override
    public void run() {
        this.activity.runOnUiThread(new VoiceCallTimerTickRunnable(this));
    }
}
