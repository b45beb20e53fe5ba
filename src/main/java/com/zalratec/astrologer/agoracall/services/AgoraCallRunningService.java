/*
 * Runs as a foreground service while a call is in progress. Each start command reads the call
 * details from its intent, posts an ongoing-call notification under id 301, schedules
 * ElapsedTimeTask once a second on a fresh Timer and listens to the channel's EndChat flag in
 * Firebase. broadcastCallUpdate packs a duration text together with all the stored call fields
 * into one Intent and posts it to IntentDataHolder.intentData. The end-chat listener uses it to
 * send "00:00:00" before stopping the service. onDestroy cancels the timer and detaches the
 * listener.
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
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import com.android.volley.RequestQueue;
import app.network.ImageLoaderManager;
import app.network.ResponseListener;
import app.constants.NotificationConstants;
import app.service.timer.ElapsedTimeTask;
import app.service.timer.IntentDataHolder;
import app.constants.AppConstants;

import java.util.Timer;
import java.util.TimerTask;

public class AgoraCallRunningService extends Service implements ResponseListener {

    /**
     * Set to this service at the start of onStartCommand. showOngoingNotification and the end-chat
     * listener read it, so they must run after that assignment.
     */
    public Context context;
    public String callType;
    public Double amount = 0.0;
    public boolean isVideo;
    public boolean isSpeakerOn;
    public boolean isMuted;
    public String clientName;
    public String astrologerName;
    public String channelId;
    public String userId;
    public String agoraToken;

    /*DATABASE*/
    public FirebaseDatabase database;
    public ValueEventListener endChatListener;
    public DatabaseReference endChatRef;
    public Timer timer;
    public TimerTask timerTask;


    /**
     * The body text is a string resource with "##" replaced by astrologerName. A null name makes
     * replace throw, and the catch then skips startForeground. Tapping the notification opens the
     * dashboard, not the call screen.
     */
    public final void showOngoingNotification() {
        try {
            String notificationMessageBody = context.getResources().getString(R.string.text_call_running_with_astro).replace("##", astrologerName);
            final Intent notificationIntent = new Intent(this, DashboardActivity.class);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ requires a mutability flag, and older versions pass no flags.
                pendingIntent = PendingIntent.getActivity(this, NONE, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, NONE, notificationIntent, NONE);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon);
            Notification mNotification;
            // On Android 8+ the platform builder posts to "ForegroundServiceOngoingCall", which
            // onStartCommand creates before this runs. On older versions the channel id has no
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotification = new Notification.Builder(this, "ForegroundServiceOngoingCall")
                        .setContentTitle(getResources().getString(R.string.ongoing_call))
                        .setContentText(notificationMessageBody)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(ContextCompat.getColor(this, R.color.colorPurple))
                        .setLargeIcon(bitmap)
                        .setAutoCancel(false)
                        .setContentIntent(pendingIntent)
                        .build();
            } else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ForegroundServiceOngoingCall");
                notificationBuilder.setContentTitle(getResources().getString(R.string.ongoing_call));
                notificationBuilder.setContentText(notificationMessageBody);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setColor(getResources().getColor(R.color.colorPurple));
                notificationBuilder.setLargeIcon(bitmap);
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                notificationBuilder.setChannelId(NotificationConstants.CHANNEL_ID);
                notificationBuilder.setAutoCancel(false);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(notificationMessageBody);
                notificationBuilder.setStyle(bigTextStyle);
                notificationBuilder.setContentIntent(pendingIntent);
                mNotification = notificationBuilder.build();
            }
            if (mNotification != null) {
                // Foreground id 301. It must be posted soon after the start command, or the system
                // can stop a foreground service.
                startForeground(301, mNotification);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Copies the given duration text and every stored call field into one extras-only Intent. It
     * hands the Intent to IntentDataHolder.intentData with postValue, so it can be called off the
     * main thread, including from the Firebase callback.
     */
    public final void broadcastCallUpdate(String value) {
        try {
            final Intent updateIntent = new Intent();
            updateIntent.putExtra(AppConstants.agoraCallDurationTextKey, value);
            updateIntent.putExtra(AppConstants.agoraCallDurationKey, amount);
            updateIntent.putExtra(AppConstants.agoraConsultationTypeKey, callType);
            updateIntent.putExtra(AppConstants.agoraConsultationMicStatusKey, isVideo);
            updateIntent.putExtra(AppConstants.agoraConsultationSpeakerStatusKey, isSpeakerOn);
            updateIntent.putExtra(AppConstants.agoraConsultationVideoStatusKey, isMuted);
            updateIntent.putExtra("channelid", channelId);
            updateIntent.putExtra(AppConstants.agoraCallProfileUrlKey, clientName);
            updateIntent.putExtra(AppConstants.agoraCallUserNameKey, astrologerName);
            updateIntent.putExtra("userid", userId);
            updateIntent.putExtra("token", agoraToken);
            IntentDataHolder.intentData.postValue(updateIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int NONE = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        RequestQueue requestQueue = ImageLoaderManager.getInstance(this).requestQueue;
        database = FirebaseDatabase.getInstance();
        // A cancelled Timer cannot schedule new tasks, so each start cancels the old one and
        // builds a fresh Timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        try {
            // Extras are read before the notification, timer and listener are set up, since all
            // three use the call fields.
            readIntentExtras(intent);
            try
            {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("ForegroundServiceOngoingCall", "Foreground Service Ongoing Call", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager manager = getSystemService(NotificationManager.class);
                    manager.createNotificationChannel(channel);
                }
            } catch(Exception ex)
            {}

            // Called before the timer and listener start, so the service is in the foreground
            // before any per-second work begins.
            showOngoingNotification();
            //To refresh the timer every second
            timerTask = new ElapsedTimeTask(this);
            // Runs ElapsedTimeTask immediately and then every 1,000 ms at a fixed rate, so late
            // runs are caught up rather than drifting.
            timer.scheduleAtFixedRate(timerTask, 0, 1000);
            listenForEndChat();
            Toast.makeText(this, getResources().getString(R.string.ongoing_call), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure in the setup steps is only logged, and the service is still returned as
            // sticky.
            Log.d("ServiceCallRun", "Error in onStartCommand ==>>  " + e);
        }
        return START_STICKY;
    }

    /**
     * Read the call data from the start intent
     */
    public final void readIntentExtras(Intent intent) {
        // A null intent, as on a sticky restart, leaves every field unchanged. On a freshly
        // created service that means null strings, false flags and 0.0.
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
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onResult(String id, int flag) {
    }

    @Override
    public void onError(VolleyError error) {

    }

    public final void listenForEndChat() {
        try {
            // Detaches the listener from an earlier start so repeated start commands never stack
            // several EndChat listeners.
            if (endChatRef != null && endChatListener != null) {
                endChatRef.removeEventListener(endChatListener);
            }
            // Listens to Channels/<channelId>/EndChat, the same flag markChatEnded in the
            // background service sets to true.
            endChatRef = database.getReference("Channels/" + channelId + "/EndChat");
            endChatListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot != null) {
                            // A missing node gives null, and unboxing it throws into the catch
                            // below. So nothing happens until the flag exists and is true.
                            boolean endChat = (Boolean) dataSnapshot.getValue();
                            if (endChat) {
                                VartaAstrologerApplication.activeChannel = "";
                                String pendingTime = "00:00:00";
                                // Sends "00:00:00" with the current call fields before stopping,
                                // so an observer of IntentDataHolder sees a zero duration as the
                                // final update.
                                broadcastCallUpdate(pendingTime);
                                Intent svc = new Intent(context, AgoraCallRunningService.class);
                                // Stopping the service triggers onDestroy, which cancels the timer
                                // and removes this listener.
                                stopService(svc);
                            }
                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            endChatRef.addValueEventListener(endChatListener);


        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled only when both the timer and its task exist. Removing the
        // listener here stops later EndChat changes from reaching a destroyed service.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
        if (endChatRef != null && endChatListener != null) {
            endChatRef.removeEventListener(endChatListener);
        }
    }
}
