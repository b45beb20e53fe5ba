/*
 * Activity with no screen of its own that cancels an active call from outside the call screen. On
 * creation it silences the disconnect tone, removes the notification named in the intent, and
 * stops the background call service. Then, if the application holds an active channel id, it marks
 * that channel as ended in Firebase and clears the id before finishing. Both stages sit in
 * separate try blocks, so a failure while stopping the notification or service does not prevent
 * the Firebase update.
 */
package com.zalratec.astrologer.agoracall;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.agoracall.services.AgoraCallAppBackgroundService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.util.AstroUtils;

public class CancelCallNotification extends Activity {

    public static final int DEFAULT_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AstroUtils.stopChatDisconnectTone();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing extra yields -1, which is passed on to cancel unchanged.
            int notificationId = getIntent().getIntExtra("NOTIFICATION_ID", -1);
            notificationManager.cancel(notificationId);
            stopService(new Intent(this, AgoraCallAppBackgroundService.class));
        } catch (Exception e) {
        }
        try {
            String acceptedAgoraCallChannelId = VartaAstrologerApplication.activeChannel;
            String chatChannelId = acceptedAgoraCallChannelId;
            // An empty or null channel skips the Firebase write, which would otherwise target
            // "Channels/" with no id.
            if (!TextUtils.isEmpty(chatChannelId)) {
                endChatInFirebase(chatChannelId);
            }
            // The shared channel id is reset whether or not a write was made, so later code sees
            // no active call.
            VartaAstrologerApplication.activeChannel = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Writes three children under Channels/<id>: a server-side end timestamp, the status
     * "Astrologer-Background" and EndChat true. Failures are swallowed.
     */
    public final void endChatInFirebase(String chatChannelId) {
        try {
            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            DatabaseReference channelRef = mDatabase.getReference("Channels/" + chatChannelId);
            channelRef.child("EndChatTime").setValue(ServerValue.TIMESTAMP);
            channelRef.child("EndChatStatus").setValue("Astrologer-Background");
            channelRef.child("EndChat").setValue(true);
        } catch (Exception e) {

        }

    }
}
