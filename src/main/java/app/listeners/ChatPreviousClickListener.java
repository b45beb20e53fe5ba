package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.ChatWindowActivity;

import java.util.Objects;

/**
 * Handles the chat "smaller text" button by lowering the window's font size by one step. It pushes
 * the new size to the chat adapter and redraws every row. At size 12 it hides its own button and
 * the divider, and it always re-shows the "larger" button.
 */
public final class ChatPreviousClickListener implements View.OnClickListener {
    public final ChatWindowActivity chatWindow;

    @Override
    public final void onClick(View v) {
        // A null activity throws here, outside the try block, so it is not swallowed.
        Objects.requireNonNull(chatWindow);
        try {
            chatWindow.fontDivider.setVisibility(View.VISIBLE);
            // Example: from 13 this becomes 12, which hides the minus button below.
            chatWindow.fontSize--;
            chatWindow.chatAdapter.fontSize = chatWindow.fontSize;
            chatWindow.chatAdapter.notifyDataSetChanged();
            // smallest font size reached
            if (chatWindow.fontSize == 12) {
                chatWindow.minusFontLayout.setVisibility(View.GONE);
                chatWindow.fontDivider.setVisibility(View.GONE);
            }
            // After any decrease an increase is possible again.
            chatWindow.plusFontLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    public ChatPreviousClickListener(ChatWindowActivity chatWindowActivity) {
        chatWindow = chatWindowActivity;
    }
}
