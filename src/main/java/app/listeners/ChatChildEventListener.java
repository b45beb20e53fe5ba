/*
 * Turns each chat message added under the watched database location into a ChatMessageModel and
 * shows it in the chat window. It skips the isSeen flag child, then reads From, To and Text and
 * restarts the activity's wait timer for the sender. Phone numbers sent by the user are masked
 * once the message list holds more than one entry. The model is then added to activity.messages
 * and to the chat adapter. Unseen user messages are marked seen back in the database. Only
 * additions are handled; the other callbacks do nothing.
 */
package app.listeners;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;
import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ChatChildEventListener implements ChildEventListener {


    public final ChatWindowActivity activity;

    public ChatChildEventListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        String from = "";
        String to = "";
        String msgText = "";
        try{
            // An isSeen child is a flag rather than a message, so it is skipped before any parsing
            // or timer restart.
            if(dataSnapshot.getKey().equalsIgnoreCase("isSeen"))
                return;
            if (dataSnapshot.getValue() != null) {
                from = dataSnapshot.child("From").getValue(String.class);
                to = dataSnapshot.child("To").getValue(String.class);
                msgText = dataSnapshot.child("Text").getValue(String.class);
                // The wait timer restarts only when the snapshot has a value; a read failure logs
                // and returns, so no message is built.
                activity.startWaitTimer(from);
            }
        }catch (Exception e){
            Log.e("error received2",e.toString());
            return;
        }
        try {
            // mask phone numbers sent by the user once the conversation has started
            if(msgText != null && !TextUtils.isEmpty(msgText) ){
                // Masking needs all of these: a non-empty sender, text that
                // AstroUtils.isPhoneNumber accepts, no time-like token (':', '-', '/', 'am',
                // 'pm'), a sender equal to "User" ignoring case, and more than one stored message.
                if(!TextUtils.isEmpty(from) && AstroUtils.isPhoneNumber(msgText) && !Pattern.compile(":-|:|/|-|am|pm").matcher(msgText)
                        .find() && from.equalsIgnoreCase("User") && activity.messages.size()>1) {
                    // The regex dot matches any character except line terminators, so the length
                    // is kept; e.g. an accepted 10-character number becomes 10 asterisks.
                    msgText = msgText.replaceAll(".", "*");
                }
            }
        } catch (Exception e) {
        }

        try{

            // Null or empty text, including a child whose value was null, produces no message.
            if(msgText != null && !msgText.isEmpty()){

                ChatMessageModel message = new ChatMessageModel();
                message.setFrom(from);
                message.setTo(to);
                message.setText(msgText);
                // A missing MsgTime defaults to 0.
                message.setMsgTime(dataSnapshot.child("MsgTime").exists()?dataSnapshot.child("MsgTime").getValue(Long.class):0);

                if (dataSnapshot.child("UserId").exists()) {  // check if UserId exist
                    message.setUserId(dataSnapshot.child("UserId").getValue(String.class));
                    // The most recent message that carries a UserId sets the activity's
                    // responseTimeStatus.
                    activity.responseTimeStatus = message.getUserId();
                }
                    
                if (dataSnapshot.child("Type").exists())
                    message.setType(dataSnapshot.child("Type").getValue(String.class));

                if (dataSnapshot.child("isSeen").exists())
                    message.setSeen(dataSnapshot.child("isSeen").getValue(Boolean.class));
                else message.setSeen(false);
                // The model joins activity.messages before the adapter, so the size check in the
                // masking step counts it for later arrivals.
                activity.messages.add(message);


                if (message.getFrom().equalsIgnoreCase("User")&& !message.isSeen()) {

                        Map<String, Object> isSeenMap = new HashMap<>();
                        isSeenMap.put("isSeen", true);
                        // Only unseen User messages get isSeen written back; updateChildren merges
                        // the field and leaves the message's other children intact.
                        dataSnapshot.getRef().updateChildren(isSeenMap);

                }
                activity.chatAdapter.addItem(message);
                // Clears the shared AppConstants.emptyText after each displayed message.
                AppConstants.emptyText = "";

            }
        }catch (Exception e){
            Log.e("error received2",e.toString());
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
