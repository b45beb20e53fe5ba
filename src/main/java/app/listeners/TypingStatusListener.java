/*
 * Shows or hides the typing indicator in the chat window from the watched isTypingUser node. The
 * node's isTyping flag is forwarded to showTypingText only when its From is User.
 */
package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.ChatWindowActivity;

public class TypingStatusListener implements ValueEventListener {

    public final ChatWindowActivity activity;

    public TypingStatusListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // Acts only on the isTypingUser node when it has a value; any exception while reading
            // it is printed and ignored.
            if (dataSnapshot.getKey().equalsIgnoreCase("isTypingUser") && dataSnapshot.getValue() != null) {
                boolean isUserTyping = dataSnapshot.child("isTyping").getValue(Boolean.class);
                String from = dataSnapshot.child("From").getValue(String.class);
                // Updates from any sender other than exactly "User" (case-sensitive here) leave
                // the indicator unchanged.
                if (from != null && from.equals("User")) {
                    activity.showTypingText(isUserTyping);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
