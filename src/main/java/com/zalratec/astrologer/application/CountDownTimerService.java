/*
 * Keeps a 90-second chat countdown running as a foreground service while the app is in the
 * background. onStartCommand posts the "Ongoing chat" foreground notification, takes the shared
 * Volley queue and the dashboard's chat listener, then starts a ChatCountDownTimer that is handed
 * the service itself. Static helpers take that service instance as their context to show a
 * disconnect alert with a tone, report the chat as completed to the server and mark the channel as
 * ended in Firebase. The timer runs until onDestroy cancels it, which also happens after
 * onTaskRemoved stops the service.
 */
package com.zalratec.astrologer.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.network.ImageLoaderManager;
import app.constants.NotificationConstants;
import common.app.core.timer.ChatCountDownTimer;
import app.chat.ChatListener;
import app.util.AstroUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

import java.util.HashMap;

public class CountDownTimerService  extends Service implements ResponseListener {

    /**
     * Replaced on every start command and cancelled in onDestroy, so at most one countdown is held
     * here.
     */
    public CountDownTimer countDownTimer;

    /**
     * Taken from DashboardActivity.activeInstance at start; a null instance casts to null.
     */
    public ChatListener chatListener;
    public boolean chatEnded;

    public static long timeoutMillis = 30000L;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Reusing the tag "remaining_30sec_notification" with id 1002 makes repeated calls replace the
     * earlier alert instead of stacking new ones.
     */
    public static void showDisconnectNotification(CountDownTimerService ctx) {

        String title = ctx.getResources().getString(R.string.chat_disconnet_title);
        String message = ctx.getResources().getString(R.string.chat_disconnet_msg);
        Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
                R.mipmap.ic_launcher);
        Intent intent = new Intent(ctx, DashboardActivity.class);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same request code 0 before a
        // new one is built.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, (String) null);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(bm);
        // The value 1 is NotificationCompat.DEFAULT_SOUND, so only the default sound is applied.
        builder.setDefaults(1);
        builder.setContentIntent(pendingIntent);
        builder.setChannelId(NotificationConstants.CHANNEL_ID);
        builder.setAutoCancel(true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // For Android Oreo and above notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NotificationConstants.CHANNEL_ID, "horoscopenotification", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Creating a channel whose ID already exists does not change its importance, so
            // calling this on every alert is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify("remaining_30sec_notification", 1002, builder.build());
        // Any failure to play the tone is swallowed, so the notification has already been posted
        // either way.
        try {
            AstroUtils.startChatDisconnectTone(ctx,15);
        } catch (Exception e) {

        }
    }

    // Reports the chat as completed to the server when the network is available.
    public static void endChat(CountDownTimerService ctx, String channelId) {
        // With no network the report is skipped without a retry.
        if (AstroUtils.isNetworkAvailable(ctx.getApplicationContext())) {
            VartaAstrologerApplication application = VartaAstrologerApplication.instance;
            String deviceId = AstroUtils.getAndroidId(application);
            HashMap<String, String> params = new HashMap<>();
            params.put("key", AstroUtils.getAppSignature(application));
            params.put("device_id", deviceId);
            params.put("astrologerid", AstroUtils.getProfileId(application));
            params.put("status", "Completed");
            // The duration is always sent as "00" because this path does not track elapsed time.
            params.put("chatduration", "00");
            params.put("channelid", channelId);
            params.put("pkgname", AstroUtils.getAppPackage(ctx));
            params.put("remarks", "Astrologer-Background");
            Request request = new RequestCallback(1, "https://chat-api.example/sdk/end-chat-v2", ctx, false, params, 1).request;
            request.setShouldCache(true);
            // requestQueue is only assigned in onStartCommand, so this must run after the service
            // has been started or the field is still null.
            ctx.requestQueue.add(request);
        }
    }

    // Marks the chat channel as ended in the realtime database.
    public static void markChatEndedInFirebase(CountDownTimerService ctx, String channelId) {
        try {
            // The three fields are written as separate setValue calls, so readers may briefly see
            // some written and not others.
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Channels/" + channelId);
            reference.child("EndChat").setValue(Boolean.TRUE);
            // ServerValue.TIMESTAMP is filled in by the database server, not the device clock.
            reference.child("EndChatTime").setValue(ServerValue.TIMESTAMP);
            reference.child("EndChatStatus").setValue("Astrologer-Background");
            Log.e("TIMERSERVICE FDB ", "done");
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        // On Android O and above a notification needs an existing channel before it can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundServiceChannel",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }

        // Failures while building or promoting the notification are swallowed, so the timer below
        // still starts.
        try {
            Intent notificationIntent = new Intent(this, DashboardActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);

            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ForegroundServiceChannel");
            builder.setContentTitle( getString(R.string.app_name));
            builder.setContentText("Ongoing chat");
            builder.setSmallIcon(R.drawable.chat_logo);
            builder.setColor(getResources().getColor(R.color.colorPurple));
            builder.setLargeIcon(bm);
            builder.setDefaults(1);
            builder.setChannelId(NotificationConstants.CHANNEL_ID);
            builder.setAutoCancel(false);
            NotificationCompat.BigTextStyle bigTextStyle= new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("Ongoing chat");
            builder.setStyle(bigTextStyle);
            builder.setContentIntent(pendingIntent);

            Notification notification= builder.build();


            // Promoting to the foreground with notification id 1 lets the countdown keep running
            // while the app is backgrounded.
            startForeground(1, notification);
        }catch (Exception e){

        }

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the separate "ongoing_notification" alert (id 1001) so it does not duplicate
            // the foreground one.
            if (notificationManager != null)
                notificationManager.cancel("ongoing_notification", 1001);
        } catch (Exception e) {
        }

        LocalBroadcastManager.getInstance(getApplicationContext());
        // The queue is shared with ImageLoaderManager, and endChat sends its request through this
        // field.
        requestQueue = ImageLoaderManager.getInstance(getApplicationContext()).requestQueue;



        chatListener = (ChatListener) DashboardActivity.activeInstance;


        // A repeated start command cancels the old timer first, so the countdown restarts instead
        // of two running in parallel.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // 90000 ms total with a 1000 ms interval gives about 90 ticks before the timer finishes.
        countDownTimer = new ChatCountDownTimer(CountDownTimerService.this, 90000L, 1000L).start();

        // START_NOT_STICKY tells the system not to recreate the service after killing it, so a
        // countdown lost that way is not resumed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops timer callbacks from reaching a destroyed service.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stopping when the task is swiped away leads to onDestroy, which cancels the countdown.
        stopSelf();
    }


    /**
     * The body is empty, so results delivered to this listener are discarded.
     */
    @Override
    public void onResult(String result, int id) {
    }

    @Override
    public void onError(VolleyError volleyError) {
    }

    /**
     * Null until onStartCommand assigns it.
     */
    public RequestQueue requestQueue;
}
