/*
 * Moves the video call Timer's work onto the UI thread. Each run posts a CallTimerTickRunnable
 * through runOnUiThread, because views may only change on the main thread.
 */
package app.call.handlers;

import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import java.util.TimerTask;

public class VideoCallTimerTask extends TimerTask {
    public final VideoCallActivity activity;
    public VideoCallTimerTask(VideoCallActivity videoCallActivity) {
        this.activity = videoCallActivity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new CallTimerTickRunnable(this));
    }
}
