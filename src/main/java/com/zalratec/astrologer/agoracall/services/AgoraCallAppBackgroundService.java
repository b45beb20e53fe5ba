/*
 * Keeps an Agora call session alive as a foreground service and keeps the call's details from its
 * start intent in fields. A notification built from those fields can reopen the voice or video
 * screen with the same extras. Each start command copies the extras into fields, posts an "Ongoing
 * call" notification, cancels an earlier ongoing-call notification and restarts a 90-second
 * countdown timer. startForegroundNotification swaps in a disconnect notification with Continue
 * and Cancel buttons. endChat sends an "ended" status and records the channel in pendingChannelId.
 * onResult (flag 1) and onError then either clear that id or write ChatTransactionsOver for it in
 * Firebase.
 */
package com.zalratec.astrologer.agoracall.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.agoracall.CancelCallNotification;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;
import app.network.ResponseListener;
import app.constants.NotificationConstants;
import app.constants.AppConstants;
import app.util.AstroUtils;
import app.service.timer.ServiceCountdownTimer;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraCallAppBackgroundService extends Service implements ResponseListener {
    /**
     * Used both as the PendingIntent request code 0 and as an empty flags value.
     */
    public static final int NONE = 0;
    public String callType;
    public CountDownTimer countDownTimer;
    public boolean isVideo;
    public boolean isMuted;
    public boolean isSpeakerOn;
    /**
     * Sent and read back under agoraCallDurationKey, so the call screen gets the same number when
     * it is reopened from a notification.
     */
    public Double amount = 0.0;
    public String channelId;
    public String clientName;
    public String astrologerName;
    public String userId;
    public String agoraToken;
    /**
     * Empty means no end request is waiting for a reply. endChat sets it, and it is cleared either
     * on a status of "1" or after ChatTransactionsOver is written.
     */
    public String pendingChannelId = "";
    public FirebaseDatabase database;
    public DatabaseReference channelRef;
    public boolean isConnected;

    /**
     * Needs the fields filled by onStartCommand first. A null callType throws here before any
     * notification is posted. The notification is posted in the foreground under id 1033 on
     * NotificationConstants.CHANNEL_ID, with one custom layout whose Continue button reopens the
     * call screen and whose Cancel button opens CancelCallNotification.
     */
    public static void startForegroundNotification(AgoraCallAppBackgroundService service) {
        String notificationTitle = service.getResources().getString(R.string.call_disconnet_title);
        String notificationMessageBody = service.getResources().getString(R.string.call_disconnet_msg);

        Bitmap bitmap = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher);
        Intent callingActivityIntent;
        // Any callType other than the voice value, including an unknown one, opens the video
        // screen.
        if (service.callType.equals(AppConstants.agoraConsultationTypeVoice)) {
            callingActivityIntent = new Intent(service, VoiceCallActivity.class);
        } else {
            callingActivityIntent = new Intent(service, VideoCallActivity.class);
        }
        // SINGLE_TOP delivers the intent to an existing call screen on top of the stack through
        // onNewIntent instead of stacking a second copy.
        callingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callingActivityIntent.putExtra("ongoing_notification", true);
        callingActivityIntent.putExtra(AppConstants.agoraIsFromReturnToCallKey, true);
        callingActivityIntent.putExtra(AppConstants.agoraCallDurationKey, service.amount);
        callingActivityIntent.putExtra(AppConstants.agoraConsultationTypeKey, service.callType);
        callingActivityIntent.putExtra(AppConstants.agoraConsultationSpeakerStatusKey, service.isSpeakerOn);
        callingActivityIntent.putExtra(AppConstants.agoraConsultationVideoStatusKey, service.isMuted);
        callingActivityIntent.putExtra(AppConstants.agoraConsultationMicStatusKey, service.isVideo);
        callingActivityIntent.putExtra("channelid", service.channelId);
        callingActivityIntent.putExtra(AppConstants.agoraCallProfileUrlKey, service.clientName);
        callingActivityIntent.putExtra(AppConstants.agoraCallUserNameKey, service.astrologerName);
        callingActivityIntent.putExtra("userid", service.userId);
        callingActivityIntent.putExtra("token", service.agoraToken);
        PendingIntent pendingIntent;
        // From Android 12 a mutability flag is required. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing PendingIntent for request code 0 with this call's values. Before that,
        // FLAG_CANCEL_CURRENT drops the old one and makes a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(service, NONE, callingActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(service, NONE, callingActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        /*NOTIFICATION FOR CALL DISCONNECT (START)*/
        Intent endCallIntent = new Intent(service, CancelCallNotification.class);
        endCallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // 1033 is the same id passed to startForeground below, so the cancel screen receives the
        // id of the notification it belongs to.
        endCallIntent.putExtra("NOTIFICATION_ID", 1033);
        PendingIntent pendingIntentEndCall;
        // FLAG_IMMUTABLE only exists from API 23, so older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentEndCall = PendingIntent.getActivity(service, NONE, endCallIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentEndCall = PendingIntent.getActivity(service, NONE, endCallIntent, NONE);
        }

        // The same RemoteViews serves as the collapsed, heads-up and expanded view, so the two
        // buttons show in every state.
        RemoteViews remoteSmallViewVideo = new RemoteViews(service.getPackageName(),
                R.layout.countdown_timer_notification_call);
        remoteSmallViewVideo.setOnClickPendingIntent(R.id.ctnCancel, pendingIntentEndCall);
        remoteSmallViewVideo.setOnClickPendingIntent(R.id.ctnContinue, pendingIntent);

        /*NOTIFICATION FOR CALL DISCONNECT (END)*/
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, NotificationConstants.CHANNEL_ID);
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(notificationMessageBody);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setCustomContentView(remoteSmallViewVideo);
        notificationBuilder.setCustomHeadsUpContentView(remoteSmallViewVideo);
        notificationBuilder.setCustomBigContentView(remoteSmallViewVideo);

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setCategory("call");
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The full-screen intent uses the same call-screen PendingIntent as the Continue button.
        notificationBuilder.setFullScreenIntent(pendingIntent, true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationMessageBody);
        notificationBuilder.setStyle(bigTextStyle);

        // Uses id 1033 rather than the id 1 used in onStartCommand, so this notification is
        // tracked separately from the ongoing-call one.
        service.startForeground(1033, notificationBuilder.build());
        try {
            // A failure to play the tone is swallowed so the notification already posted stays.
            AstroUtils.startChatDisconnectTone(service, 15);
        } catch (Exception e) {

        }
    }

    // Marks the chat of the given channel as ended by the astrologer from the background
    public static void markChatEnded(AgoraCallAppBackgroundService service, String value) {
        // The three writes are separate setValue calls, so they are not applied as one atomic
        // update. ServerValue.TIMESTAMP is replaced by the Firebase server with its own time in
        // milliseconds. Any exception is ignored.
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            String channelPath = "Channels/" + value;
            DatabaseReference channelRef = database.getReference(channelPath);
            channelRef.child("EndChatTime").setValue(ServerValue.TIMESTAMP);
            channelRef.child("EndChatStatus").setValue("Astrologer-Background");
            channelRef.child("EndChat").setValue(true);
        } catch (Exception e) {

        }
    }

    /**
     * Logs the channel end first. The status request and the reset of activeChannel happen only
     * when a network is available, and otherwise pendingChannelId is left as it was. The 1 passed
     * to sendChatStatus matches the only case handled in onResult.
     */
    public final void endChat() {
        FontUtils.logChannelEnd(channelId, true, "Astrologer-Ended");
        if (AstroUtils.isNetworkAvailable(this)) {
            VartaAstrologerApplication.activeChannel = "";
            pendingChannelId = channelId;
            AstroUtils.sendChatStatus(this, pendingChannelId, 1, "ended");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart delivers a null intent. The fields then keep their values, which on a
        // freshly created service are the defaults: null strings, false, and an amount of 0.0.
        if (intent != null) {
            isVideo = intent.getBooleanExtra(AppConstants.agoraConsultationMicStatusKey, true);
            isMuted = intent.getBooleanExtra(AppConstants.agoraConsultationVideoStatusKey, true);
            isSpeakerOn = intent.getBooleanExtra(AppConstants.agoraConsultationSpeakerStatusKey, true);
            amount = intent.getDoubleExtra(AppConstants.agoraCallDurationKey, 0);
            callType = intent.getStringExtra(AppConstants.agoraConsultationTypeKey);
            astrologerName = intent.getStringExtra(AppConstants.agoraCallUserNameKey);
            clientName = intent.getStringExtra(AppConstants.agoraCallProfileUrlKey);
            agoraToken = intent.getStringExtra("token");
            channelId = intent.getStringExtra("channelid");
            userId = intent.getStringExtra("userid");
        }
        // The channel must exist before a notification on "ForegroundServiceAgoraCall" is posted
        // on Android 8+. Creating it again with the same id on later starts does nothing new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ForegroundServiceAgoraCall", "Foreground Service Agora Call", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        try {
            Intent callingActivityIntent;
            // A null callType throws here and the catch below skips the whole notification, so
            // startForeground is not called on that start.
            if (callType.equals(AppConstants.agoraConsultationTypeVoice)) {
                callingActivityIntent = new Intent(this, VoiceCallActivity.class);
            } else {
                callingActivityIntent = new Intent(this, VideoCallActivity.class);
            }
            callingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callingActivityIntent.putExtra("ongoing_notification", true);
            callingActivityIntent.putExtra(AppConstants.agoraIsFromReturnToCallKey, true);
            callingActivityIntent.putExtra(AppConstants.agoraCallDurationKey, amount);
            callingActivityIntent.putExtra(AppConstants.agoraConsultationTypeKey, callType);
            callingActivityIntent.putExtra(AppConstants.agoraConsultationSpeakerStatusKey, isSpeakerOn);
            callingActivityIntent.putExtra(AppConstants.agoraConsultationVideoStatusKey, isMuted);
            callingActivityIntent.putExtra(AppConstants.agoraConsultationMicStatusKey, isVideo);
            callingActivityIntent.putExtra("channelid", channelId);
            callingActivityIntent.putExtra(AppConstants.agoraCallProfileUrlKey, clientName);
            callingActivityIntent.putExtra(AppConstants.agoraCallUserNameKey, astrologerName);
            callingActivityIntent.putExtra("userid", userId);
            callingActivityIntent.putExtra("token", agoraToken);
            Intent notificationIntent = new Intent(this, DashboardActivity.class);

            PendingIntent pendingIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT means each start overwrites the extras of
            // the same PendingIntent with the newest call details.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, NONE, callingActivityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, NONE, callingActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String notificationTitle = AstroUtils.getProfileName(this);
            String notificationMessageBody = "Ongoing call";
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ForegroundServiceAgoraCall");
            notificationBuilder.setContentTitle(notificationTitle);
            notificationBuilder.setContentText(notificationMessageBody);
            notificationBuilder.setSmallIcon(R.drawable.call_color_logo);
            notificationBuilder.setColor(getResources().getColor(R.color.colorPurple));
            notificationBuilder.setLargeIcon(bitmap);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            notificationBuilder.setChannelId("ForegroundServiceAgoraCall");
            notificationBuilder.setAutoCancel(false);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationMessageBody);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentIntent(pendingIntent);
            // Foreground notification id 1. Its content intent reopens the call screen, and
            // auto-cancel is off so tapping it does not remove it.
            startForeground(1, notificationBuilder.build());
        } catch (Exception e) {

        }
        // Dismiss the earlier ongoing call notification, if any
        try {
            // Cancelling needs the same tag and id pair the notification was posted with. Failures
            // here are ignored.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel("ongoing_call_notification", 10002);
            }
        } catch (Exception e) {
        }
        // Set on every start. markTransactionsOver depends on it and fails silently if it is still
        // null.
        database = FirebaseDatabase.getInstance();
        //Start the count down timer
        if (countDownTimer != null) {
            // Cancels the previous countdown so repeated start commands never leave two timers
            // running against this service.
            countDownTimer.cancel();
        }
        // Passes 90,000 ms with a 1,000 ms step, which gives 90 one-second steps, and hands this
        // service to the timer.
        countDownTimer = new ServiceCountdownTimer(this, 1000 * 90, 1000).start();
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // arrives with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is swiped away. It clears the active channel, removes the
        // foreground notification and stops the service, and onDestroy then cancels the countdown.
        try {
            VartaAstrologerApplication.activeChannel = "";
            stopForeground(true);
            stopSelf();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onResult(String id, int flag) {
        // Only flag 1, the reply to the end request, is handled. Other flags are ignored.
        switch (flag) {
            case 1:
                //Response to the call end request
                try {
                    JSONObject jsonObject = new JSONObject(id);
                    // "Status".toLowerCase() reads the key "status". A missing key or unparsable
                    // body throws JSONException, which leaves pendingChannelId set and writes
                    // nothing.
                    String status = jsonObject.getString("Status".toLowerCase());
                    // For example, {"status":"1"} shows the call-ended toast and clears the
                    // pending id, while {"status":"0"} writes ChatTransactionsOver for the pending
                    // channel.
                    if (status.equals("1")) {
                        Toast.makeText(this, getResources().getString(R.string.call_ended), Toast.LENGTH_SHORT).show();
                        pendingChannelId = "";
                    } else {
                        markTransactionsOver();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns early when no channel is pending, so a second call after a success writes nothing.
     * Otherwise it sets Channels/<pendingChannelId>/ChatTransactionsOver to true and clears the id
     * so the flag is written only once per end request.
     */
    public final void markTransactionsOver() {
        try {
            if (TextUtils.isEmpty(pendingChannelId))
                return;
            String channelPath = "Channels/" + pendingChannelId;
            channelRef = database.getReference(channelPath);
            channelRef.child("ChatTransactionsOver").setValue(true);
            pendingChannelId = "";
        } catch (Exception e) {

        }
    }

    @Override
    public void onError(VolleyError error) {
        // A failed request falls back to marking the pending channel's transactions over, the same
        // as a non-"1" status.
        if (!TextUtils.isEmpty(pendingChannelId)) {
            markTransactionsOver();
        }
    }

    @Override
    public void onDestroy() {

        // Stops the 90-second countdown so it does not keep running against a destroyed service.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
