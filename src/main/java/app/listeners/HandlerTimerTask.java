/*
 * Bridges a java.util.Timer thread to a Handler. Each time the task fires it posts the runnable to
 * the handler's thread instead of running it on the timer thread.
 */
package app.listeners;

import android.os.Handler;

import com.zalratec.astrologer.activity.ActLearnAstrology;

import java.util.TimerTask;

public class HandlerTimerTask extends TimerTask {

    public final Handler handler;
    public final Runnable runnable;

    public HandlerTimerTask (ActLearnAstrology activity, Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        handler.post(runnable);
    }
}
