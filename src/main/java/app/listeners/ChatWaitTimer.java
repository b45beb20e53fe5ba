/*
 * Counts down the wait for a user's first message in a chat. Each tick shows the seconds left.
 * When the countdown ends, the chat is closed if no message came from "User"; otherwise the wait
 * panel is hidden.
 */
package app.listeners;

import android.os.CountDownTimer;
import android.view.View;

import app.constants.AppConstants;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public class ChatWaitTimer extends CountDownTimer {

    public final ChatWindowActivity activity;

    public ChatWaitTimer(ChatWindowActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division shows whole seconds, so 4999 ms left shows "4 sec".
        activity.waitTimeTimerText.setText(String.valueOf(millisUntilFinished / 1000) + " sec");
    }

    @Override
    public void onFinish() {
        try {
            if (activity.messages == null) {
                return;
            }
            boolean canContinue = false;
            for (int i = 0; i < activity.messages.size(); i++) {
                String from = activity.messages.get(i).getFrom();
                // A null sender is treated as empty, so it never matches "User".
                if (from == null) {
                    from = "";
                }
                if (from.equalsIgnoreCase("User")) {
                    canContinue = true;
                    break;
                }
            }
            if (!canContinue) {
                activity.endChatByAstrologer = true;
                try {
                    // The end text is set before endChatRequest and processEndChat run; errors
                    // from either call are ignored.
                    AppConstants.emptyText = AppConstants.defaultEndText;
                    activity. endChatRequest();
                    activity. processEndChat();
                } catch (Exception e) {
                }
            } else {
                activity.waitTimeLayout.setVisibility(View.GONE);
                activity.hasSentFirst = true;
            }
            // The timer reference is cleared in both outcomes, but not when messages is null,
            // because that case returns early.
            activity.waitTimer = null;
        } catch (Exception e) {
        }

    }
}
