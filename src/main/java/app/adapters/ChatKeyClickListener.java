/*
 * Copies a tapped shortcut's content into the chat activity's message box. It marks the activity's
 * wait timer as started, fills messageEditText and hides the shortcut list.
 */
package app.adapters;

import android.view.View;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public class ChatKeyClickListener implements View.OnClickListener {
    public final ChatKeyAdapter adapter;
    public final int position;

    public ChatKeyClickListener(ChatKeyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Read from filtered at click time, so the captured position must still be valid in the
        // list currently shown.
        String temp = adapter.filtered.get(position).content;
        ChatWindowActivity chatWindowActivity = (ChatWindowActivity) adapter.chatWindow;
        chatWindowActivity.waitTimerStarted = true;
        chatWindowActivity.messageEditText.setText(temp);
        chatWindowActivity.shortcutRecycler.setVisibility(View.INVISIBLE);
    }
}
