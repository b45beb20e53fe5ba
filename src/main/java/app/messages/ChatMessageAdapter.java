/*
 * Shows chat messages in a list. addItem appends a message and refreshes the list. getView reuses
 * the recycled row or inflates row_chat_message, sets the message text at the shared fontSize, and
 * aligns the row by sender.
 */
package app.messages;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

/** Messages of a one-to-one chat: the user's on the left, the astrologer's on the right. */
public class ChatMessageAdapter extends BaseAdapter {
    public Activity context;
    public List<ChatMessageModel> messageList = new ArrayList<>();
    public int fontSize = 14;

    public ChatMessageAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Messages are only appended, and every append triggers a full refresh.
     */
    public void addItem(ChatMessageModel message) {
        messageList.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public ChatMessageModel getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if messages are ever
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every property set below must be set on each bind.
        View row = convertView != null ? convertView : context.getLayoutInflater().inflate(R.layout.row_chat_message, parent, false);
        TextView text = row.findViewById(R.id.chatMessageText);
        ChatMessageModel message = getItem(position);
        text.setText(message.getText());
        // fontSize is applied on each bind, so a changed value shows on the next redraw, for
        // example after notifyDataSetChanged.
        text.setTextSize(fontSize);
        ((android.widget.LinearLayout) row).setGravity(message.getFrom().equalsIgnoreCase("User") ? Gravity.START : Gravity.END);
        return row;
    }
}
