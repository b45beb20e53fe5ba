/*
 * Handles new children under a chat channel's Messages node in Firebase. Each usable child becomes
 * a ChatMessageModel, and only unseen messages are added to the session's list. While the app is
 * not marked as in the background, the newest stored message is appended to the static
 * notification queue and posted through ChatSession.showChatNotification. The change, remove, move
 * and cancel callbacks do nothing.
 */
package app.chat;

import android.text.TextUtils;
import android.util.Log;

import app.constants.AppConstants;
import app.util.AstroUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;

import java.util.regex.Pattern;

public class ChatMessageListener implements ChildEventListener {
    public final ChatSession chat;

    public ChatMessageListener(ChatSession chat) {
        this.chat = chat;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String prev) {
        try {
            String key = dataSnapshot.getKey();
            // A child keyed "isSeen" in any letter case is a flag, not a message, so it is
            // skipped.
            if (key.equalsIgnoreCase("isSeen")) return;

            if (dataSnapshot.getValue() == null) return;

            String from = dataSnapshot.child("From").getValue(String.class);
            String to = dataSnapshot.child("To").getValue(String.class);
            String text = dataSnapshot.child("Text").getValue(String.class);

            if (from != null && text != null) {
                try {
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(from)) {
                        boolean isPhoneNumber = AstroUtils.isPhoneNumber(text);
                        if (isPhoneNumber) {
                            // The match is case-sensitive, so text containing ":", "/", "-", "am"
                            // or "pm" is not masked, while "AM" or "PM" does not prevent masking.
                            String pattern = ":-|:|/|-|am|pm";
                            boolean isPhone = !Pattern.compile(pattern).matcher(text).find();
                            // Masking applies only to text from "User" when the list already holds
                            // more than one message.
                            if (isPhone && from.equalsIgnoreCase("User") && chat.messages.size() > 1) {
                                // Every character except line breaks becomes "*", so "9876543210"
                                // becomes "**********".
                                text = text.replaceAll(".", "*");
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Null or empty text, including a child without "Text", adds no message but still
            // reaches the notification step below.
            if (text != null && !text.isEmpty()) {
                ChatMessageModel message = new ChatMessageModel();
                message.From = from;
                message.To = to;
                message.Text = text;
                // A missing MsgTime is stored as 0.
                message.MsgTime = dataSnapshot.child("MsgTime").exists()
                        ? dataSnapshot.child("MsgTime").getValue(Long.class) : 0L;
                if (dataSnapshot.child("UserId").exists())
                    message.UserId = dataSnapshot.child("UserId").getValue(String.class);
                if (dataSnapshot.child("Type").exists())
                    message.Type = dataSnapshot.child("Type").getValue(String.class);
                if (dataSnapshot.child("isSeen").exists())
                    message.setSeen(dataSnapshot.child("isSeen").getValue(Boolean.class));
                else
                    message.setSeen(false);

                // A message without an isSeen child counts as unseen and is stored, while seen
                // messages are dropped.
                if (!message.isSeen()) chat.messages.add(message);
            }

            if (chat.messages.isEmpty()) return;
            // No chat notification is posted while the app is flagged as in the background.
            if (VartaAstrologerApplication.wasInBackground) return;

            try {
                // Messages are deduplicated by their text, so two messages with identical text
                // produce only one notification. The last stored entry may be an earlier message
                // when this child was seen or empty.
                if (!chat.shownMessageIds.contains(chat.messages.get(chat.messages.size() - 1).getText())) {
                    // The static queue grows by one line for each new message, and the whole
                    // accumulated queue becomes the notification body.
                    AppConstants.chatNotificationQueueKey += chat.messages.get(chat.messages.size() - 1).getText() + "\n";
                    chat.showChatNotification(AstroUtils.getProfileName(ChatSession.context), AppConstants.chatNotificationQueueKey);
                    chat.shownMessageIds.add(chat.messages.get(chat.messages.size() - 1).getText());
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            Log.e("error received2", e.toString());
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
