/*
 * Receives push messages, turns them into system notifications and reacts to the control links
 * they carry. onMessageReceived takes the title, body and link from either the notification
 * payload or the data payload and stores them in instance fields. It then calls
 * showImageNotification when an image URL is present, or showNotification otherwise.
 * showNotification handles invite, cancel, terms and live links, may start the invite service or
 * the dashboard, and posts the notification. For ordinary links it calls saveNotification, which
 * reads the same fields to add a NOTIFICATION row and raise the unread count. onNewToken stores a
 * new token and starts MyCloudRegistrationService.
 */
package com.zalratec.astrologer.fcmservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;
import com.zalratec.astrologer.application.ChatInviteFirebaseService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;
import app.constants.NotificationConstants;
import app.database.DatabaseHelper;
import app.network.ImageLoaderManager;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Class to listen for firebase messages
 */
public class OjasFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * These fields pass the current message from onMessageReceived to saveNotification and
     * addEntryInDb, which read them instead of taking arguments. onMessageReceived is
     * synchronized, and the image callbacks lock the same instance before they touch the fields.
     */
    public String messageBody = "", messageTitle = "";
    public String link = "", notificationId = "", extraData = "";
    public static final int DEFAULT_NOTIFICATION_ID = 0;

    /**
     * May hold null after the notification-payload path, because data.get returns null for a
     * missing key.
     */
    public String imageUrl = "";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages
        // are handled
        // here in onMessageReceived whether the app is in the foreground or background. Data
        // messages are the type
        // traditionally used with GCM. Notification messages are only received here in
        // onMessageReceived when the app
        // is in the foreground. When the app is in the background an automatically generated
        // notification is displayed.
        // When the user taps on the notification they are returned to the app. Messages
        // containing both notification
        // and data payloads are treated as notification messages. The Firebase console always
        // sends notification
        // messages.

        String title = "", body = "";
        AstroUtils.appendDebugLog(" \n\n\n" + "### onMessageReceived()");
        // Notification payloads are handled only when both title and body are non-empty; otherwise
        // control falls through to the data payload.
        if (remoteMessage.getNotification() != null) {

            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            if ((!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body))) {
                // send notification
                messageBody = body;
                messageTitle = title;
                Map<String, String> data = remoteMessage.getData();
                // The link defaults to "" because showNotification calls link.contains without a
                // null check further down.
                link = data.get("link") != null ? data.get("link") : "";
                imageUrl = data.get("imgurl");
                if (!TextUtils.isEmpty(imageUrl))
                    showImageNotification(messageTitle, imageUrl, messageBody, link);
                else
                    showNotification(title, body, link);
                // Returning here skips the ntid duplicate check, which only the data-payload path
                // applies.
                return;
            }

        }

        Log.d("FirebaseMessagService", "onMessageReceived() From: " + remoteMessage.getData());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> msgData = remoteMessage.getData();
            // JSONObject.getString throws when a key is missing, so "message", "title", "link",
            // "extradata" and "ntid" must all be present. Otherwise the catch below swallows the
            // error and no notification is shown.
            JSONObject json = new JSONObject(msgData);
            try {

                messageBody = json.getString("message");
                messageTitle = json.getString("title");
                link = json.getString("link");
                extraData = json.getString("extradata");
                imageUrl = "";
                // extradata is itself a JSON string that may carry "imgurl" and "channelid".
                if (extraData != null && !extraData.isEmpty()) {
                    JSONObject jsonExtradata = new JSONObject(extraData);
                    if (jsonExtradata.has("imgurl")) {
                        imageUrl = jsonExtradata.getString("imgurl");
                    }

                    if (jsonExtradata.has("channelid")) {
                        String channelId = jsonExtradata.getString("channelid");
                        if (!TextUtils.isEmpty(channelId)) {
                            link = link + "&&" + channelId;
                            Log.d("testNotification", "link added ==>>" + link);
                        }
                    }
                }
                // An ntid of "0" is not taken, so notificationId stays empty.
                notificationId = "";
                // The value is trimmed before the comparison, so " 0 " is also treated as no id.
                if (json.getString("ntid") != null &&
                        !json.getString("ntid").trim()
                                .equalsIgnoreCase("0"))
                    notificationId = json.getString("ntid");
                // Only the most recently shown id is stored, so the same ntid twice in a row shows
                // once, while A, B, A shows all three.
                if (!notificationId.trim().isEmpty()) {
                    SharedPreferences sharedPref =
                            getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE);
                    String savedNotificationId = sharedPref.getString("saved_notification_id", "");
                    if (!notificationId.equalsIgnoreCase(savedNotificationId)) {

                        // create the notification
                        if (imageUrl != null && !imageUrl.isEmpty()) {
                            showImageNotification(messageTitle, imageUrl, messageBody, link);
                        } else {
                            showNotification(messageTitle, messageBody, link);
                        }
                        SharedPreferences.Editor editor =
                                getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE).edit();
                        editor.putString("saved_notification_id", notificationId);
                        // commit writes synchronously, so the saved id is in place before the next
                        // message is handled.
                        editor.commit();
                    }
                } else {
                    // Messages without an ntid are always shown, with no duplicate check.
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        showImageNotification(messageTitle, imageUrl, messageBody, link);
                    } else {
                        showNotification(messageTitle, messageBody, link);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a text notification for the link and handles invite, cancel and live links.
     */
    public final void showNotification(String title, String messageBody, String link) {

        // An invite link whose channel segment is missing, or lacks one of the prefixes FCH, IAC
        // or IVC, is dropped with no notification.
        if (link != null && link.contains("request_for_invite")) {
            String[] myLinkSplitString = link.split("&&");
            String receivedChannelId = myLinkSplitString.length > 1 ? myLinkSplitString[1] : "";
            // only chat and call invites go on
            if (!receivedChannelId.startsWith("FCH") && !receivedChannelId.startsWith("IAC")
                    && !receivedChannelId.startsWith("IVC")) {
                return;
            }
        }
        // This link only resets the TAndCStatus flag to false and shows nothing.
        if (link != null && link.contains("https://www.panel.example/astro/terms-and-conditions.asp")) {
            SharedPreferences pref = VartaAstrologerApplication.instance.getSharedPreferences("VartaAstrologerPref", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("TAndCStatus", false);
            editor.commit();
            return;
        }

        //show Notification
        if (!TextUtils.isEmpty(link)) {
            // A cancel link carries the channel id after "#". If it matches the current value in
            // VartaAstrologerApplication.userId, that value is cleared. A missing segment throws,
            // and the error is only logged. The sound is stopped either way, and the notification
            // is still posted below.
            if (link.contains("chat_request_cancelled")) {
                try {
                    String[] myLinkSplitString = link.split("#");
                    String newchannelId = myLinkSplitString[1];
                    String agoraChannelId = VartaAstrologerApplication.userId;
                    AstroUtils.appendDebugLog("onMessageReceived CHAT_CANCELLED_BY_USER receivedChId=" +
                            newchannelId + " currentChannelId=" +
                            agoraChannelId);
                    if (newchannelId.equalsIgnoreCase(agoraChannelId)) {
                        VartaAstrologerApplication.userId = "";
                        AstroUtils.appendDebugLog("onMessageReceived CHAT_CANCELLED_BY_USER saveChannelID() empty");
                    }
                } catch (Exception e) {
                    AstroUtils.appendDebugLog("onMessageReceived CHAT_CANCELLED_BY_USER Exp=" + e);
                }
                AstroUtils.stopNotificationSound();
            } else if (link.contains("call_request_cancelled")) {
                try {
                    String[] myLinkSplitString = link.split("#");
                    String newchannelId = myLinkSplitString[1];
                    String agoraChannelId = VartaAstrologerApplication.activeChannel;
                    AstroUtils.appendDebugLog("onMessageReceived CALL_CANCELLED_BY_USER receivedChId=" +
                            newchannelId + " currentChannelId=" +
                            agoraChannelId);
                    if (newchannelId.equalsIgnoreCase(agoraChannelId)) {
                        VartaAstrologerApplication.activeChannel = "";
                        AstroUtils.appendDebugLog("onMessageReceived CALL_CANCELLED_BY_USER PREF_AGORACALL_CHANNEL_ID empty");
                    }
                } catch (Exception e) {
                    AstroUtils.appendDebugLog("onMessageReceived CALL_CANCELLED_BY_USER Exp=" + e);
                }
                AstroUtils.stopNotificationSound();
            }
        }


        // The random number is both the PendingIntent request code and the notify id, so each
        // notification gets its own PendingIntent rather than replacing an earlier one.
        int notificationNumber = AstroUtils.generateRandomId();// notify and notification ids
        Bitmap bmLargeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Intent intent;
        // Store links open in any viewer. Kundli links open LiveActivity only while agoraToken is
        // non-empty. Everything else goes to LoginActivity with the link as the intent data.
        if (link.contains("https://play.google.com")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        } else if (link.contains("Kundli-for-astrologer") &&
                !TextUtils.isEmpty(VartaAstrologerApplication.agoraToken)) {
            intent = new Intent(this, LiveActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("openFromNotif", true);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        }

        PendingIntent pendingIntent = null;
        // pending intent flags depend on the android version
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, notificationNumber,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, notificationNumber,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // The builder starts with no channel, and setChannelId below supplies
        // NotificationConstants.CHANNEL_ID.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, (String) null /*Channel ID*/);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);
        // The image that will be shown in status bar
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(bmLargeIcon);
        // This sound will be played when user receive the notification.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Attach the original pending intent to the notification
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setChannelId(NotificationConstants.CHANNEL_ID);
        notificationBuilder.setAutoCancel(true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);
        notificationBuilder.setStyle(bigTextStyle);

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Set notification on top for OREO and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call. Creating a channel that already exists leaves
            // its importance as first set, so later calls do not change it.
            NotificationChannel notificationChannel =
                    new NotificationChannel(NotificationConstants.CHANNEL_ID, "horoscopenotification",
                            NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        AstroUtils.appendDebugLog("onMessageReceived link=" + link);
        // Invites set this to false so they are never written to the notification table or
        // counted.
        boolean saveCallNotificationCount = true;
        // invite notification will disappear after timer value
        if (link.contains("request_for_invite")) {
            // After 118000 ms, which is 118 seconds, the task cancels every notification of the
            // app, not only this invite, and then stops its timer.
            final Timer timer = new Timer();
            TimerTask hourlyTask = new TimerTask() {
                @Override
                public void run() {
                    notificationManager.cancelAll();
                    timer.cancel();
                }
            };
            timer.schedule(hourlyTask, 118000L);

            // The invite service is started only when not already running; from Android 8 onward a
            // foreground start is used.
            if (!AstroUtils.isServiceRunning(ChatInviteFirebaseService.class)) {
                try {
                    Intent intentService = new Intent(this, ChatInviteFirebaseService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intentService);
                    } else {
                        startService(intentService);
                    }
                } catch (Exception e) {
                }
            }

            // The invite is made ongoing, so the user cannot swipe it away before the timer clears
            // it.
            notificationBuilder.setOngoing(true);
            saveCallNotificationCount = false;
            boolean isLogin = AstroUtils.isLoggedIn(VartaAstrologerApplication.instance);
            if (isLogin) {
                Log.d("FirebaseMessagService", "if condition enter");
                AstroUtils.appendDebugLog("onMessageReceived wasInBackground=" +
                        VartaAstrologerApplication.wasInBackground +
                        " isDashboardOpened=" +
                        VartaAstrologerApplication.isDashboardOpened);

                try {
                    String receivedCallLinkData = link;
                    // The channel id is the "&&" segment. IVC and IAC ids go through
                    // encodeSecondSegment before being saved under "receivedchannelid". A missing
                    // segment throws and is only logged.
                    String[] mySplitString = receivedCallLinkData.split("&&");
                    String receivedChannelId = mySplitString[1];
                    if (receivedChannelId.startsWith("IVC") ||
                            receivedChannelId.startsWith("IAC")) {

                        receivedChannelId = encodeSecondSegment(receivedChannelId);
                        AstroUtils.appendDebugLog("onMessageReceived receivedChId " +
                                receivedChannelId);
                    }
                    AstroUtils.putPreferenceString(this, "receivedchannelid", receivedChannelId);
                    AstroUtils.appendDebugLog("onMessageReceived receivedChId=" + receivedChannelId);
                } catch (Exception e) {
                    AstroUtils.appendDebugLog("onMessageReceived receivedChId exp=" + e.toString());
                }

                // If the app was in the background or the dashboard is already open, only a
                // verifyFirebaseAuthIntent broadcast is sent; otherwise DashboardActivity is
                // launched directly below.
                if (VartaAstrologerApplication.wasInBackground || VartaAstrologerApplication.isDashboardOpened) {
                    try {
                        Log.d("testNewCallFlow", "Called sendBroadcastToVerifyAuthentication from notification ");
                        VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                        Intent verifyIntent = new Intent("verifyFirebaseAuthIntent");
                        LocalBroadcastManager.getInstance(application).sendBroadcast(verifyIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        String[] myLinkSplitString = link.split("&&");
                        String inviteStatus = myLinkSplitString[1];
                        // Only FCH invites play the sound here.
                        if (inviteStatus.startsWith("FCH")) {
                            AstroUtils.playNotificationSound(this, 118);
                        }

                        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                            // For one device manufacturer the current time in milliseconds is
                            // stored under a preference key before the dashboard opens.
                            String currentLongTimeStr = String.valueOf(System.currentTimeMillis());
                            AstroUtils.putPreferenceString(this, "xiaomi_permission_check_start_time", currentLongTimeStr);
                        }

                        Intent openActivityIntent = new Intent(this, DashboardActivity.class);
                        openActivityIntent.setAction(Intent.ACTION_VIEW);
                        openActivityIntent.setData(Uri.parse(link));
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context.
                        openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(openActivityIntent);
                        // Setting this makes the next invite take the broadcast branch instead of
                        // launching the dashboard again.
                        VartaAstrologerApplication.isDashboardOpened = true;
                        AstroUtils.appendDebugLog("onMessageReceived open DashboardActivity=" + inviteStatus);
                    } catch (Exception e) {
                        Log.d("FirebaseMessagService", "exception " + e.toString());
                    }
                }
            }
        }
        // live stream links are broadcast instead of being shown
        if (link.contains("calltype=live")) {
            try {
                VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                Intent liveIntent = new Intent("sendbroadcastliveopenkundli");
                liveIntent.putExtra("calltype=live", link);
                LocalBroadcastManager.getInstance(application).sendBroadcast(liveIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (link.contains("stoplive")) {
            try {
                VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                Intent stopIntent = new Intent("sendbroadcastliveforcestop");
                LocalBroadcastManager.getInstance(application).sendBroadcast(stopIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The time-based tag together with the random id keeps each posted notification
            // distinct.
            String tag = String.valueOf(System.currentTimeMillis());
            notificationManager.notify(tag, notificationNumber, notificationBuilder.build());
            sendOpenBirthDialogueBroadcast(link);

            // The invite's notify id and tag are stored in the AppConstants fields defaultCount
            // and zeroString.
            if(link.contains("request_for_invite")) {
                AppConstants.defaultCount = notificationNumber;
                AppConstants.zeroString = tag;
            }

            // Non-invite notifications are saved; saveNotification still skips kundli and
            // chat-cancel links on its own.
            if (saveCallNotificationCount) {
                saveNotification();
            }
        }
    }//End

    /**
     * Asks the open screen to show the birth details dialog for kundli links.
     */
    public final void sendOpenBirthDialogueBroadcast(String link) {
        // Only kundli links send the broadcast; any failure is printed and ignored.
        try {
            if (link.contains("Kundli-for-astrologer")) {
                Intent intentOpenKundli = new Intent("OpenBirthDialogueIntent");
                LocalBroadcastManager.getInstance(VartaAstrologerApplication.instance)
                        .sendBroadcast(intentOpenKundli);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to show image in notification from firebase
     */
    public final void showImageNotification(final String title, final String imgUrl,
                   final String message, final String link) {
        // The fields are copied now because Volley calls the listeners later, after another
        // message may have overwritten them; the callbacks put these copies back before reading
        // the fields.
        final String savedBody = messageBody, savedTitle = messageTitle;
        final String savedNotificationId = notificationId, savedExtra = extraData, savedImageUrl = imageUrl;

        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Bitmap bmLargeIcon = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                int notificationNumber = AstroUtils.generateRandomId();// notify and notification ids
                Intent intent;
                // Unlike showNotification, there is no LiveActivity branch here, and both intents
                // carry the link as data.
                if (link.contains("https://play.google.com")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                } else {
                    intent = new Intent(OjasFirebaseMessagingService.this, LoginActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                }
                intent.setData(Uri.parse(link));
                PendingIntent pendingIntent = null;
                // pending intent flags depend on the android version
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(OjasFirebaseMessagingService.this,
                            notificationNumber, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(OjasFirebaseMessagingService.this,
                            notificationNumber, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(OjasFirebaseMessagingService.this,
                        (String) null /*Channel ID*/);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setLargeIcon(bmLargeIcon);
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setChannelId(NotificationConstants.CHANNEL_ID);
                notificationBuilder.setAutoCancel(true);
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(response);
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(message);
                notificationBuilder.setStyle(bigPictureStyle);
                final NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Set notification on top for OREO and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel =
                            new NotificationChannel(NotificationConstants.CHANNEL_ID, "horoscopenotification",
                                    NotificationManager.IMPORTANCE_HIGH);

                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                String newid = String.valueOf(System.currentTimeMillis());
                // The notify id is fixed at 2, but the time-based tag keeps each image
                // notification separate.
                notificationManager.notify(newid, 2, notificationBuilder.build());
                sendOpenBirthDialogueBroadcast(link);
                // Holding the service lock stops onMessageReceived from changing the fields
                // between the restore and the save.
                synchronized (OjasFirebaseMessagingService.this) {
                    restoreMessageFields(savedBody, savedTitle, link, savedNotificationId,
                            savedExtra, savedImageUrl);
                    saveNotification();
                }
            }
        };

        // Define errorListener
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // on error a text notification is shown instead
                synchronized (OjasFirebaseMessagingService.this) {
                    // The fields are restored before the text fallback, because showNotification
                    // may call saveNotification, which reads them.
                    restoreMessageFields(savedBody, savedTitle, link, savedNotificationId,
                            savedExtra, savedImageUrl);
                    showNotification(title, message, link);
                }
            }
        };

        // A max width and height of 0 decode the image at full size; the image request goes to one
        // listener on success and the other on error.
        ImageRequest imageRequest = new ImageRequest(
                imgUrl,
                listener,
                0,
                0,
                ImageView.ScaleType.CENTER_INSIDE,
                null,
                errorListener
        );

        ImageLoaderManager imageLoader = ImageLoaderManager.getInstance(this);
        // The request is only queued here, so this method returns before any notification is
        // posted.
        imageLoader.requestQueue.add(imageRequest);
    }

    /**
     * Puts back the fields of the message that the image notification belongs to.
     */
    private void restoreMessageFields(String body, String title, String link, String ntId,
                                      String extra, String img) {
        // The link parameter shadows the field, so this.link is needed to assign it.
        messageBody = body;
        messageTitle = title;
        this.link = link;
        notificationId = ntId;
        extraData = extra;
        imageUrl = img;
    }

    /**
     * Saves the notification in the database, raises the stored notification count
     * and broadcasts the new count.
     */
    public final void saveNotification() {
        // Without the application instance nothing is saved or counted.
        VartaAstrologerApplication application = VartaAstrologerApplication.instance;
        if (application == null) {
            return;
        }
        String link1 = link;
        boolean isCondition = false;
        // Kundli, invite and chat-cancel links are neither stored nor counted.
        if (link1 != null && (link1.contains("Kundli-for-astrologer") || link.contains("request_for_invite")
                || link.contains("chat_request_cancelled"))) {
            isCondition = true;
        }
        if (isCondition) {
            return;
        }
        addEntryInDb();
        // The count defaults to 0 when unset, so the first saved notification stores 1; the
        // broadcast tells open screens to reread it.
        int count = AstroUtils.getPreferenceInt(application, NotificationConstants.COUNT_KEY
                , 0);
        AstroUtils.putPreferenceInt(application, NotificationConstants.COUNT_KEY, count + 1);
        Intent intent1 = new Intent("UpdateNotificationCount");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent1);
    }

    /**
     * to save data in db.
     */
    private void addEntryInDb() {
        // Every value comes from the shared fields, so callers must restore them to the right
        // message first.
        String message = messageBody;
        String title = messageTitle;
        String link = this.link;
        String notId = notificationId;
        String extra = extraData;
        String imgUrl = imageUrl;
        String blogId = "";
        int notificationType = NotificationConstants.NOTIFICATION_TYPE;
        // The timestamp is stored as milliseconds in text form.
        String timestamp = System.currentTimeMillis() + "";

        DatabaseHelper database = new DatabaseHelper(VartaAstrologerApplication.instance);
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            ContentValues newValues = new ContentValues();
            newValues.put("message", message);
            newValues.put("title", title);
            newValues.put("link", link);
            newValues.put("ntId", notId);
            newValues.put("extra", extra);
            newValues.put("imgUrl", imgUrl);
            newValues.put("blogId", blogId);
            newValues.put("notificationType", notificationType);
            newValues.put("timestamp", timestamp);
            db.insert("NOTIFICATION", null, newValues);
        } finally {
            // The database is closed even if the insert throws.
            db.close();
        }
    }


    // this method will encode second segment string
    public final String encodeSecondSegment(String str) {
        // For example, "IVC##a b##c" splits into "IVC", "a b" and "c"; only the second part is
        // URL-encoded, giving "IVC##a+b##c".
        StringBuilder sb = new StringBuilder();
        try {
            String mainString = str;
            String[] strings = mainString.split("##");


            // A string without "##" throws here, and the catch leaves the builder empty, so the
            // method returns "".
            String sNeedToEncode = strings[1];
            // URLEncoder.encode without a charset uses the platform default encoding and turns
            // spaces into "+".
            String sEncoded = URLEncoder.encode(sNeedToEncode);

            for (int ii = 0; ii < strings.length; ii++) {
                if (ii == 0) {
                    sb = new StringBuilder(strings[ii]);
                } else if (ii == 1) {
                    sb.append("##");
                    sb.append(sEncoded);
                } else {
                    sb.append("##");
                    sb.append(strings[ii]);
                }
            }
        } catch (Exception ex) {

        }

        return sb.toString();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // The five topic flags are reset to "" when the token changes.
            AstroUtils.putPreferenceString(this, "TOPIC_ALL_NEED_TO_SEND_TO_GOOGLE_SERVER", "");
            AstroUtils.putPreferenceString(this, "LANGUAGE_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", "");
            AstroUtils.putPreferenceString(this, "VERSION_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", "");
            AstroUtils.putPreferenceString(this, "OTHER_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", "");
            AstroUtils.putPreferenceString(this, "EXTRA_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", "");

            // The token is saved before the service starts, because its onStartCommand reads it
            // back with getRegistrationId.
            AstroUtils.saveRegistrationId(getApplicationContext(), token);
            // register the token with the server
            Intent intent = new Intent(this, MyCloudRegistrationService.class);
            startService(intent);
        } catch (Exception ex) {
            ex.toString();
        }
    }
}
