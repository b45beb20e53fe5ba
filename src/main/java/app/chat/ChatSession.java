/*
 * Holds the single chat session shared by the countdown timer and the message listener.
 * startChatSession starts a ChatCountdownTimer and attaches a ChatMessageListener to the channel's
 * Messages node in Firebase Realtime Database. The listener fills messages and posts chat
 * notifications. The timer calls showDisconnectNotification near the end and markChatEnded when it
 * finishes, and stopListening cancels the timer and detaches the listener. As a network response
 * listener, it flags the channel's transactions as over in Firebase unless a request-code-1 reply
 * carries status "1". The static context is set only by getInstance, and every notification path
 * reads it.
 */
package app.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.network.ResponseListener;
import app.constants.NotificationConstants;
import app.util.AstroUtils;

import com.android.volley.VolleyError;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.CancelChatNotification;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSession implements ResponseListener {
    public static ChatSession instance;
    public String channelId;
    /**
     * Set by the timer once the warning is shown, and reset by each startChatSession.
     */
    public boolean warningShown;
    public DatabaseReference messagesReference;
    public ChildEventListener messageListener;
    public ArrayList<ChatMessageModel> messages;
    /**
     * Texts already notified, used by the listener to avoid repeats.
     */
    public ArrayList<String> shownMessageIds;
    public static Context context;
    /**
     * Replaced by the id of each disconnect warning, so the timer can cancel that exact
     * notification.
     */
    public int notificationId = AstroUtils.generateRandomId();
    public CountDownTimer disconnectTimer;

    /**
     * Every call replaces the static context, even when the instance already exists. Only the
     * first call creates the instance.
     */
    public static ChatSession getInstance(Context context) {
        ChatSession.context = context;
        if (instance == null) {
            instance = new ChatSession();
        }
        return instance;
    }

    /**
     * Timer and listener are cleared independently, and the reference and listener fields keep
     * their values after removal.
     */
    public void stopListening() {
        try {
            if (disconnectTimer != null) {
                disconnectTimer.cancel();
                disconnectTimer = null;
            }
            if (messagesReference != null && messageListener != null) {
                messagesReference.removeEventListener(messageListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an ongoing, maximum-priority notification with a custom layout. Its Cancel button
     * opens CancelChatNotification with the notification id, while its Continue button and
     * full-screen intent open ChatWindowActivity. It posts the notification and then starts the
     * disconnect tone.
     */
    public static void showDisconnectNotification(ChatSession chat) {
        try {
            String title = ChatSession.context.getResources().getString(R.string.chat_disconnet_title);
            String msg = ChatSession.context.getResources().getString(R.string.chat_disconnet_msg);
            Bitmap large_icon = BitmapFactory.decodeResource(
                    ChatSession.context.getResources(), R.mipmap.ic_launcher);
            PendingIntent contentIntent;
            // Open the activity when notification click
            Intent notificationIntent = new Intent(ChatSession.context, ChatWindowActivity.class);
            // Android 12 and above require a mutability flag on PendingIntents, so the immutable
            // flag is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(ChatSession.context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(ChatSession.context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // A fresh id is drawn for each warning, passed to the Cancel screen and stored on the
            // session below.
            int notificationId = AstroUtils.generateRandomId();
            Intent intent = new Intent(context, CancelChatNotification.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("NOTIFICATION_ID", notificationId);
            PendingIntent broadcast;
            // FLAG_IMMUTABLE exists from API 23, and older versions get no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                broadcast = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                broadcast = PendingIntent.getActivity(context, 0, intent, 0);
            }
            final RemoteViews remoteViews = new RemoteViews(ChatSession.context.getPackageName(), R.layout.countdown_timer_notification);
            remoteViews.setOnClickPendingIntent(R.id.ctnCancel, broadcast);
            remoteViews.setOnClickPendingIntent(R.id.ctnContinue, contentIntent);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ChatSession.context, NotificationConstants.ASTROLOGER_NOTIFICATION_CHANNEL_ID);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(msg);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setOngoing(true);
            mBuilder.setLargeIcon(large_icon);
            mBuilder.setCustomContentView(remoteViews);
            mBuilder.setCustomHeadsUpContentView(remoteViews);
            mBuilder.setCustomBigContentView(remoteViews);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            mBuilder.setAutoCancel(true);
            mBuilder.setCategory("call");
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setFullScreenIntent(contentIntent, true);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(msg);
            mBuilder.setStyle(bigText);

            NotificationManager notificationManager = (NotificationManager)
                    ChatSession.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the channel on Android O and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(
                        NotificationConstants.ASTROLOGER_NOTIFICATION_CHANNEL_ID, "horoscopenotification", importance);

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }
            // Storing the id before notify lets ChatCountdownTimer.onFinish cancel this exact
            // notification with the same tag.
            chat.notificationId = notificationId;
            notificationManager.notify("remaining_30sec_notification", chat.notificationId, mBuilder.build());
            AstroUtils.startChatDisconnectTone(ChatSession.context, 15);
        } catch (Exception e) {
        }
    }

    /**
     * The timer starts even when no channel id is set, but the listener is attached only when a
     * channel id exists.
     */
    public void startChatSession() {
        warningShown = false;
        // The countdown lasts 900 * 100 = 90,000 ms, or 90 seconds, with a tick every second.
        disconnectTimer = new ChatCountdownTimer(this, 900 * 100, 1000);
        disconnectTimer.start();
        try {
            String channelId = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelId)) {
                // The lists are reused and cleared, so each session starts with no messages and no
                // notified texts.
                if (messages == null) messages = new ArrayList<>();
                else messages.clear();

                if (shownMessageIds == null) shownMessageIds = new ArrayList<>();
                else shownMessageIds.clear();

                FirebaseDatabase db = FirebaseDatabase.getInstance();
                // Listens on "Channels/<userId>/Messages".
                messagesReference = db.getReference("Channels/" + channelId + "/Messages");
                messageListener = new ChatMessageListener(this);
                // Children already present under the node are also delivered to onChildAdded when
                // the listener is attached.
                messagesReference.addChildEventListener(messageListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the end time as the server timestamp, the end status and the end flag under the
     * channel. The writes are not awaited, and any error is swallowed.
     */
    public static void markChatEnded(ChatSession chat, String channelId) {
        try {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference channelReference = db.getReference("Channels/" + channelId);
            channelReference.child("EndChatTime").setValue(ServerValue.TIMESTAMP);
            channelReference.child("EndChatStatus").setValue("Astrologer-Background");
            channelReference.child("EndChat").setValue(true);
        } catch (Exception ignored) {
        }
    }

    public void showChatNotification(String title, String body) {
        if (context == null) return;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        // The current time, truncated to an int, serves as the PendingIntent request code, so each
        // post gets its own intent.
        int notifId = (int) System.currentTimeMillis();

        PendingIntent pendingIntent;
        Intent intent = new Intent(ChatSession.context, ChatWindowActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(ChatSession.context, notifId, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(ChatSession.context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id is given later through setChannelId.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, (String) null);
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setSmallIcon(R.drawable.chat_logo);
        mBuilder.setColor(context.getResources().getColor(R.color.colorPurple));
        mBuilder.setLargeIcon(largeIcon);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setChannelId(NotificationConstants.ASTROLOGER_NOTIFICATION_CHANNEL_ID);
        mBuilder.setAutoCancel(false);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        mBuilder.setStyle(bigText);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the channel on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    NotificationConstants.ASTROLOGER_NOTIFICATION_CHANNEL_ID, "chatnotification", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The fixed tag and id 1002 make each call replace the previous chat notification instead
        // of stacking a new one.
        notificationManager.notify("chat_notification",
                1002, mBuilder.build());
    }

    /**
     * Only request code 1 is handled, and other codes are ignored.
     */
    @Override
    public void onResult(String result, int methodName) {
        switch (methodName) {
            case 1:
                String status = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The key looked up is "status" in lowercase. If parsing fails, status stays
                    // empty and falls through to markTransactionsOver.
                    status = jsonObject.getString("Status".toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Status "1" clears the channel id without writing to Firebase.
                if (status.equals("1")) {
                    channelId = "";
                } else {
                    markTransactionsOver();
                }
                break;
        }
    }

    /**
     * A failed request flags transactions over only while a channel id is set.
     */
    @Override
    public void onError(VolleyError error) {
        if (!TextUtils.isEmpty(channelId))
            markTransactionsOver();
    }

    /**
     * Sets ChatTransactionsOver to true under the current channel. It then clears channelId, so a
     * later error does not write again.
     */
    public final void markTransactionsOver() {
        try {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference channelReference = db.getReference("Channels/" + channelId);
            channelReference.child("ChatTransactionsOver").setValue(true);
            channelId = "";
        } catch (Exception e) {
        }
    }
}
