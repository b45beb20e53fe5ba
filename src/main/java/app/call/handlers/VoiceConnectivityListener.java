/*
 * Watches the Firebase connection state during a voice call and keeps a grace timer for a lost
 * connection. isDisconnecting becomes true on a drop and false when the connection returns.
 * callbackHandler and callbackRunnable hold the posted timeout. On regain, the code records
 * AstroConnRegainTime as a server timestamp and cancels the timeout. If the delay passes first,
 * VoiceConnectivityTimeout clears the same state.
 */
package app.call.handlers;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;

import app.util.AstroUtils;

public class VoiceConnectivityListener implements ValueEventListener {

    public final VoiceCallActivity activity;
    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.w("TAG", "Listener was cancelled");
    }

    public VoiceConnectivityListener(VoiceCallActivity voiceCallActivity) {
        this.activity = voiceCallActivity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // True means connected. A regain matters only when a drop was recorded earlier; otherwise
        // it is ignored.
        if (dataSnapshot.getValue(Boolean.class).booleanValue()) {
            if (!this.activity.isDisconnecting) {
                return;
            }
            this.activity.setDisconnectTimestamp();
            try {
                this.activity.getChannelRef().child("AstroConnRegainTime").setValue(ServerValue.TIMESTAMP);
            } catch (Exception unused) {
            }
            try {
                // Cancelling needs both fields set. Clearing them afterwards lets a later drop
                // post a new timeout.
                if (this.activity.callbackHandler != null && this.activity.callbackRunnable != null) {
                    this.activity.callbackHandler.removeCallbacks(this.activity.callbackRunnable);
                    this.activity.callbackHandler = null;
                    this.activity.callbackRunnable = null;
                    AstroUtils.appendDebugLog("ConnectivityStatus TimerRemove");
                }
            } catch (Exception unused) {
            }
            this.activity.isDisconnecting = false;
            return;
        }
        // A repeated disconnected value while a drop is already recorded falls through and does
        // nothing.
        if (!this.activity.isDisconnecting) {

            // Connection lost: start a one-minute timeout unless one is already pending
            try {
                // The Handler is bound to the looper of the thread that delivers this callback,
                // and the timeout runs there.
                if (!(this.activity.callbackHandler != null && this.activity.callbackRunnable != null)) {
                    this.activity.callbackHandler = new Handler();
                    this.activity.callbackRunnable = new VoiceConnectivityTimeout(this.activity);

                    this.activity.callbackHandler.postDelayed(this.activity.callbackRunnable, 60000);
                }
            } catch (Exception unused2) {
            }
            this.activity.isDisconnecting = true;
            return;
        }
        return;
    }
}
