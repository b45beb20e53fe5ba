/*
 * Counts down a chat session and ends it in the background. Once 30 seconds or fewer remain, it
 * shows the disconnect warning through ChatSession a single time, because the shared warningShown
 * flag guards the call and only startChatSession resets it. When the countdown finishes, it
 * reports the end, writes the end markers to the Firebase channel and removes the warning
 * notification.
 */
package app.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import app.util.AstroUtils;

import com.zalratec.astrologer.application.VartaAstrologerApplication;

/**
 * Countdown that warns 30 seconds before the end and then ends the chat in the background
 */
public class ChatCountdownTimer extends CountDownTimer {
    public final ChatSession chat;

    /**
     * @param session  current chat session
     * @param interval countdown length
     * @param tickInterval  update interval
     */
    public ChatCountdownTimer(ChatSession session, long interval, long tickInterval) {
        // ChatSession starts this with 900 * 100 = 90,000 ms and 1000 ms ticks, so the warning
        // fires on the tick near 60 seconds in.
        super(interval, tickInterval);
        this.chat = session;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (millisUntilFinished <= 30000 && !chat.warningShown) {
            try {
                // The flag is set before posting, so a failed post is not retried on later ticks.
                chat.warningShown = true;
                // Show disconnection warning
                ChatSession.showDisconnectNotification(chat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish() {
        try {
            // The chained assignment copies the current user id into both the session's channelId
            // and the local, and the local drives the checks below.
            String channelId = chat.channelId = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelId)) {
                // Clearing the global first means a repeated finish sees an empty id and skips the
                // end steps.
                VartaAstrologerApplication.userId = "";
                try {
                    AstroUtils.sendChatEndStatus(chat, channelId, 1, "Astrologer-Background");
                } catch (Exception ignored) {
                }
                ChatSession.markChatEnded(chat, chat.channelId);
                NotificationManager manager = (NotificationManager) ChatSession.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The tag and chat.notificationId match the values showDisconnectNotification used
                // to post the warning, so this removes that notification.
                manager.cancel("remaining_30sec_notification", chat.notificationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
