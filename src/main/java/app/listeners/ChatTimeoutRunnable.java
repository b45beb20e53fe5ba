/*
 * Runs when the one-minute disconnect timer posted by ConnectivityListener fires. It clears
 * endChatPending and drops the activity's references to the handler and runnable.
 */
package app.listeners;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public class ChatTimeoutRunnable implements Runnable {

    public final ChatWindowActivity activity;

    public ChatTimeoutRunnable(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.endChatPending = false;
        activity.timeoutHandler = null;
        activity.timeoutRunnable = null;
    }
}
