/*
 * Watches a Firebase flag for the end of a running call and, the first time it reads true, tears
 * the call down. It cancels the disconnect timer and detaches itself, marks the running call node
 * "NA", and resets the call state. It then plays the disconnect sound and unregisters the network
 * receiver.
 */
package app.live.chat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.util.AstroUtils;

public class CallEndedListener implements ValueEventListener {

    public final LiveActivity activity;
    public final DatabaseReference reference;

    public CallEndedListener(LiveActivity activity, DatabaseReference callEndRef) {
        this.activity = activity;
        this.reference = callEndRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // Unboxing the snapshot value throws when it is null or not a Boolean; the outer catch
            // then swallows it, and the listener stays attached.
            boolean callEnded =
                    (boolean) dataSnapshot.getValue();
            if (callEnded) {
                LiveActivity.cancelDisconnectTime(activity);
                // Detaching here makes the teardown run only once, even if the flag is written
                // again.
                reference.removeEventListener(this);
                activity.runningCallRef.setValue("NA");
                LiveActivity.resetCallState(activity);
                try {
                    AstroUtils.playCallDisconnectSound(activity);
                } catch (Exception ignored) {}
                LiveActivity.NetworkChangeReceiver networkReceiver = activity.networkReceiver;
                // The receiver may never have been registered, so it is only unregistered when the
                // activity holds one.
                if (networkReceiver != null) {
                    activity.unregisterReceiver(networkReceiver);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
