/*
 * Keeps a foreground service running that watches the astrologer's node in Firebase Realtime
 * Database and turns a usable chat channel id there into an opened DashboardActivity. onCreate and
 * onStartCommand each create the notification channel before posting the ongoing notification, and
 * onStartCommand then gets the database and reattaches one value listener on
 * Astrologers/<astroid>. Each snapshot's ChannelId either goes to openDashboard, guarded by the
 * application's static wasInBackground and isDashboardOpened flags, or clears the stored id and
 * may broadcast an auth check. onDestroy detaches the listener.
 */
package com.zalratec.astrologer.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.Map;

public class ChatInviteFirebaseService extends Service {
    public static final int defaultRequestCode = 0;
    public FirebaseDatabase database;
    public ValueEventListener valueListener;
    public DatabaseReference astrologerReference;
    /** The ChannelId read last: the renewal that "NA" asks for restarts this service, whose listener reads "NA" again. */
    public String lastChannelId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the channel must exist before startForeground posts to it;
        // onStartCommand repeats both calls, and posting again with id 2 replaces the same
        // notification.
        createNotificationChannel();
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // database must be set here because subscribeToChannelId dereferences it; each start
            // command resubscribes with a freshly read astro id.
            database = FirebaseDatabase.getInstance();
            createNotificationChannel();
            startForegroundNotification();
            subscribeToChannelId();
        } catch (Exception ex) {
            // Failures are only logged and START_STICKY is still returned, so the system recreates
            // the service after killing it, passing a null intent that this method never reads.
            Log.d("CrashError", ex.toString());
        }
        return START_STICKY;
    }

    /**
     * method starts the foreground notification on notification panel
     */
    public final void startForegroundNotification() {
        try {
            Intent notificationIntent = new Intent(this, DashboardActivity.class);
            PendingIntent pendingIntent = null;
            // Android 12 and later reject PendingIntents without a mutability flag, so
            // FLAG_IMMUTABLE is set there; earlier versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0,
                        notificationIntent, 0);
            }


            Notification notification = null;
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);

            // Notification.Builder with a channel id exists only from O; older versions use
            // NotificationCompat, which ignores the channel id there and applies the default sound
            // and big-text style instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String notificationText = "Varta Panel is running";
                // The channel id must match the one created in createNotificationChannel.
                Notification.Builder builder = new Notification.Builder(this, "ForegroundServiceChatInvite")
                        .setContentTitle(AstroUtils.getProfileName(this))
                        .setContentText(notificationText)
                        .setSmallIcon(R.drawable.chat_logo)
                        .setColor(ContextCompat.getColor(this, R.color.colorPurple))
                        .setLargeIcon(icon)


                        .setAutoCancel(false)
                        .setChannelId("ForegroundServiceChatInvite").setContentIntent(pendingIntent);

                notification = builder.build();
            } else {
                String notificationText = "Varta Panel is running";
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ForegroundServiceChatInvite");

                builder.setContentTitle(AstroUtils.getProfileName(this));
                builder.setContentText(notificationText);
                builder.setSmallIcon(R.drawable.chat_logo);

                builder.setColor(getResources().getColor(R.color.colorPurple));
                builder.setLargeIcon(icon);


                builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                builder.setChannelId("ForegroundServiceChatInvite");

                builder.setAutoCancel(false);


                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(notificationText);
                builder.setStyle(bigTextStyle);


                builder.setContentIntent(pendingIntent);

                notification = builder.build();

            }


            if (notification != null) {
                startForeground(2, notification);
            }
        } catch (Exception e) {

        }
    }

    /**
     * This api get the astroid and subscribe to that node id using firebase reference.
     */
    public final void subscribeToChannelId() {
        try {
            String astroid = AstroUtils.getAstroId(this);
            // Detaching the previous listener first keeps repeated start commands from stacking
            // listeners on the same or an old node.
            if (astrologerReference != null && valueListener != null) {
                astrologerReference.removeEventListener(valueListener);
            }
            // A null astro id is concatenated as the text "null", giving the path
            // Astrologers/null.
            astrologerReference = database.getReference("Astrologers" + "/" + astroid);
            valueListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.exists()) {
                            // The node is read as a map of strings; a non-map value or a
                            // non-string ChannelId throws into the empty catch, so that snapshot
                            // is ignored and lastChannelId is left as it was.
                            Map<String, String> dataMap = (Map) dataSnapshot.getValue();
                            String channelId = dataMap.get("ChannelId");
                            // String.valueOf turns a null id into "null" for both the comparison
                            // and the stored value. Trace: lastChannelId starts null, so a first
                            // "NA" gives changed true; a second "NA" gives false, so the auth
                            // check fires once per run of equal values.
                            boolean changed = !String.valueOf(channelId).equals(lastChannelId);
                            lastChannelId = String.valueOf(channelId);

                            // A null, empty or "NA" (any case) value means no channel. In that
                            // case the stored id is cleared and, on the first reading or after another
                            // value, an auth check is requested.
                            if (!TextUtils.isEmpty(channelId) && !channelId.equalsIgnoreCase("NA")) {

                                // The invite is stored and opened only while wasInBackground is
                                // false, which the application sets on ON_STOP and holds before
                                // its first ON_START, and only for a logged-in user; otherwise the
                                // id is not stored at all.
                                if (!VartaAstrologerApplication.wasInBackground &&
                                        AstroUtils.isLoggedIn(VartaAstrologerApplication.instance)) {
                                    AstroUtils.putPreferenceString(VartaAstrologerApplication.instance,
                                            "receivedchannelid", channelId);

                                    openDashboard(ChatInviteFirebaseService.this, channelId);
                                }

                            } else {
                                AstroUtils.putPreferenceString(VartaAstrologerApplication.instance,
                                        "receivedchannelid", "");

                                if (changed) checkFirebaseAuthStatus();
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // Cancellation is ignored; Firebase sends this listener no further events, so
                // nothing is read until the next start command resubscribes.
                @Override
                public void onCancelled(DatabaseError error) {

                }
            };
            astrologerReference.addValueEventListener(valueListener);
        } catch (Exception e) {

        }
    }

    private void checkFirebaseAuthStatus() {
        try {
            VartaAstrologerApplication application = VartaAstrologerApplication.instance;
            // Only receivers registered in this process with LocalBroadcastManager for the action
            // "verifyFirebaseAuthIntent" receive this.
            Intent intent = new Intent("verifyFirebaseAuthIntent");
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openDashboard(ChatInviteFirebaseService chatInviteFirebaseService, String channelId) {
        try {

            AstroUtils.appendDebugLog("ChatInviteFirebaseService isDashboardOpened=" + VartaAstrologerApplication.isDashboardOpened);


            String baseUrl = AppConstants.baseUrl;
            String link = "request_for_invite&&" + channelId;
            // The id is recovered by splitting on "&&": "FCH12" gives the link
            // "request_for_invite&&FCH12" and channelid "FCH12", while an id such as "a&&b" yields
            // only "a".
            String channelid = link.split("&&")[1];

            // This sets isDashboardOpened; the dashboard clears it once it has taken the invite.
            if (!VartaAstrologerApplication.isDashboardOpened) {
                // Only ids starting with "FCH" get the sound; the dashboard is opened for other
                // ids too.
                if (channelid.startsWith("FCH")) {
                    AstroUtils.playNotificationSound(chatInviteFirebaseService, 118);
                }
                if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !VartaAstrologerApplication.wasInBackground) {
                    AstroUtils.putPreferenceString(chatInviteFirebaseService,
                            "xiaomi_permission_check_start_time", String.valueOf(System.currentTimeMillis()));
                }

                Intent intent = new Intent(chatInviteFirebaseService, DashboardActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));

                // NEW_TASK is needed to start an activity from a service context; together with
                // MULTIPLE_TASK it opens a new task even if one for DashboardActivity already
                // exists.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                chatInviteFirebaseService.startActivity(intent);

                // Set only after startActivity returns, so a start that throws leaves the flag
                // false and a later snapshot can try again.
                VartaAstrologerApplication.isDashboardOpened = true;

                AstroUtils.appendDebugLog("ChatInviteFirebaseService open DashboardActivity=" + channelid);
            }
        } catch (Exception e) {
            Log.d("MyService", "exception " + e.toString());
        }
    }

    public final void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Foreground Service Chat Invite";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id matches the one both builders use; creating a channel with an existing id
            // does not add a second one, so calling this on every start is allowed.
            NotificationChannel channel = new NotificationChannel("ForegroundServiceChatInvite", name, importance);

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);


        }
    }

    @Override
    public void onDestroy() {

        // Both checks cover a destroy that happens before any subscription; removal stops
        // snapshots from reaching a destroyed service.
        if (astrologerReference != null && valueListener != null) {
            astrologerReference.removeEventListener(valueListener);
        }
        super.onDestroy();
    }
}
