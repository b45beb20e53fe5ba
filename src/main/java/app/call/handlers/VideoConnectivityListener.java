/*
 * Watches the Firebase connection state during a video call and keeps a grace timer for a lost
 * connection. Here callAccepted marks a recorded drop: it becomes true when the connection is lost
 * and false when it returns. pendingHandler and pendingRunnable hold the posted timeout. On
 * regain, the code records AstroConnRegainTime as a server timestamp and cancels the timeout. If
 * the delay passes first, VideoConnectivityTimeout clears the same state.
 */
package app.call.handlers;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import app.util.AstroUtils;

public class VideoConnectivityListener implements ValueEventListener {

    public final VideoCallActivity activity;
    
    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.w("TAG", "Listener was cancelled");
    }

    public VideoConnectivityListener(VideoCallActivity videoCallActivity) {
        this.activity = videoCallActivity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // True means connected. A regain matters only when a drop was recorded earlier; otherwise
        // it is ignored.
        if (dataSnapshot.getValue(Boolean.class).booleanValue()) {
            if (!this.activity.callAccepted) {
                return;
            }
            this.activity.setAstrologerDisconnectTime();
            try {
                this.activity.getChannelReference().child("AstroConnRegainTime").setValue(ServerValue.TIMESTAMP);
            } catch (Exception unused) {
            }
            try {
                // Cancelling needs both fields set. Clearing them afterwards lets a later drop
                // post a new timeout.
                if (!(this.activity.pendingHandler == null || this.activity.pendingRunnable == null)) {
                    this.activity.pendingHandler.removeCallbacks(this.activity.pendingRunnable);
                    this.activity.pendingHandler = null;
                    this.activity.pendingRunnable = null;
                    AstroUtils.appendDebugLog("ConnectivityStatus TimerRemove");
                }
            } catch (Exception unused) {
            }
            this.activity.callAccepted = false;
            return;
        }
        // A repeated disconnected value while a drop is already recorded falls through and does
        // nothing.
        if (!this.activity.callAccepted) {

            // Connection lost: start a one-minute timeout unless one is already pending
            try {
                // The Handler is bound to the looper of the thread that delivers this callback,
                // and the timeout runs there.
                if (!(this.activity.pendingHandler != null && this.activity.pendingRunnable != null)) {
                    this.activity.pendingHandler = new Handler();
                    this.activity.pendingRunnable = new VideoConnectivityTimeout(this.activity);

                    this.activity.pendingHandler.postDelayed(this.activity.pendingRunnable, 60000);
                }
            } catch (Exception unused2) {
            }
            this.activity.callAccepted = true;
            return;
        }
        return;
    }
}
