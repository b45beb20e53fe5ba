package app.util;

import com.zalratec.astrologer.application.VartaAstrologerApplication;

import java.util.TimerTask;

/**
 * Timer task that stops the notification sound while the application flag is set.
 */
public final class SessionTimerTask extends TimerTask {
    @Override
    public void run() {
        // The flag is read when the timer fires, not when the task is scheduled; if it is unset,
        // nothing happens.
        if (VartaAstrologerApplication.featureEnabled) {
            AstroUtils.stopNotificationSound();
        }
    }
}
