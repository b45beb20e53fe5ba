/*
 * Reads a caller's details once from Firebase and starts the call with them. It copies the
 * caller's name, id and call type onto the activity and starts an end countdown from the initiated
 * call duration. It then shows remote video when the call is a video call, and only after all of
 * that does it detach. Each step appends a trace to the application's static defaultValue string.
 */
package app.live.chat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserDetailsListener implements ValueEventListener {

    public final LiveActivity activity;
    public final DatabaseReference reference;

    public UserDetailsListener(LiveActivity activity, DatabaseReference reference) {
        this.activity = activity;
        this.reference = reference;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            VartaAstrologerApplication.defaultValue += " UserDetails() onDataChange()1 ##";
            Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
            // A missing key or a non-Long value throws here; the catch records it and the listener
            // stays attached, so a later change can retry.
            long duration = (long) map.get("InitiatedCallDurationSecs");
            activity.callerName = (String) map.get("FirstName");
            activity.chatUserId = (String) map.get("UId");
            LiveActivity.callType = (String) map.get("CallType");
            VartaAstrologerApplication.defaultValue += " UserDetails() processCall()2 callType="+
                    LiveActivity.callType;
            // The duration arrives in seconds; for example, 300 becomes 300000 ms for the
            // countdown.
            long millis = TimeUnit.SECONDS.toMillis(duration);
            activity.startEndCountdown(millis);
            LiveActivity.showRemoteVideoIfVideoCall(activity);
            // Detached only after processing succeeds, so a failed read does not stop later
            // snapshots from being handled.
            reference.removeEventListener(this);
        } catch (Exception e) {
            VartaAstrologerApplication.defaultValue += " UserDetails() onCancelled() exp="+e+" ##";
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read is only recorded in the trace string; no call state is changed.
        VartaAstrologerApplication.defaultValue += " UserDetails() onCancelled() databaseError="+
                databaseError+" ##";
    }
}
