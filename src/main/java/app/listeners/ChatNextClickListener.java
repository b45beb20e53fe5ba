/*
 * Handles the chat "larger text" button by raising the window's font size by one step. It pushes
 * the new size to the chat adapter and redraws every row. At size 19 it hides its own button and
 * the divider, and it always re-shows the "smaller" button.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.ChatWindowActivity;

import java.util.Objects;

public final class ChatNextClickListener implements View.OnClickListener {
    public final ChatWindowActivity chatWindow;

    @Override
    public final void onClick(View v) {
        // A null activity throws here, outside the try block below, so it is not swallowed.
        Objects.requireNonNull(chatWindow);
        try {
            chatWindow.fontDivider.setVisibility(View.VISIBLE);
            // Example: from 18 this becomes 19, which hides the plus button below; nothing here
            // stops a further click if that button is still visible.
            chatWindow.fontSize++;
            chatWindow.chatAdapter.fontSize = chatWindow.fontSize;
            chatWindow.chatAdapter.notifyDataSetChanged();
            // largest font size reached
            if (chatWindow.fontSize == 19) {
                chatWindow.plusFontLayout.setVisibility(View.GONE);
                chatWindow.fontDivider.setVisibility(View.GONE);
            }
            // After any increase a decrease is possible again.
            chatWindow.minusFontLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }


    public ChatNextClickListener(ChatWindowActivity chatWindowActivity) {
        chatWindow = chatWindowActivity;
    }


}
