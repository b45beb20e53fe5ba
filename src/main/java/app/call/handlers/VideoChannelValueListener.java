/*
 * Firebase value listener that stores each new snapshot value, as a string, in the activity's
 * audioState. It then calls updateMuteState so the call reflects it. Cancellation is ignored.
 */
package app.call.handlers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

public class VideoChannelValueListener implements ValueEventListener {

    public final VideoCallActivity activity;


    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    public VideoChannelValueListener(VideoCallActivity videoCallActivity) {
        this.activity = videoCallActivity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A null value makes toString throw. The catch then leaves audioState unchanged and skips
        // the update.
        try {
            this.activity.audioState = dataSnapshot.getValue().toString();
            VideoCallActivity.updateMuteState(this.activity);
        } catch (Exception unused) {
        }
    }
}
