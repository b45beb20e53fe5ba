/*
 * Reacts to the database connection state for the chat window, sharing endChatPending,
 * timeoutHandler and timeoutRunnable with the activity and with ChatTimeoutRunnable. Losing the
 * connection arms a 60-second ChatTimeoutRunnable and sets endChatPending. Regaining it while a
 * chat end is pending re-registers the disconnect timestamp, reports the regain, cancels that
 * timer and clears the flag. The endChatPending checks make repeated events of the same state do
 * nothing.
 */
package app.listeners;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import app.util.AstroUtils;

public class ConnectivityListener implements ValueEventListener {

    public final ChatWindowActivity activity;

    public ConnectivityListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // The snapshot holds a Boolean connected flag.
        boolean connected = snapshot.getValue(Boolean.class);
        if (connected) {
            if (activity.endChatPending) {
                try {
                    // An onDisconnect write lives on the server and is used up when it fires, so
                    // it is set again on each reconnect; on the next drop the server stores its
                    // own timestamp in AstrologerDisconnectTime.
                    activity.channelRef.child("AstrologerDisconnectTime")
                            .onDisconnect()
                            .setValue(ServerValue.TIMESTAMP);
                } catch (Exception ex) {
                }

                activity.setConnectivityRegainInFirebase();

                try {
                    // Cancelling the pending timer keeps ChatTimeoutRunnable from clearing state
                    // after the connection has already returned.
                    if (activity.timeoutHandler != null && activity.timeoutRunnable != null) {
                        activity.timeoutHandler.removeCallbacks(activity.timeoutRunnable);
                        activity.timeoutHandler = null;
                        activity.timeoutRunnable = null;
                        AstroUtils.appendDebugLog("ConnectivityStatus TimerRemove");
                    }
                }catch (Exception e) {

                }
                activity.endChatPending = false;
            }
        } else {
            if (!activity.endChatPending) {
                try {
                    // A new timer is posted only when either reference is missing, so repeated
                    // disconnect events do not stack timers.
                    if (activity.timeoutHandler == null || activity.timeoutRunnable == null) {
                        activity.timeoutHandler = new Handler();
                        activity.timeoutRunnable = new ChatTimeoutRunnable(activity);
                        // 60000 ms gives the connection one minute to come back before
                        // ChatTimeoutRunnable clears the pending state.
                        activity.timeoutHandler.postDelayed(activity.timeoutRunnable, 60000);
                    }
                }catch (Exception e) {
                }
                activity.endChatPending = true;
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Log.w("TAG", "Listener was cancelled");
    }
}
