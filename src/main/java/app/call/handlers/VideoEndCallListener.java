/*
 * Firebase listener that leaves the video call screen once the watched value turns true.
 */
package app.call.handlers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import app.util.AstroUtils;

public class VideoEndCallListener implements ValueEventListener {
    
    public final VideoCallActivity activity;
    
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
    
    public VideoEndCallListener(VideoCallActivity videoCallActivity) {
        this.activity = videoCallActivity;
    }
    
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // Only a Boolean true calls exitCallScreen; false does nothing. A null or non-Boolean
            // value throws inside the try and is ignored.
            if (dataSnapshot != null && ((Boolean) dataSnapshot.getValue()).booleanValue()) {
                AstroUtils.appendDebugLog("VideoCallActivity listenEndCallFirebaseDB processEndCall() ");
                String[] permissions = VideoCallActivity.REQUIRED_PERMISSIONS;
                this.activity.exitCallScreen();
            }
        } catch (Exception unused) {
        }
    }
}
