/*
 * Watches a Firebase flag for the end of a private call and, when it reads true, runs the teardown
 * once. It cancels the disconnect timer and detaches itself, writes "NA" to the private call node,
 * and clears the static call id and type. It also stops the call timer, hides the timer and
 * kundali panels, plays the disconnect sound and unregisters the network receiver.
 */
package app.live.chat;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.util.AstroUtils;

public class CallEndedTimerListener implements ValueEventListener {
    public final LiveActivity activity;
    public final DatabaseReference reference;

    public CallEndedTimerListener(LiveActivity activity, DatabaseReference callEndRef) {
        this.activity = activity;
        this.reference = callEndRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // A null or non-Boolean value throws on unboxing and is swallowed by the outer catch,
            // leaving the listener attached for the next change.
            boolean callEnded =
                    (boolean) dataSnapshot.getValue();
            if (callEnded) {
                LiveActivity.cancelDisconnectTime(activity);
                reference.removeEventListener(this);
                activity.privateCallRef.setValue("NA");
                // These are static on LiveActivity, so clearing them affects every reader of the
                // current call id and type, not just this activity instance.
                LiveActivity.callId = "";
                LiveActivity.callType = "";
                // The timer may never have started, so it is cancelled only when present.
                if (activity.callTimer != null) {
                    activity.callTimer.cancel();
                }
                // Hiding both panels returns the screen to its no-call layout.
                activity.timerLayout.setVisibility(View.GONE);
                activity.kundaliLayout.setVisibility(View.GONE);
                try {
                    AstroUtils.playCallDisconnectSound(activity);
                } catch (Exception ignored) {}
                LiveActivity.NetworkChangeReceiver networkReceiver = activity.networkReceiver;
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
