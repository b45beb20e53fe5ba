/*
 * Runnable that clears the activity's reconnect state: it resets the network disconnected flag and
 * drops the stored reconnect handler and runnable.
 */
package app.live.chat;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public class ResetCallStateTask implements Runnable {
    public final LiveActivity activity;

    public ResetCallStateTask(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.networkDisconnected = false;
        activity.reconnectHandler = null;
        activity.reconnectRunnable = null;
    }
}
