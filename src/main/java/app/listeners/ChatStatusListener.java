/*
 * Watches a chat channel in the Firebase Realtime Database and reacts to the UserAccepted, EndChat
 * and AstrologerAccepted values. When the astrologer has accepted or rejected, the notification
 * sound stops and the dashboard closes its accept/reject dialog. When the user has accepted and
 * the chat has not ended, the listener removes itself from the channel. When the user cancelled or
 * declined and the chat has ended, it also clears the channel and user state, and for request type
 * 2 it shows a cancellation message.
 */
package app.listeners;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.dialog.MessageDialog;
import app.util.AstroUtils;

import java.util.Map;

public class ChatStatusListener implements ValueEventListener {
    public final DashboardActivity dashboard;
    public final int requestType;

    public ChatStatusListener(DashboardActivity dashboard, int requestType) {
        this.dashboard = dashboard;
        this.requestType = requestType;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // A null snapshot value or a missing EndChat key throws here; the outer catch silently
            // ends handling.
            Map<String,Object> chatChannelReferenceMap = (Map<String,Object>) dataSnapshot.getValue();
            String userAcceptedStatus = (String) chatChannelReferenceMap.get("UserAccepted");
            boolean userEndChat = (boolean) chatChannelReferenceMap.get("EndChat");
            String astrologerAcceptedStatus = (String) chatChannelReferenceMap.get("AstrologerAccepted");
            AstroUtils.appendDebugLog("DashboardActivity onDataChange() userAcceptedStatus="+userAcceptedStatus+" astrologerAcceptedStatus="+astrologerAcceptedStatus+" userEndChat="+userEndChat);
            // The astrologer checks run before the user checks, so one snapshot can close the
            // dialog and then go on to the removal steps.
            if (astrologerAcceptedStatus != null && astrologerAcceptedStatus.equals("true")) {
                AstroUtils.stopNotificationSound();
                dashboard.closeAcceptRejectDialog("Astrologer_Accepted");
            }
            if (astrologerAcceptedStatus != null && astrologerAcceptedStatus.equals("false")) {
                AstroUtils.stopNotificationSound();
                dashboard.closeAcceptRejectDialog("Astrologer_Rejected");

            }
            Log.e("FirebaseRealTimeDB acpt", userAcceptedStatus + "=>" + userEndChat);
            // A missing UserAccepted value throws here, after any astrologer step above has
            // already run.
            if (userAcceptedStatus.equalsIgnoreCase("true") && !userEndChat) {
                // Removal needs this same instance, which must be the one registered on
                // chatChannelReference.
                dashboard.chatChannelReference.removeEventListener(this);
            } else if ((userAcceptedStatus.equalsIgnoreCase("Cancelled") || userAcceptedStatus.equalsIgnoreCase("false")) && userEndChat) {
                dashboard.chatChannelReference.removeEventListener(this);
                AstroUtils.appendDebugLog("removeChannelIdFromAstroNodeFirebaseDB => 2 ");
                // The channel id is removed from the astrologer's node before the shared channel
                // and user fields are cleared.
                dashboard.removeChannelIdFromAstroNodeFirebaseDB();
                AstroUtils.stopNotificationSound();
                dashboard.closeAcceptRejectDialog("User_Cancelled");
                VartaAstrologerApplication.activeChannel = "";
                VartaAstrologerApplication.userId = "";
                // Only request type 2 replaces an open chat request dialog with a cancellation
                // message; other types stop after clearing state.
                if (requestType == 2) {
                    try {
                        if (dashboard.chatRequestDialog != null) {
                            dashboard.chatRequestDialog.dismiss();
                            dashboard.chatRequestDialog = null;
                        }
                        dashboard.chatEndDialog = new MessageDialog(dashboard.getString(R.string.chat_cancel_by_user), dashboard.getString(R.string.chat_request_cancelled), true);
                        dashboard.chatEndDialog.show(dashboard.getSupportFragmentManager(), "chatReqCancledialog");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }catch (Exception e){}
    }

    /**
     * Database errors get no reaction here, and the listener stays in place.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
