package app.call.handlers;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import app.util.AstroUtils;

/**
 * Tracks the .info/connected flag. Here callAccepted means "connection lost, timeout pending", and
 * the pending pair holds the one-minute timeout.
 */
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
        // A null value would throw when unboxed; the listener assumes .info/connected always holds
        // a Boolean.
        if (dataSnapshot.getValue(Boolean.class).booleanValue()) {
            // Connected with no recorded loss, for example the first callback: nothing to undo.
            if (!((VideoCallActivity) this.activity).callAccepted) {
                return;
            }
            ((VideoCallActivity) this.activity).setAstrologerDisconnectTime();
            try {
                ((VideoCallActivity) this.activity).getChannelReference().child("AstroConnRegainTime").setValue(ServerValue.TIMESTAMP);
            } catch (Exception unused) {
            }
            try {
                // Cancels the pending timeout so it cannot fire after the connection came back.
                if (!(((VideoCallActivity) this.activity).pendingHandler == null || ((VideoCallActivity) this.activity).pendingRunnable == null)) {
                    ((VideoCallActivity) this.activity).pendingHandler.removeCallbacks(((VideoCallActivity) this.activity).pendingRunnable);
                    ((VideoCallActivity) this.activity).pendingHandler = null;
                    ((VideoCallActivity) this.activity).pendingRunnable = null;
                    AstroUtils.appendDebugLog("ConnectivityStatus TimerRemove");
                }
            } catch (Exception unused) {
            }
            ((VideoCallActivity) this.activity).callAccepted = false;
            return;
        }
        // Further false values during a loss are ignored, so the one-minute window is not
        // restarted.
        if (!((VideoCallActivity) this.activity).callAccepted) {

            // Connection lost: start a one-minute timeout unless one is already pending
            try {
                if (!(((VideoCallActivity) this.activity).pendingHandler != null && ((VideoCallActivity) this.activity).pendingRunnable != null)) {
                    ((VideoCallActivity) this.activity).pendingHandler = new Handler();
                    ((VideoCallActivity) this.activity).pendingRunnable = new VideoConnectivityTimeout((VideoCallActivity) this.activity);

                    ((VideoCallActivity) this.activity).pendingHandler.postDelayed(((VideoCallActivity) this.activity).pendingRunnable, 60000);
                }
            } catch (Exception unused2) {
            }
            ((VideoCallActivity) this.activity).callAccepted = true;
            return;
        }
        return;
    }
}
