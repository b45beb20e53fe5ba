package app.listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import app.util.AstroUtils;

/**
 * Watches the end-chat flag and ends the chat locally when it turns true.
 */
public class EndChatListener implements ValueEventListener {

    public final ChatWindowActivity activity;

    public EndChatListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    /**
     * This method will be triggered in the event that this listener either failed at the server,
     * or is removed as a result of the security and Firebase rules.
     *
     * @param error A description of the error that occurred
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        try {
            // The chat is ended only when the value is true and the astrologer has not already
            // ended it. A null or non-Boolean value throws during the cast and is ignored.
            if (snapshot != null && (boolean) snapshot.getValue() && !activity.endChatByAstrologer) {
                AstroUtils.appendDebugLog("ChatWindowActivity listenEndChatFirebaseDB processEndChat ");
                activity.processEndChat();
            }
        } catch (Exception e) {

        }
    }
}
