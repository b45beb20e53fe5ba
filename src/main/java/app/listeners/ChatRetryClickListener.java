/*
 * Retry button handler for the chat window. When the network is available it resends through
 * ChatWindowActivity.sendChatMessage; otherwise it shows the no-internet snackbar anchored on the
 * send button.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import app.util.AstroUtils;

public class ChatRetryClickListener implements View.OnClickListener {

    public final ChatWindowActivity activity;

    public ChatRetryClickListener(ChatWindowActivity chatWindowActivity) {
        this.activity = chatWindowActivity;
    }

    @Override
    public void onClick(View v) {
        if(AstroUtils.isNetworkAvailable(activity.activity)) {
            ChatWindowActivity.sendChatMessage(activity);
        } else {
            activity.showSnackbar(activity.sendButton, activity.getResources()
                    .getString(R.string.no_internet));
        }


    }
}
