/*
 * Runs a foreground service that shows an ongoing notification while a live stream is active, and
 * records a Firebase server timestamp when the app's task is removed. onCreate creates the
 * notification channel on Android 8.0 and later and calls startForeground. onStartCommand stores
 * the stream's channel name and initializes Firebase. onTaskRemoved then reads that name, writes
 * AppKillTime under the stream's node and stops the service. If onTaskRemoved runs before any
 * start command, channelName is still null and nothing is written.
 */
package com.zalratec.astrologer.livestreaming.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.util.AstroUtils;

public class LiveInfoService extends Service {
    /**
     * Overwritten by every start command, read only in onTaskRemoved; null or empty skips the
     * Firebase write.
     */
    public String channelName;

    @Override
    public void onCreate() {
        // The channel ID here must equal CHANNEL_ID below, or the notification cannot be posted on
        // Android 8.0 and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("LiveServiceChannel", "Live Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Any failure while building or starting the notification is swallowed, so the service
        // keeps running without foreground status.
        try {
            String CHANNEL_ID = "LiveServiceChannel";
            Intent notificationIntent = new Intent(this, LiveActivity.class);
            // REORDER_TO_FRONT brings an existing LiveActivity forward instead of stacking a new
            // instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            PendingIntent pendingIntent;
            // Android 12 (API 31) and later requires an explicit mutability flag on a
            // PendingIntent; older versions get 0.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getActivity(this,
                        0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this,
                        0, notificationIntent, 0);
            }

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setContentTitle(AstroUtils.getProfileName(this));
            builder.setContentText("Ongoing Live Streaming");
            builder.setSmallIcon(R.drawable.chat_logo);
            builder.setColor(this.getResources().getColor(R.color.colorPurple));
            builder.setLargeIcon(icon);
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            builder.setChannelId(CHANNEL_ID);
            // Tapping the notification opens LiveActivity but leaves the notification in place.
            builder.setAutoCancel(false);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText("Ongoing Live Streaming");
            builder.setStyle(style);
            builder.setContentIntent(pendingIntent);

            // Notification ID 1; the stopForeground(true) call in onTaskRemoved removes it again.
            startForeground(1, builder.build());
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is started only.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        channelName = intent.getStringExtra("channelName");
        // Initializes Firebase here so the database call in onTaskRemoved has an app instance.
        FirebaseApp.initializeApp(this);
        // The system will not recreate the service after killing it, so channelName is not
        // restored.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            String tempChannelName = channelName;
            if (!TextUtils.isEmpty(tempChannelName)) {
                // ServerValue.TIMESTAMP is filled in by the Firebase server, so the stored time
                // comes from the server clock, not the device clock.
                FirebaseDatabase.getInstance().getReference("AstrologersLiveStreaming/" + tempChannelName)
                        .child("AppKillTime").setValue(ServerValue.TIMESTAMP);
            }

        } catch (Exception e) {
        }
        // Kept in a separate try so that a failed Firebase write still lets the service stop.
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
