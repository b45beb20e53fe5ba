/*
 * Watches the chat input box. Every change filters the shortcut list by the full text, and typing
 * status is sent when the first character appears and when the box empties. After each edit, the
 * shortcut list is shown only while the text starts with "/".
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.adapters.ChatKeyAdapter;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public class ChatSlashCommandWatcher implements TextWatcher {
    public final ChatWindowActivity activity;
    public final ChatKeyAdapter filterAdapter;

    public ChatSlashCommandWatcher(ChatWindowActivity activity, ChatKeyAdapter adapter) {
        this.activity = activity;
        this.filterAdapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ChatKeyAdapter chatKeyAdapter = this.filterAdapter;
        // The filter is created on the first change and reused for every later one.
        if (chatKeyAdapter.filter == null) {
            chatKeyAdapter.filter = chatKeyAdapter.new ChatKeyFilter();
        }
        chatKeyAdapter.filter.filter(s);
        if (s != null) {
            // Only lengths 1 and 0 send a status. Typing "abc" sends true once, deleting back to
            // "a" sends true again, and clearing the box sends false.
            if (s.length() == 1) {
                ChatWindowActivity.sendTypingStatus(activity, true);
            } else if (s.length() == 0) {
                ChatWindowActivity.sendTypingStatus(activity, false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

        boolean contains = editable.length() > 0 && "/".equalsIgnoreCase(Character.toString(editable.charAt(0)));
        if (contains) {
            activity.shortcutRecycler.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the list but keeps its space in the layout.
            activity.shortcutRecycler.setVisibility(View.INVISIBLE);
        }
    }
}
