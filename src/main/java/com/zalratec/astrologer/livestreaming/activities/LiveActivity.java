/*
 * Runs an astrologer's live broadcast. Once the RTC channel join succeeds, it asks the server to
 * mark the astrologer live (request 10) and then listens to the channel's Messages, RunningCallSid
 * and PrivateRunningCallSid nodes in Firebase. Each new call id goes into the static callId and
 * drives per-call listeners, an onDisconnect timestamp, a countdown and a connectivity receiver.
 * Server replies reach onResult by request code; a status of "100" sets one awaiting flag and
 * starts a background login, whose broadcast retries that request. Every way of ending the live
 * goes through forceStopLive, and finish() clears shared channel and call state in resetLiveState.
 */
package com.zalratec.astrologer.livestreaming.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.customcontrol.CircularNetworkImageView;
import com.zalratec.astrologer.livestreaming.service.LiveInfoService;
import com.zalratec.astrologer.livestreaming.widgets.VideoGridContainer;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;
import com.zalratec.astrologer.util.Loginservice;

import app.constants.AppConstants;
import app.dialog.CallAvailabilityDialog;
import app.dialog2.BirthDetailDialog;
import app.live.chat.AddDescriptionClickListener;
import app.live.chat.BirthPlaceClickListener;
import app.live.chat.CallEndedListener;
import app.live.chat.CallEndedTimerListener;
import app.live.chat.CallExtendClickListener;
import app.live.chat.ChatMessageAdapter;
import app.live.chat.ClearDescriptionClickListener;
import app.live.chat.DisconnectClickListener;
import app.live.chat.EmailLogsClickListener;
import app.live.chat.EndIntimationCancelListener;
import app.live.chat.EndIntimationConfirmListener;
import app.live.chat.LinkSelectionClickListener;
import app.live.chat.RecommendClickListener;
import app.live.chat.ResetCallStateTask;
import app.live.chat.SessionCountClickListener;
import app.live.chat.ShowDialogClickListener;
import app.live.chat.StartCallClickListener;
import app.live.chat.SwitchCameraListener;
import app.live.chat.ToggleLabelListener;
import app.live.chat.UnreadCountListener;
import app.live.chat.UserDetailsListener;
import app.live.config.VideoConfig;
import app.live.stats.LocalStatsEntry;
import app.live.stats.RemoteStatsEntry;
import app.live.stats.StatsEntry;
import app.util.AstroUtils;
import app.util.KeyboardDialog;
import app.network.ImageLoaderManager;
import app.network.ResponseListener;
import d.c.a.b.h.f.FontUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a ResponseListener it receives every server reply through onResult and every failure through
 * onError. The integer sent with each request is what onResult switches on: 10, 11, 12, 13 and 7
 * as literals, plus blockUserRequestCode and contactRequestCode. A new kind of request therefore
 * needs a code that none of these already use.
 */
public class LiveActivity extends RtcBaseActivity implements ResponseListener {

    /**
     * Id of the call currently attached, shared statically. listenForRunningCall and
     * listenForPrivateCall set it from Firebase, and getCallReference and the end-call paths build
     * on it. resetCallState sets it to "" and resetLiveState sets it to null. Both empty and null
     * mean no call, because callers test it with TextUtils.isEmpty.
     */
    public static String callId;
    /**
     * Compared case-insensitively with "video" before a remote video view is shown, and with
     * "privatecall" in startEndCountdown. A null value fails both checks, and resetCallState sets
     * it to "".
     */
    public static String callType;
    /**
     * Handles the "sendbroadcastliveopenkundli" local broadcast registered in onCreate. The
     * birth-detail URL arrives in the extra whose key is the literal "calltype=live", and its
     * query parameters fill the caller banner and kundaliUrl. The kundali row is made visible
     * before parsing, so it appears even when parsing throws.
     */
    public final BroadcastReceiver kundaliReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            liveUrl = intent.getStringExtra("calltype=live");
            kundaliLayout.setVisibility(View.VISIBLE);
            // Any exception while parsing is only printed, so the row stays visible with whatever
            // text and kundaliUrl it held before.
            try {
                Uri uri = Uri.parse(liveUrl);
                uri.getQueryParameterNames();
                // getQueryParameter returns null for a missing key, and the concatenations below
                // turn such a value into the text "null" instead of failing.
                String place = uri.getQueryParameter("placeval");
                String date = uri.getQueryParameter("dayval");
                String month = uri.getQueryParameter("monthval");
                String year = uri.getQueryParameter("yearval");
                String hour = uri.getQueryParameter("hrsval");
                String min = uri.getQueryParameter("minsval");
                String sec = uri.getQueryParameter("secval");
                String latDeg = uri.getQueryParameter("latdegree");
                String latMin = uri.getQueryParameter("latmin");
                String latns = uri.getQueryParameter("latns");
                String longDeg = uri.getQueryParameter("longdegree");
                String longMin = uri.getQueryParameter("longmin");
                String longew = uri.getQueryParameter("longew");
                String timezone = uri.getQueryParameter("timezone");
                String dst = uri.getQueryParameter("dst");
                String gender = uri.getQueryParameter("genderval");
                String personName = uri.getQueryParameter("personname");

                // Values are joined exactly as received, without padding or checks: hour 9, minute
                // 3 and second 0 give "9:3:0", and the date is joined the same way with slashes.
                String dateStr = date + "/" + month + "/" + year;
                String timeStr = hour + ":" + min + ":" + sec;
                String birthDetails = "Birth Details - " + dateStr + ", " + timeStr + ", " + place;
                callerDetailsText.setText(birthDetails);
                // Only personname and placeval are URI-encoded again. The other parameters are
                // inserted as getQueryParameter returned them, that is already decoded.
                kundaliUrl = "https://www.kundli.example/virtual/openkundali?gender=" + gender + "&name=" + Uri.encode(personName) +
                        "&place=" + Uri.encode(place) + "&day=" + date + "&month=" + month + "&year=" + year + "&hour=" + hour + "&minute=" + min + "&second=" + sec +
                        "&long-deg=" + longDeg + "&long-min=" + longMin + "&long-dir=" + longew + "&lat-deg=" + latDeg + "&lat-min=" + latMin + "&lat-dir=" + latns +
                        "&time-zone=" + timezone + "&dst=" + dst;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the "sendbroadcastliveforcestop" local broadcast. It hides the call timer, logs the
     * event locally and to the remote log endpoint, then ends the live with force-stop code 1.
     * That is the same code the stop-live dialog and the one-hour timer's finish send.
     */
    public final BroadcastReceiver forceStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            timerLayout.setVisibility(View.GONE);
            AstroUtils.appendLiveStreamingLog(LiveActivity.this, "mReceiverLiveForceStop called sendAstroStatusToLeaveLiveStream=> ");
            AstroUtils.sendLogMessage(LiveActivity.this, "https://liveapi.example/sdk/log-data", 81, "mReceiverLiveForceStop called sendAstroStatusToLeaveLiveStream=> ", channelName);
            forceStopLive(LiveActivity.this, 1);
        }
    };

    /**
     * Receives the result of the background login that startBackgroundLogin starts after a server
     * reply with status "100". The awaiting flags are checked in a fixed order: live start, then
     * astrologer exit, then user block. Only the first one set is cleared and retried per
     * broadcast. Each branch retries its request on "success" and shows the "(100)" error
     * otherwise.
     */
    public final BroadcastReceiver backgroundLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            AstroUtils.appendLiveStreamingLog(context, "onReceive() status=" + status);
            if (awaitingLiveStart) {
                AstroUtils.appendLiveStreamingLog(context, "onReceive() 1");
                awaitingLiveStart = false;
                // A failed login during live start finishes the activity, because the server never
                // marked the live as started. The other two branches only show the error and leave
                // the live running.
                if (status.equals("success")) {
                    sendGoLiveRequest();
                } else {
                    showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (100)");
                    finish();
                }
            } else if (awaitingAstroExit) {
                AstroUtils.appendLiveStreamingLog(context, "onReceive() 2");
                awaitingAstroExit = false;
                if (status.equals("success")) {
                    // The retry resends forceStopCode, which forceStopLive stored before the first
                    // end-live request. The second attempt therefore carries the same code, 0 or
                    // 1, and its reply again arrives as request 11.
                    AstroUtils.appendLiveStreamingLog(LiveActivity.this, "mReceiverBackgroundLoginService markAstroExit called forceStopLive=> " + forceStopCode);
                    AstroUtils.sendLogMessage(LiveActivity.this, "https://liveapi.example/sdk/log-data", 81, "mReceiverBackgroundLoginService markAstroExit called forceStopLive=> " + forceStopCode, channelName);
                    AstroUtils.sendForceStop(LiveActivity.this, AppConstants.endLiveUrl, 11, forceStopCode);
                } else {
                    showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (100)");
                }
            } else if (awaitingUserBlock) {
                AstroUtils.appendLiveStreamingLog(context, "onReceive() 3");
                awaitingUserBlock = false;
                if (status.equals("success")) {
                    // chatUserId still holds the user chosen in
                    // sendConsultationRequestToBlockUser, so the retry blocks the same user. The
                    // remaining arguments are fixed values rather than those of the first attempt.
                    AstroUtils.sendConsultationRequest(LiveActivity.this, AppConstants.blockUserUrl, blockUserRequestCode, chatUserId, "10", "", "");
                } else {
                    showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (100)");
                }
            }
            // The receiver is unregistered after every broadcast it handles, whatever the outcome.
            // Any later "100" reply must go through startBackgroundLogin again to register it
            // before the login service runs.
            if (LiveActivity.this.backgroundLoginReceiver != null) {
                LocalBroadcastManager.getInstance(LiveActivity.this).unregisterReceiver(LiveActivity.this.backgroundLoginReceiver);
            }
        }
    };
    /**
     * Grid of SurfaceViews keyed by uid. Uid 0 is the local camera view added in onCreate, and a
     * remote uid is added only for video calls. It is also passed as the anchor view to
     * showSnackbar, which ignores it.
     */
    public VideoGridContainer videoGrid;
    /**
     * Chosen in onCreate from VideoConfig.VIDEO_DIMENSIONS using the saved settings index.
     * onLocalVideoStatsReport reports these configured values as width and height, not measured
     * ones.
     */
    public VideoEncoderConfiguration.VideoDimensions videoDimensions;
    public TextView callerDetailsText;
    public ImageLoader imageLoader;
    public Button openKundaliButton;
    public Button getKundaliButton;
    public LinearLayout kundaliLayout;
    public LinearLayout followerLayout;
    public TextView followCountText;
    /**
     * Last count returned by the follower request (12) and written into the saved instance state.
     * Chat follow events change only the on-screen text and the stored preference, not this field.
     * It stays null until request 12 succeeds.
     */
    public String followerCount;
    public TextView connectedUsersText;
    /**
     * Remote uids currently in the RTC channel; only the map's size is displayed and the "join"
     * value is never read. onUserJoinedEvent writes to it before hopping to the UI thread, while
     * onUserOfflineEvent removes entries on the UI thread. Writes can therefore come from two
     * threads.
     */
    public ConcurrentHashMap<Integer, String> connectedUsers;
    public LinearLayout bannerLayout;
    public TextView pinMessageText;
    public TextView pinnedButton;
    public SwitchCompat availabilitySwitch;
    public TextView availabilityText;
    public TextView pinnedFromText;
    public TextView pinnedMessageText;
    public ImageView muteVideoButton;
    public ImageView muteAudioButton;
    public ImageView speakerButton;
    public Button stopLiveButton;
    /**
     * Current birth-detail dialog. showKundaliDetails replaces it, and entering picture-in-picture
     * dismisses it.
     */
    public BirthDetailDialog kundaliFragment;
    public CallAvailabilityDialog detailsFragment;
    public LinearLayout timerLayout;
    public TextView timerText, callingUserNameText;
    /**
     * Countdown of the current call, started by startEndCountdown, which cancels any previous one
     * first. resetCallState and onDestroy also cancel it.
     */
    public CountDownTimer callTimer;
    /**
     * One-hour timer for the whole live, started after the server confirms the live. It warns five
     * minutes before the end and force-stops the live when it finishes.
     */
    public CountDownTimer endIntimationTimer;
    public ImageView disconnectButton, blockButton, callAnimationImage;
    public RecyclerView recyclerView;
    public String callerName;
    /**
     * User targeted by the last block request; it starts as "0". The block reply removes this
     * user's messages, the background-login retry blocks the same user again, and pinned messages
     * are sent with this id.
     */
    public String chatUserId = "0";
    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference runningCallRef;
    public DatabaseReference privateCallRef;
    /**
     * Kept together with their references so onDestroy can detach exactly the listeners that
     * listenForRunningCall and listenForPrivateCall attached.
     */
    private ValueEventListener runningCallListener, privateCallListener;
    public DatabaseReference messagesRef;
    public ChildEventListener messageListener;
    /**
     * Backing list of chatAdapter, shared by reference. listenForChatMessages keeps it at no more
     * than 60 entries and the block reply removes entries; each change is followed by
     * notifyDataSetChanged.
     */
    public ArrayList<ChatMessageModel> chatMessages;
    public RelativeLayout upperLayout;
    public ImageView switchCameraButton;
    public ChatMessageAdapter chatAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * True while in picture-in-picture. The end-of-live warning uses it to choose between an
     * in-app dialog and a system notification.
     */
    public boolean inPip;
    /**
     * False while the poor-network sheet is open and for 10 seconds after it is dismissed, so
     * repeated quality callbacks cannot reopen it straight away.
     */
    public boolean canShowNetworkDialog = true;
    /**
     * onUserLeaveHint clears it and onResume sets it back. onPause enters picture-in-picture only
     * while it is true. Android delivers onUserLeaveHint before onPause when the user leaves by
     * choice, so leaving with the home button does not enter picture-in-picture from onPause.
     */
    public boolean shouldEnterPipOnPause = true;
    public Dialog endDialog, stopLiveDialog;
    public int textSize = 14;
    public TextView fontDividerText;
    public LinearLayout plusFontLayout, minusFontLayout;
    /**
     * Registered once a call id arrives and unregistered in onDestroy. networkDisconnected holds
     * the last state it saw, so it reacts only to changes. reconnectHandler with reconnectRunnable
     * is the 60-second task scheduled when the connection drops.
     */
    public NetworkChangeReceiver networkReceiver;
    public boolean networkDisconnected;
    public Handler reconnectHandler;
    public Runnable reconnectRunnable;
    /**
     * endConsultationCallType and endConsultationType are modes of showEndConsultationDialog: end
     * the current call, or stop the live. blockUserRequestCode and contactRequestCode are request
     * codes that onResult compares alongside the literal codes 7 and 10 to 13. These values must
     * stay distinct from those literals, or two replies would share one branch.
     */
    public int endConsultationCallType = 1, endConsultationType = 2, blockUserRequestCode = 3,
            contactRequestCode = 4;
    /**
     * Set just before startBackgroundLogin when a server reply has status "100".
     * backgroundLoginReceiver clears the first one that is set and retries the matching request.
     */
    public boolean awaitingLiveStart = false;
    public boolean awaitingAstroExit = false;
    public boolean awaitingUserBlock = false;
    /**
     * Mirror the mute buttons' activated state (activated means the stream is on) and are written
     * to the saved instance state.
     */
    public boolean audioMuted = false;
    public boolean videoMuted = false;
    /**
     * Code of the last end-live request, stored by forceStopLive so the background-login retry can
     * resend it.
     */
    public int forceStopCode;
    /**
     * Counters kept across calls to isMessageAllowed, so a second suspicious message in a row is
     * rejected even when each message alone would pass. Each counter resets when a message lacks
     * the trait it counts.
     */
    public int digitOnlyCount = 0, longTextCount = 0;
    public String kundaliUrl;
    /**
     * enteredText and enteredLink hold the last link or recommendation from onActivityResult.
     * pinnedDescription holds the last plain description; it is set to null whenever a link
     * replaces it, and the pin dialog is prefilled with it when it is not null.
     */
    public String enteredLink, enteredText, pinnedDescription;
    public String liveUrl;
    public BottomSheetDialog networkStatusDialog;
    public KeyboardDialog pinDialog;
    /**
     * Uid of the remote user whose first video frame was decoded; 0 means none. resetCallState
     * removes that uid's view and sets this back to 0.
     */
    public int videoCallUid;
    /**
     * Single dialog reused by showProgressDialog and closed by dismissProgress.
     */
    public ProgressDialog progressDialog;

    /**
     * Adds the remote view for videoCallUid, but only when a remote uid is known and the call type
     * is "video" in any letter case. For other call types the uid stays stored without a view. It
     * runs 500 ms after the first remote frame is decoded.
     */
    public static void showRemoteVideoIfVideoCall(LiveActivity activity) {
        if (activity.videoCallUid != 0) {
            AstroUtils.appendLiveStreamingLog(activity, "handleVideoCall callType->" + callType);
            if (callType != null && callType.equalsIgnoreCase("video")) {
                int uid = activity.videoCallUid;
                SurfaceView surface = activity.createVideoView(uid, false);
                activity.videoGrid.addVideoView(uid, surface, false);
            }
        }
    }

    public static void updateFollowCount(LiveActivity activity, String type) {
        try {
            String followCount = "";
            // "F" adds one and "U" removes one from the number currently shown. For any other type
            // nothing is shown or saved. Non-numeric text throws, and the exception is
            // swallowed.
            if (type.equalsIgnoreCase("F")) {
                followCount = String.valueOf(Long.parseLong(activity.followCountText.getText().toString()) + 1);
            } else if (type.equalsIgnoreCase("U")) {
                followCount = String.valueOf(Long.parseLong(activity.followCountText.getText().toString()) - 1);
            } else {
                return;
            }
            // For example, a shown count of "12" with type "F" becomes "13". The new text is
            // stored through AstroUtils.saveFollowCount, which onCreate and onRestoreInstanceState
            // read back; the followerCount field keeps its old value.
            activity.setFollowCountText(followCount);
            AstroUtils.saveFollowCount(activity, followCount);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the floating banner only for messages of type "G" in any letter case. The sender goes
     * into pinnedFromText and the text after the last space into pinnedMessageText. Any exception,
     * such as one from a null text, is swallowed and no banner appears.
     */
    public static void handlePinnedChatMessage(LiveActivity activity, ChatMessageModel chatMessageModel) {
        try {
            String type = chatMessageModel.getType();
            if (type == null) {
                type = "";
            }
            if (type.equalsIgnoreCase("G")) {
                activity.pinnedFromText.setText(chatMessageModel.getFrom());
                String msgText = chatMessageModel.getText();
                // lastIndexOf returns -1 when there is no space, so substring(0) keeps the whole
                // text; "sent a Rose" shows "Rose".
                activity.pinnedMessageText.setText(msgText.substring(msgText.lastIndexOf(" ") + 1));
                activity.showBannerAnimation();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Attaches a UserDetailsListener to the current call node. When channelName or callId is
     * empty, getCallReference returns null, the resulting exception is swallowed and no listener
     * is added. Each new call id adds one more listener.
     */
    public static void listenUserDetails(LiveActivity activity) {
        try {
            VartaAstrologerApplication.debugLog = VartaAstrologerApplication.debugLog + " UserDetails()" + callId + " ##";
            DatabaseReference dbRef = activity.getCallReference();
            UserDetailsListener userDetailsListener = new UserDetailsListener(activity, dbRef);
            dbRef.addValueEventListener(userDetailsListener);
        } catch (Exception e) {

        }
    }

    /**
     * Watches the EndCall child of a public call, the same node endCallInFirebase sets to true.
     * The path is built from the static callId at the moment of this call, so the listener stays
     * tied to that call after callId changes. Without a channel name nothing is attached.
     */
    public static void listenForEndCall(LiveActivity activity) {
        try {
            if (!TextUtils.isEmpty(activity.channelName)) {
                String path =
                        "AstrologersLiveStreaming/" + activity.channelName + "/Calls/" + callId + "/EndCall";
                DatabaseReference dbRef = activity.firebaseDatabase.getReference(path);
                CallEndedListener callEndedListener = new CallEndedListener(activity, dbRef);
                dbRef.addValueEventListener(callEndedListener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registers a write of the server timestamp to AstrologerDisconnectTime, which the Firebase
     * server performs if this client's connection to the database drops. With no current call,
     * getCallReference is null and nothing is registered. NetworkChangeReceiver calls this again
     * after connectivity returns.
     */
    public static void setDisconnectTime(LiveActivity activity) {
        try {
            DatabaseReference dbRef = activity.getCallReference();
            if (dbRef != null) {
                dbRef.child("AstrologerDisconnectTime").onDisconnect().setValue(ServerValue.TIMESTAMP);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same path as listenForEndCall, but for private calls the EndCall node is handled by
     * CallEndedTimerListener.
     */
    public static void listenForPrivateEndCall(LiveActivity activity) {
        try {
            if (!TextUtils.isEmpty(activity.channelName)) {
                String path =
                        "AstrologersLiveStreaming/" + activity.channelName + "/Calls/" + callId + "/EndCall";
                DatabaseReference dbRef = activity.firebaseDatabase.getReference(path);
                CallEndedTimerListener callEndedListener = new CallEndedTimerListener(activity, dbRef);
                dbRef.addValueEventListener(callEndedListener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the pending disconnect write for the current call. It finds the call through the
     * static callId, so it must run before callId is cleared; otherwise the reference is null and
     * the write stays armed.
     */
    public static void cancelDisconnectTime(LiveActivity activity) {
        try {
            DatabaseReference dbRef = activity.getCallReference();
            if (dbRef != null) {
                dbRef.child("AstrologerDisconnectTime").onDisconnect().cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detaches the finished call from the screen. It clears the static call id and type, removes
     * and forgets the remote video view, hides the timer and kundali rows and cancels the
     * countdown. Callers that report the end of the call to Firebase or the server must do so
     * first, because those calls read callId.
     */
    public static void resetCallState(LiveActivity activity) {
        try {
            callId = "";
            callType = "";
            int uid = activity.videoCallUid;
            if (uid != 0) {
                activity.clearVideoCanvas(uid, false);
                activity.videoGrid.removeVideoView(uid, false);
                activity.videoCallUid = 0;
            }
            activity.timerLayout.setVisibility(View.GONE);
            activity.kundaliLayout.setVisibility(View.GONE);
            if (activity.callTimer != null) {
                activity.callTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Ends the whole live by sending the end-live request (11) with the given code. Code 0 comes
     * from the end-consultation dialog; code 1 comes from the stop dialog, the force-stop
     * broadcast and the one-hour timer. The code is stored first so a "100" reply can be retried
     * with it. Without network only a toast appears and the live continues.
     */
    public static void forceStopLive(LiveActivity activity, int forceStop) {
        AstroUtils.appendLiveStreamingLog(activity, "sendAstroStatusToLeaveLiveStream forceStop=> " + forceStop);
        AstroUtils.sendLogMessage(activity, "https://liveapi.example/sdk/log-data", 81, "sendAstroStatusToLeaveLiveStream forceStop=> " + forceStop, activity.channelName);
        if (AstroUtils.isNetworkAvailable(activity)) {
            // No progress dialog is shown once the activity is finishing, because showing a dialog
            // on a finishing activity can fail.
            if (!activity.isFinishing()) {
                activity.showProgressDialog();
            }
            activity.forceStopCode = forceStop;
            AstroUtils.sendForceStop(activity, AppConstants.endLiveUrl, 11, forceStop);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the current call ended through three separate writes: EndCall set to true, the server
     * EndTime, and the EndCallStatus reason, which is "Astrologer-Ended" or "Astrologer-Blocked"
     * here. Listeners on EndCall react to the first write. Nothing is written when there is no
     * current call.
     */
    public static void endCallInFirebase(LiveActivity activity, String endCallReason) {
        try {
            DatabaseReference dbRef = activity.getCallReference();
            if (dbRef != null) {
                dbRef.child("EndCall").setValue(true);
                dbRef.child("EndTime").setValue(ServerValue.TIMESTAMP);
                dbRef.child("EndCallStatus").setValue(endCallReason);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts LiveInfoService with the channel name as an extra. From API 26 it goes through
     * startForegroundService, which Android 8 and later require for a service that keeps running
     * while the app is in the background. The end-live success branch stops it again.
     */
    public final void startLiveInfoService() {
        try {
            Intent serviceIntent = new Intent(this, LiveInfoService.class);
            serviceIntent.putExtra("channelName", channelName);
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(this, serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * For any quality above 4 the first clause is true, so the whole test reduces to quality > 4.
     * A value of 5 opens the poor-network sheet, while any value of 4 or less dismisses an
     * existing sheet. Dismissing also starts the sheet's 10-second suppression through its dismiss
     * listener.
     */
    public final void updateNetworkStatus(int quality) {
        if (!(quality > 0 && quality < 3) && quality > 4) {
            showPoorNetworkDialog();
            return;
        }
        if (networkStatusDialog == null) {
            return;
        }
        networkStatusDialog.dismiss();
        AstroUtils.appendDebugLog("VideoCallActivity hidePoorNetworkView() ");
    }

    /**
     * Only the receive-side quality reaches the sheet, on the UI thread. When stats collection is
     * on and the uid has an entry, both qualities are also stored as text in that entry.
     */
    @Override
    public void onNetworkQualityEvent(int uid, int txQuality, int rxQuality) {
        runOnUiThread(() -> {
            updateNetworkStatus(rxQuality);
        });
        if (!getCallManager().isEnabled()) {
            return;
        }
        StatsEntry entry = getCallManager().getStatsData(uid);
        if (entry == null) {
            return;
        }
        entry.sendQuality = getCallManager().qualityToString(txQuality);
        entry.recvQuality = getCallManager().qualityToString(rxQuality);
    }

    /**
     * Handles engine errors on the main looper after a 500 ms delay. Every code except 1017 and
     * 1003 shows a toast with its number; 1003 instead reports the video as off through
     * setVideoMuted, and 1017 produces nothing.
     */
    @Override
    public void onErrorEvent(int errorCode) {
        try {
            AstroUtils.appendLiveStreamingLog(this, "LiveActivity onError()1 = " + errorCode);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AstroUtils.appendLiveStreamingLog(LiveActivity.this, "LiveActivity onError()2 = " + errorCode);
                    if (errorCode != 1017 && errorCode != 1003) {
                        Toast.makeText(liveActivity, " Error Code=" + errorCode, Toast.LENGTH_LONG).show();
                    }
                    if (errorCode == 1003) {
                        setVideoMuted("VideoOff");
                    }
                }
            }, 500);
        } catch (Exception e) {
            AstroUtils.appendLiveStreamingLog(this, "LiveActivity Exception = " + e);
        }
    }

    @Override
    public void onRemoteStateChange(int quality) {
        runOnUiThread(() -> {
            updateNetworkStatus(quality);
        });
    }

    @Override
    public void onRtcStatsReport(IRtcEngineEventHandler.RtcStats stats) {

        // The call-wide statistics go into the local entry, stored under uid 0 like the local
        // video view. This report checks only that the entry exists, not whether stats collection
        // is enabled.
        LocalStatsEntry localStats = (LocalStatsEntry) getCallManager().getStatsData(0);
        if (localStats == null) {
            return;
        }

        localStats.lastMileDelay = stats.lastmileDelay;
        localStats.videoSendBitrate = stats.txVideoKBitRate;
        localStats.videoRecvBitrate = stats.rxVideoKBitRate;
        localStats.audioSendBitrate = stats.txAudioKBitRate;
        localStats.audioRecvBitrate = stats.rxAudioKBitRate;
        localStats.cpuTotalUsage = stats.cpuTotalUsage;
        localStats.cpuAppUsage = stats.cpuAppUsage;
        localStats.sendLossRate = stats.txPacketLossRate;
        localStats.recvLossRate = stats.rxPacketLossRate;
    }

    @Override
    public void onLocalVideoStatsReport(IRtcEngineEventHandler.LocalVideoStats stats) {
        if (!getCallManager().isEnabled()) {
            return;
        }

        LocalStatsEntry localStats = (LocalStatsEntry) getCallManager().getStatsData(0);
        if (localStats == null) {
            return;
        }

        // Width and height come from the configured encoder dimensions; only the frame rate comes
        // from the report.
        localStats.width = videoDimensions.width;
        localStats.height = videoDimensions.height;
        localStats.frameRate = stats.sentFrameRate;
    }

    @Override
    public void onRemoteVideoStatsReport(IRtcEngineEventHandler.RemoteVideoStats stats) {
        if (!getCallManager().isEnabled()) {
            return;
        }

        // Entries are looked up by remote uid and cast to RemoteStatsEntry; a uid without an entry
        // is skipped.
        RemoteStatsEntry remoteStats = (RemoteStatsEntry) getCallManager().getStatsData(stats.uid);
        if (remoteStats == null) {
            return;
        }

        remoteStats.width = stats.width;
        remoteStats.height = stats.height;
        remoteStats.frameRate = stats.rendererOutputFrameRate;
        remoteStats.videoDelay = stats.delay;
    }

    @Override
    public void onRemoteAudioStatsReport(IRtcEngineEventHandler.RemoteAudioStats stats) {
        // The log line is written on every audio report, before the enabled check, even while
        // collection is off.
        AstroUtils.appendLiveStreamingLog(this, "onRemoteAudioStats !statsManager().isEnabled()->" + (!getCallManager().isEnabled()));
        if (!getCallManager().isEnabled()) {
            return;
        }

        RemoteStatsEntry remoteStats = (RemoteStatsEntry) getCallManager().getStatsData(stats.uid);
        if (remoteStats == null) {
            return;
        }

        remoteStats.audioNetDelay = stats.networkTransportDelay;
        remoteStats.audioJitterDelay = stats.jitterBufferDelay;
        remoteStats.audioLossRate = stats.audioLossRate;
        remoteStats.audioQuality = getCallManager().qualityToString(stats.quality);
    }

    @Override
    public void dismissProgress() {
        // Does nothing when no dialog exists or it is already hidden; an exception while
        // dismissing is only printed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers backgroundLoginReceiver before starting Loginservice, so the result broadcast has
     * a receiver when it arrives. When the astrologer is not logged in the service is not started.
     * In that case the awaiting flag set by the caller stays set, and the progress dialog that
     * onResult left open stays until a broadcast arrives.
     */
    public final void startBackgroundLogin() {
        LocalBroadcastManager.getInstance(this).registerReceiver(backgroundLoginReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));
        try {
            if (AstroUtils.isLoggedIn(this)) {
                startService(new Intent(this, Loginservice.class));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * From API 26 the back button always shrinks the live into picture-in-picture instead of
     * ending it. On older versions it asks to end the live while one is running (stop button
     * visible) and otherwise just finishes.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPipMode();
        } else {
            if (stopLiveButton.getVisibility() == View.VISIBLE) {
                showEndConsultationDialog(endConsultationType);
            } else {
                finish();
            }
        }
    }

    /**
     * Returns the reference AstrologersLiveStreaming/<channel>/Calls/<callId>. It returns null
     * when either part is empty or the database instance is missing, so every caller must handle
     * null.
     */
    public final DatabaseReference getCallReference() {
        try {
            if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(callId)) {
                String path = "AstrologersLiveStreaming/" + channelName + "/Calls/" + callId;
                return firebaseDatabase.getReference(path);
            }
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);

        // Clears the live-streaming log preference at each creation, so the log covers only this
        // session.
        AstroUtils.putPreferenceString(this, "LiveStreamingMsgLog", "");
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onCreate() = " + channelName);
        // Stores this instance in the base-class field that onErrorEvent, the chat listener and
        // onPictureInPictureModeChanged use.
        liveActivity = this;

        // An instance launched with openFromNotif closes at once. This finish() also runs
        // resetLiveState, which clears the shared channel and call ids. onNewIntent handles the
        // same extra on an existing instance by fetching the kundli.
        if (getIntent().getBooleanExtra("openFromNotif", false)) {
            finish();
            return;
        }
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timerText = findViewById(R.id.tvTimeDown);
        pinMessageText = findViewById(R.id.text_pin_message);
        pinnedButton = findViewById(R.id.astro_pinned_button);
        connectedUsersText = findViewById(R.id.tvConnectedUsers);
        callingUserNameText = findViewById(R.id.callingUserName);
        timerLayout = findViewById(R.id.llTimerAndName);
        // The timer row, availability label and kundali row start hidden. The label appears when
        // the server confirms the live, and the other two appear during a call.
        timerLayout.setVisibility(View.GONE);
        plusFontLayout = findViewById(R.id.ll_plus_font);
        fontDividerText = findViewById(R.id.font_divider);
        minusFontLayout = findViewById(R.id.ll_minus_font);
        disconnectButton = findViewById(R.id.userCallDisconnect);
        blockButton = findViewById(R.id.userBlock);
        this.callAnimationImage = findViewById(R.id.userCallAnimation);
        recyclerView = findViewById(R.id.recyclerViewLiveStream);
        availabilitySwitch = findViewById(R.id.switch_avl_for_call);
        availabilityText = findViewById(R.id.txt_astrologer_available);
        availabilityText.setVisibility(View.GONE);
        openKundaliButton = findViewById(R.id.btnOpenKundali);
        getKundaliButton = findViewById(R.id.btnGetKundali);
        callerDetailsText = findViewById(R.id.callerBirthDetails);
        kundaliLayout = findViewById(R.id.llLiveOpenKundli);
        kundaliLayout.setVisibility(View.GONE);
        followCountText = findViewById(R.id.followCount);
        followerLayout = findViewById(R.id.follower_lay_parent);
        bannerLayout = findViewById(R.id.bgMsgLL);
        pinnedFromText = findViewById(R.id.fromTV);
        pinnedMessageText = findViewById(R.id.messageTV);
        stopLiveButton = findViewById(R.id.btnStopLive);
        upperLayout = findViewById(R.id.upperViewRL);
        switchCameraButton = findViewById(R.id.btnLiveSwitchCamera);

        // The typeface is stored in a static field, so any other reader of FontUtils.typeface sees
        // the font loaded here.
        FontUtils.typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBold.ttf");
        pinnedFromText.setTypeface(FontUtils.typeface);

        imageLoader = ImageLoaderManager.getInstance(this).imageLoader;
        CircularNetworkImageView astroImg = findViewById(R.id.live_name_board_icon);
        TextView astroNameText = findViewById(R.id.live_astrologer_name);
        String astroName = AstroUtils.getProfileName(this);
        String astroImgUrl = AstroUtils.getProfileUrl(this);

        if (!TextUtils.isEmpty(astroName)) {
            astroNameText.setText(astroName);
        }

        if (!TextUtils.isEmpty(astroImgUrl)) {
            astroImg.setImageUrl(astroImgUrl, imageLoader);
        }

        // Shows the follower count saved by an earlier session until request 12 returns a fresh
        // one. An empty saved value leaves the follower row as the layout defines it.
        setFollowCountText(AstroUtils.getFollowCount(this));

        muteVideoButton = findViewById(R.id.live_btn_mute_video);
        // For the mute buttons, activated means the stream is on, and both start on. onResume
        // later applies these states to the engine.
        muteVideoButton.setActivated(true);
        muteAudioButton = findViewById(R.id.live_btn_mute_audio);
        muteAudioButton.setActivated(true);
        speakerButton = findViewById(R.id.liveBtnEnableSpeaker);
        // The speaker button uses the opposite convention: speakerphone is switched on here while
        // the button starts not activated. onSpeakerClicked keeps activated meaning speaker off.
        getRtcEngine().setEnableSpeakerphone(true);
        speakerButton.setActivated(false);
        ImageView beautyButton = findViewById(R.id.live_btn_beautification);
        // Beauty effects start enabled, matching the activated beauty button; onBeautyClicked
        // toggles both together.
        beautyButton.setActivated(true);
        getRtcEngine().setBeautyEffectOptions(beautyButton.isActivated(), new BeautyOptions());
        videoGrid = findViewById(R.id.live_video_grid_layout);
        // The grid receives the stats manager, the same object the stats callbacks fill.
        videoGrid.setStatsManager(getCallManager());
        getRtcEngine().setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
        getRtcEngine().setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);

        // Local preview under uid 0, the key that the local stats entry and onSwitchRoleClicked
        // also use.
        SurfaceView surface = createVideoView(0, true);
        videoGrid.addVideoView(0, surface, true);

        disconnectButton.setOnClickListener(new DisconnectClickListener(this));
        blockButton.setOnClickListener(new CallExtendClickListener(this));
        ImageView emailLogs = findViewById(R.id.helpIV);
        emailLogs.setOnClickListener(new EmailLogsClickListener(this, emailLogs));
        openKundaliButton.setOnClickListener(new BirthPlaceClickListener(this));
        getKundaliButton.setOnClickListener(new StartCallClickListener(this));
        plusFontLayout.setOnClickListener(new SessionCountClickListener(this));
        minusFontLayout.setOnClickListener(new UnreadCountListener(this));
        availabilityText.setOnClickListener(new ShowDialogClickListener(this));
        switchCameraButton.setOnClickListener(new SwitchCameraListener(this));

        // Must exist before any RTC user callback, because onUserJoinedEvent writes to it
        // directly.
        connectedUsers = new ConcurrentHashMap<>();
        VideoEncoderConfiguration.VideoDimensions[] dimensionMap = VideoConfig.VIDEO_DIMENSIONS;
        getDataStore();
        // The index from the app's video settings must be within VideoConfig.VIDEO_DIMENSIONS.
        videoDimensions = dimensionMap[VartaAstrologerApplication.videoSettings.videoDimenIndex];

        // Glide plays the call animation drawable into its image view.
        Glide.with(this).load(R.drawable.call_amin).into(callAnimationImage);

        try {
            // If getting the instance throws, firebaseDatabase stays null. Every later listener
            // setup then fails inside its own try block without attaching anything.
            firebaseDatabase = FirebaseDatabase.getInstance();
            AstroUtils.appendLiveStreamingLog(this, "oncreate mFirebaseInstance ------" + firebaseDatabase);
        } catch (Exception e) {
            AstroUtils.appendLiveStreamingLog(this, "oncreate firebase Exception ------" + e);
        }

        // Created here but registered only when a call id arrives in listenForRunningCall or
        // listenForPrivateCall.
        networkReceiver = new NetworkChangeReceiver();
        chatMessages = new ArrayList<>();
        // The adapter receives textSize only here, at construction.
        chatAdapter = new ChatMessageAdapter(this, chatMessages, textSize);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);
        availabilitySwitch.setOnCheckedChangeListener(new ToggleLabelListener(this));
        // Both receivers stay registered until onDestroy. The early finish above returns before
        // reaching this point, and onDestroy's LocalBroadcastManager unregister calls then simply
        // find nothing to remove.
        LocalBroadcastManager.getInstance(this).registerReceiver(kundaliReceiver,
                new IntentFilter("sendbroadcastliveopenkundli"));
        LocalBroadcastManager.getInstance(this).registerReceiver(forceStopReceiver,
                new IntentFilter("sendbroadcastliveforcestop"));

    }

    /**
     * Both ways of finishing clear the shared live state after the activity has been told to
     * finish.
     */
    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
        resetLiveState();
    }

    @Override
    public void finish() {
        super.finish();
        resetLiveState();
    }

    /**
     * Runs after every finish() and finishAndRemoveTask(), including the immediate finish of a
     * notification launch. It therefore also runs when no live was ever started.
     */
    public final void resetLiveState() {
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity finish() = " + channelName);
        cancelLiveEndNotification();
        // Clears the channel names that listeners and paths are built from, the running call and
        // the live's token, so a later session cannot reuse them.
        channelName = "";
        channelId = "";
        callId = null;
        VartaAstrologerApplication.liveChannelId = "";
        VartaAstrologerApplication.agoraToken = null;
        getCallManager().clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onStart() = " + channelName);
    }

    @Override
    public void onStop() {
        super.onStop();
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onStop() = " + channelName);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onRestart() = " + channelName);
    }

    /**
     * Android calls this when the user leaves by choice, for example with the home button, right
     * before onPause. Clearing the flag keeps onPause from entering picture-in-picture in that
     * case.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        shouldEnterPipOnPause = false;
    }

    /**
     * Creates the dialog once and reuses it. Back and outside touches cannot close it, so it stays
     * until dismissProgress runs after the matching reply.
     */
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.msg_please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms picture-in-picture on pause after onUserLeaveHint cleared it.
        shouldEnterPipOnPause = true;
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onResume() = " + channelName);
        // On every resume, applies the state shown by each mute button to the engine, both the
        // stream mute and local capture. It also reports the state through setAudioState and
        // setVideoMuted so buttons, engine and flags agree. onRestoreInstanceState runs before
        // this and has already set the buttons from saved state.
        try {
            if (muteAudioButton.isActivated()) {
                getRtcEngine().muteLocalAudioStream(false);
                getRtcEngine().enableLocalAudio(true);
                muteAudioButton.setActivated(true);
                setAudioState("AudioOn");
                audioMuted = false;
                AstroUtils.appendLiveStreamingLog(this, "LiveActivity setOldAudioState() muteLocalAudioStream(false)");
            } else {
                getRtcEngine().muteLocalAudioStream(true);
                getRtcEngine().enableLocalAudio(false);
                muteAudioButton.setActivated(false);
                setAudioState("AudioOff");
                audioMuted = true;
                AstroUtils.appendLiveStreamingLog(this, "LiveActivity setOldAudioState() muteLocalAudioStream(true)");
            }
        } catch (Exception e) {

        }
        try {
            if (muteVideoButton.isActivated()) {
                getRtcEngine().muteLocalVideoStream(false);
                getRtcEngine().enableLocalVideo(true);
                muteVideoButton.setActivated(true);
                setVideoMuted("VideoOn");
                videoMuted = false;
            } else {
                getRtcEngine().muteLocalVideoStream(true);
                getRtcEngine().enableLocalVideo(false);
                muteVideoButton.setActivated(false);
                setVideoMuted("VideoOff");
                videoMuted = true;
            }
        } catch (Exception e) {

        }

        // The recording volume is set to 400 on every resume, after the mute handling, whether
        // audio is muted or not.
        getRtcEngine().adjustRecordingSignalVolume(400);
    }

    @Override
    public void onPause() {
        super.onPause();
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onPause() = " + channelName);
        // Picture-in-picture needs API 26, and it is skipped when the pause follows
        // onUserLeaveHint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shouldEnterPipOnPause) {
            enterPipMode();
        }
    }

    @Override
    public void onDestroy() {
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onDestroy() = " + channelName);
        // Cancels the one-hour timer first, so it cannot fire forceStopLive while the activity is
        // being torn down; it is cancelled again at the end.
        cancelEndIntimationTimer();
        if (messagesRef != null && messageListener != null) {
            messagesRef.removeEventListener(messageListener);
        }

        if (callTimer != null) {
            callTimer.cancel();
        }

        if (kundaliReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(kundaliReceiver);
        }

        if (forceStopReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceStopReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundLoginReceiver);
        // The network receiver is registered only after a call id arrives. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, hence the try block.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
        // Detaches the channel-level call-id listeners so no new call id reaches a destroyed
        // activity.
        if (runningCallRef != null && runningCallListener != null) {
            runningCallRef.removeEventListener(runningCallListener);
        }
        if (privateCallRef != null && privateCallListener != null) {
            privateCallRef.removeEventListener(privateCallListener);
        }
        cancelEndIntimationTimer();
        super.onDestroy();
    }

    /**
     * Keys of the saved instance state, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private static final String LOCAL_AUDIO_MUTE = "audio_mute";
    private static final String LOCAL_VIDEO_MUTE = "video_mute";
    private static final String FOLLOWER_COUNT = "followers_count";
    private static final String ADDED_DESCRIPTION = "added_desc";
    private static final String ENTERED_LINK = "entered_link";
    private static final String ENTERED_TEXT = "entered_text";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Null text fields are saved as "", which the isEmpty checks in onRestoreInstanceState
            // treat as absent. The fields of this object also stay "" afterwards, so the pin
            // dialog later prefills an empty description rather than none.
            if (pinnedDescription == null) {
                pinnedDescription = "";
            }
            if (enteredLink == null) {
                enteredLink = "";
            }
            if (enteredText == null) {
                enteredText = "";
            }

            outState.putString(ADDED_DESCRIPTION, pinnedDescription);
            outState.putString(ENTERED_LINK, enteredLink);
            outState.putString(ENTERED_TEXT, enteredText);
            outState.putBoolean(LOCAL_AUDIO_MUTE, audioMuted);
            outState.putBoolean(LOCAL_VIDEO_MUTE, videoMuted);
            outState.putString(FOLLOWER_COUNT, followerCount);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // A saved plain description is restored first, and a saved link pair then replaces it.
            // With both present, pinnedDescription ends as null and the description becomes the
            // "Visit : " link form.
            String addedDescription = savedInstanceState.getString(ADDED_DESCRIPTION);
            if (!TextUtils.isEmpty(addedDescription)) {
                setAstroDescription(addedDescription);
                pinnedDescription = addedDescription;
                pinnedButton.setText(getResources().getString(R.string.tap_to_edit_desc));
                pinMessageText.setVisibility(View.VISIBLE);
                pinMessageText.setText(getString(R.string.pin_symbol) + " " + addedDescription);
            }

            String addedLink = savedInstanceState.getString(ENTERED_LINK);
            String addedTextVisitLink = savedInstanceState.getString(ENTERED_TEXT);
            if (!TextUtils.isEmpty(addedLink) && !TextUtils.isEmpty(addedTextVisitLink)) {
                pinMessageText.setVisibility(View.VISIBLE);
                pinnedDescription = null;
                // The description packs text and link with the "@@_-" separator: text "Site" and
                // link "abc" give "Visit : Site@@_-abc".
                setAstroDescription("Visit : " + addedTextVisitLink + "@@_-" + addedLink);
                Toast.makeText(this, getString(R.string.link_added), Toast.LENGTH_SHORT).show();
                pinMessageText.setVisibility(View.VISIBLE);
                pinMessageText.setText(getString(R.string.pin_symbol) + " " + addedTextVisitLink + " - " + addedLink);
                pinnedButton.setText(getResources().getString(R.string.tap_to_edit_desc));
            }

            // getBoolean returns false for a missing key, so a bundle without these entries
            // restores both streams unmuted. Only the stream mute is set here; onResume follows
            // and applies local capture from the buttons set below.
            boolean muteAudio = savedInstanceState.getBoolean(LOCAL_AUDIO_MUTE);
            boolean muteVideo = savedInstanceState.getBoolean(LOCAL_VIDEO_MUTE);

            if (!muteVideo) {
                getRtcEngine().muteLocalVideoStream(false);
                muteVideoButton.setActivated(true);
                setVideoMuted("VideoOn");
                videoMuted = false;
            } else {
                getRtcEngine().muteLocalVideoStream(true);
                muteVideoButton.setActivated(false);
                setVideoMuted("VideoOff");
                videoMuted = true;
            }

            if (!muteAudio) {
                getRtcEngine().muteLocalAudioStream(false);
                muteAudioButton.setActivated(true);
                setAudioState("AudioOn");
                audioMuted = false;
                AstroUtils.appendLiveStreamingLog(this, "LiveActivity onRestoreInstanceState() muteLocalAudioStream(false)");
            } else {
                getRtcEngine().muteLocalAudioStream(true);
                muteAudioButton.setActivated(false);
                setAudioState("AudioOff");
                audioMuted = true;
                AstroUtils.appendLiveStreamingLog(this, "LiveActivity onRestoreInstanceState() muteLocalAudioStream(true)");
            }

            // The count comes from the stored preference, not from the saved followerCount entry.
            setFollowCountText(AstroUtils.getFollowCount(this));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPip, Configuration configuration) {
        super.onPictureInPictureModeChanged(inPip, configuration);
        // A mode change that arrives while the activity is only CREATED means it is stopped, which
        // is what happens when the picture-in-picture window is closed. In that case the app is
        // reported as killed and the live screen finishes instead of being restored.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            updateAppKillStatus();
            liveActivity.finish();
            return;
        }
        this.inPip = inPip;
        // Entering picture-in-picture hides the top controls and closes every open dialog. Leaving
        // shows the controls again but does not reopen the dialogs.
        if (inPip) {
            upperLayout.setVisibility(View.GONE);
            try {
                // The kundli dialog is dismissed allowing state loss, because the mode change can
                // come after the activity state was saved.
                if (kundaliFragment != null && kundaliFragment.isAdded()) {
                    kundaliFragment.dismissAllowingStateLoss();
                }
            } catch (Exception ignored) {
            }
            try {
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    detailsFragment.dismiss();
                }
                if (pinDialog != null && pinDialog.isShowing()) {
                    // The pin dialog is closed through its own back handling rather than through
                    // dismiss.
                    pinDialog.onBackPressed();
                }
                if (endDialog != null && endDialog.isShowing()) {
                    endDialog.cancel();
                }
                if (stopLiveDialog != null && stopLiveDialog.isShowing()) {
                    stopLiveDialog.cancel();
                }
            } catch (Exception ignored) {
            }
        } else {
            upperLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tapping the live notification while an instance is running fetches the most recent
        // kundli (request 13) behind a progress dialog; without network only a message appears.
        boolean isOpenedFromLiveNotification = intent.getBooleanExtra("openFromNotif", false);
        if (isOpenedFromLiveNotification) {

            try {
                // Logs an analytics event when a certain package is installed on the device; any
                // failure is ignored.
                if (AstroUtils.isPackageInstalled(getApplicationContext(), "com.zalratec.astrosage")) {
                    AstroUtils.logFirebaseEvent(AppConstants.astrologerInstalledEvent, AppConstants.appInstalledEvent);
                }
            } catch (Exception e) {

            }

            if (AstroUtils.isNetworkAvailable(this)) {
                showProgressDialog();
                // The reply returns as request 13 and dismisses this progress dialog before it is
                // parsed.
                AstroUtils.fetchKundli(this, 13);
            } else {
                showSnackbar(videoGrid, getResources().getString(R.string.no_internet));
            }
        }
    }

    @Override
    public void onResult(String response, int requestCode) {
        // Go-live reply (10). Status "1" starts the session and "100" retries after a background
        // login. Any other status, or a body that cannot be parsed, shows a message and finishes,
        // because the live did not start.
        if (requestCode == 10) {
            boolean shouldDismiss = true;
            boolean shouldFinishActivity = false;
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("status");
                if (responseCode.equals("1")) {
                    // Live started
                    fetchFollowerCount();
                    startLiveInfoService();
                    // onBackPressed checks this button's visibility on older APIs to decide
                    // whether a live is running.
                    stopLiveButton.setVisibility(View.VISIBLE);
                    try {
                        // channelId and the application-wide liveChannelId are set before the
                        // listeners start. sendBlockedUserStatusToFirebase reads channelId, and
                        // the end-live branch clears both.
                        VartaAstrologerApplication.liveChannelId = channelId = channelName;
                        listenForChatMessages();
                        listenForRunningCall();
                        listenForPrivateCall();
                        AstroUtils.appendLiveStreamingLog(this, "MARK_LIVE startLiveEndIntimationTimer()");
                        // Only this server-confirmed start runs the one-hour timer; the
                        // isChannelMissing start in onJoinChannelSuccessEvent does not.
                        startEndIntimationTimer();
                        showSnackbar(videoGrid, getResources().getString(R.string.live_stream_session_started));
                        resetAstroStatus();
                        availabilityText.setVisibility(View.VISIBLE);
                        updateCallStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (responseCode.equals("100")) {
                    AstroUtils.appendLiveStreamingLog(this, "RESPONSE_CODE_100 1");
                    // The progress dialog stays open during the background login. The retried
                    // request's reply closes it, or the failure branch finishes the activity.
                    shouldDismiss = false;
                    try {
                        awaitingLiveStart = true;
                        startBackgroundLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Live start failed
                    if (responseCode.equals("0")) {
                        showSnackbar(videoGrid, getResources().getString(R.string.live_stream_astro_profile_not_upadte));
                    } else if (responseCode.equals("2")) {
                        showSnackbar(videoGrid, getResources().getString(R.string.live_stream_astro_not_allow));
                    } else if (responseCode.equals("3")) {
                        showSnackbar(videoGrid, getResources().getString(R.string.live_stream_astro_busy));
                    } else if (responseCode.equals("4")) {
                        showSnackbar(videoGrid, getResources().getString(R.string.live_stream_astro_live));
                    } else if (responseCode.equals("5")) {
                        showSnackbar(videoGrid, getResources().getString(R.string.live_stream_astro_fix_timimg));
                    } else {
                        showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (" + responseCode + ")");
                    }
                    shouldFinishActivity = true;
                }
            } catch (Exception e) {
                // An unparsable body or a missing "status" key also finishes the activity.
                shouldFinishActivity = true;
                e.printStackTrace();
            }
            if (shouldDismiss) {
                dismissProgress();
            }
            if (shouldFinishActivity) {
                finish();
            }
        } else if (requestCode == 11) {
            boolean shouldDismiss = true;
            boolean shouldFinishActivity = false;
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("status");
                if (responseCode.equals("1")) {
                    // Live ended
                    channelId = "";
                    VartaAstrologerApplication.liveChannelId = "";
                    try {
                        Intent serviceIntent = new Intent(this, LiveInfoService.class);
                        stopService(serviceIntent);
                    } catch (Exception e) {
                    }
                    cancelEndIntimationTimer();
                    shouldFinishActivity = true;
                } else if (responseCode.equals("100")) {
                    AstroUtils.appendLiveStreamingLog(this, "RESPONSE_CODE_100 2");
                    shouldDismiss = false;
                    awaitingAstroExit = true;
                    startBackgroundLogin();
                } else if (responseCode.equals("2")) {
                    showStopLiveDialog();
                } else {
                    showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (" + responseCode + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (shouldDismiss) {
                dismissProgress();
            }
            if (shouldFinishActivity) {
                Intent intent = new Intent(LiveActivity.this, DashboardActivity.class);
                startActivity(intent);
                // finishAndRemoveTask also runs resetLiveState, which clears the remaining shared
                // state.
                finishAndRemoveTask();

            }
        } else if (requestCode == blockUserRequestCode) {
            boolean shouldDismiss = true;

            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("status");
                String message = jsonObject.getString("msg");

                if (responseCode.equals("1")) {
                    String blockedMessage = getString(R.string.user_bolcked_msg);
                    try {
                        Snackbar snackbar = Snackbar.make(videoGrid, blockedMessage, Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_purple));
                        TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarText.setTextColor(Color.WHITE);
                        snackbarText.setTextSize(16.0F);
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // drop the blocked user's messages from the chat list
                    try {
                        if (chatMessages != null) {
                            for (int i = 0; i < chatMessages.size(); i++) {
                                ChatMessageModel chatMessageModel = chatMessages.get(i);
                                if (chatUserId.equals(chatMessageModel.getUserId())) {
                                    chatMessages.remove(chatMessageModel);
                                    // Stepping i back after a removal rechecks the element that
                                    // shifted into slot i. With [A, B, C] where A and B belong to
                                    // the blocked user, A is removed at i 0, i returns to 0, B is
                                    // removed, and C is kept.
                                    i--;
                                }
                            }
                            chatAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                } else if (responseCode.equals("2")) {
                    showSnackbar(videoGrid, message);
                } else if (responseCode.equals("100")) {
                    showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (100)");
                    AstroUtils.appendLiveStreamingLog(this, "RESPONSE_CODE_100 3");
                    shouldDismiss = false;
                    awaitingUserBlock = true;
                    startBackgroundLogin();
                } else {
                    showSnackbar(videoGrid, getResources().getString(R.string.something_wrong_error) + " (" + responseCode + ")");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (shouldDismiss) {
                dismissProgress();
            }
        } else if (requestCode == 12) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("status");
                if (responseCode.equals("1")) {
                    String followCount = jsonObject.getString("astrofollowcount");
                    setFollowCountText(followCount);
                    followerCount = followCount;
                    AstroUtils.saveFollowCount(this, followCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 13) {
            try {
                dismissProgress();
                JSONObject jsonObject = new JSONObject(response);
                // The key here is "Status" with a capital S, unlike the "status" of the other
                // replies.
                String responseCode = jsonObject.getString("Status");
                if (responseCode.equals("6")) {
                    showSnackbar(videoGrid, getResources().getString(R.string.no_recent_pvt_call));
                    return;
                } else if (responseCode.equals("5")) {
                    showSnackbar(videoGrid, getResources().getString(R.string.no_record));
                    return;
                } else if (responseCode.equals("7")) {
                    showSnackbar(videoGrid, getResources().getString(R.string.no_birth_found));
                    return;
                }
            } catch (Exception e) {

            }

            try {
                // Reinterprets the text as UTF-8. Encoding a string back to ISO-8859-1 recovers
                // the exact bytes it was decoded from, so a UTF-8 body that had been read as
                // Latin-1 becomes readable, including non-Latin names.
                String jsonResponse = new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                JSONArray jsonArray = new JSONArray(jsonResponse);
                // Element 0 carries "Result". Only "1" opens the details from element 1; any other
                // value shows the no-recent-call message.
                JSONObject codeObject = jsonArray.getJSONObject(0);
                String code = codeObject.getString("Result");
                if (code.equals("1")) {
                    JSONObject kundaliObj = jsonArray.getJSONObject(1);
                    showKundaliDetails(kundaliObj);
                } else {
                    showSnackbar(videoGrid, getResources().getString(R.string.no_recent_call));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 7) {
            Log.d("testingLog", response);
        } else if (requestCode == contactRequestCode) {
            try {
                Log.d("CONTACT_DETAILS " , "response " + response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("CONTACT_DETAILS " , e.toString());
            }
        }
    }

    /**
     * Opens the birth-detail dialog from a kundli record. Every field except MaritalStatus and
     * Occupation is required; a missing one makes getString throw, the exception is printed and no
     * dialog opens. The method is synchronized on the activity and closes any previous dialog
     * before adding the new one.
     */
    public final synchronized void showKundaliDetails(JSONObject kundaliObject) {
        try {
            String place, date, month, year, hour, min, sec, latDeg, latMin, latNS, longDeg,
                    longMin, longEW, timezone, dst, gender, name, maritalStatus, occupation;
            String kundliUrl = kundaliObject.getString("KundliUrl");
            place = kundaliObject.getString("Place");
            date = kundaliObject.getString("Day");
            month = kundaliObject.getString("Month");
            year = kundaliObject.getString("Year");
            hour = kundaliObject.getString("Hour");
            min = kundaliObject.getString("Minute");
            sec = kundaliObject.getString("Second");
            latDeg = kundaliObject.getString("LatDeg");
            latMin = kundaliObject.getString("LatMin");
            latNS = kundaliObject.getString("LatNS");
            longDeg = kundaliObject.getString("LongDeg");
            longMin = kundaliObject.getString("LongMin");
            longEW = kundaliObject.getString("LongEW");
            timezone = kundaliObject.getString("TimeZone");
            dst = kundaliObject.getString("dst");
            gender = kundaliObject.getString("Gender");
            name = kundaliObject.getString("Name");
            if (kundaliObject.has("MaritalStatus")) {
                maritalStatus = kundaliObject.getString("MaritalStatus");
            } else {
                maritalStatus = "";
            }

            if (kundaliObject.has("Occupation")) {
                occupation = kundaliObject.getString("Occupation");
            } else {
                occupation = "";
            }
            String dateStr = date + "/" + month + "/" + year;
            String timeStr = hour + ":" + min + ":" + sec;
            // Same URL format kundaliReceiver builds from broadcast query parameters, built here
            // from the record's fields.
            String virtualKundaliUrl = "https://www.kundli.example/virtual/openkundali?gender=" + gender + "&name=" + Uri.encode(name) +
                    "&place=" + Uri.encode(place) + "&day=" + date + "&month=" + month + "&year=" + year + "&hour=" + hour + "&minute=" + min + "&second=" + sec +
                    "&long-deg=" + longDeg + "&long-min=" + longMin + "&long-dir=" + longEW + "&lat-deg=" + latDeg + "&lat-min=" + latMin + "&lat-dir=" + latNS +
                    "&time-zone=" + timezone + "&dst=" + dst;
            Bundle bundle = new Bundle();
            bundle.putString("dateOfBirth", dateStr);
            bundle.putString("timeOfBirth", timeStr);
            bundle.putString("placeOfBirth", place);
            bundle.putString("maritalStatus", maritalStatus);
            bundle.putString("occupation", occupation);
            bundle.putString("KundliUrl", kundliUrl);
            bundle.putString("KundliVirtualUrl", virtualKundaliUrl);

            try {
                if (kundaliFragment != null && kundaliFragment.isAdded()) {
                    kundaliFragment.dismissAllowingStateLoss();
                }
            } catch (Exception ignored) {
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            kundaliFragment = new BirthDetailDialog();
            kundaliFragment.setArguments(bundle);
            // Added without a container and committed allowing state loss, so it still opens when
            // the reply arrives after the activity saved its state. The transaction can then be
            // lost if the activity is later restored.
            ft.add(kundaliFragment, null);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to mark the astrologer live; the reply returns as request 10. Called after a
     * successful channel join and again after a successful background login. Without network only
     * a toast appears, nothing starts, and the activity stays open.
     */
    public final void sendGoLiveRequest() {
        if (AstroUtils.isNetworkAvailable(this)) {
            String goLiveUrl = AppConstants.goLiveUrl;
            VartaAstrologerApplication instance = VartaAstrologerApplication.getInstance();
            String deviceId = AstroUtils.getAndroidId(instance);
            HashMap<String, String> map = new HashMap<>();
            // Each server request here carries the same identity set: app signature, profile id,
            // package name, app version and device id.
            map.put("key", AstroUtils.getAppSignature(instance));
            map.put("astrologerid", AstroUtils.getProfileId(instance));
            map.put("pkgname", AstroUtils.getAppPackage(instance));
            map.put("appversion", "6.6");
            map.put("deviceid", deviceId);
            AstroUtils.sendRequest(this, goLiveUrl, map, 10);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK) {
            if (data.getStringExtra("type").equals("type")) {
                enteredText = data.getStringExtra("enteredText");
                enteredLink = data.getStringExtra("enteredLink");
                pinMessageText.setVisibility(View.VISIBLE);
                pinnedDescription = null;
                // Whitespace is removed before the message checks, so "98 76 54 32" is tested as
                // "98765432".
                String message = enteredText.replaceAll("\\s", "");
                if (AstroUtils.containsAnyWord(enteredText, AppConstants.abusiveWords)) {
                    Toast.makeText(this, getString(R.string.donot_enter_abuse), Toast.LENGTH_LONG).show();
                    return;
                }
                if (chatUserId.isEmpty()) {
                    chatUserId = "0";
                }
                if (!isMessageAllowed(message)) {
                    sendPinnedMessage(chatUserId, message, "live");
                }
                setAstroDescription("Visit : " + enteredText + "@@_-" + enteredLink);
                Toast.makeText(this, getString(R.string.link_added), Toast.LENGTH_SHORT).show();
                pinMessageText.setVisibility(View.VISIBLE);
                pinMessageText.setText(getString(R.string.pin_symbol) + " " + enteredText + " - " + enteredLink);
                pinnedButton.setText(getResources().getString(R.string.tap_to_edit_desc));
            }
            // By this point a "type" flow has either returned or finished its work, and since its
            // type is not "recommend", this return ends it; only the recommend flow continues.
            if (!data.getStringExtra("type").equals("recommend")) {
                return;
            }
            enteredText = data.getStringExtra("enteredText");
            enteredLink = data.getStringExtra("enteredLink");
            pinnedDescription = null;
            String message = enteredText.replaceAll("\\s", "");
            if (!AstroUtils.containsAnyWord(enteredText, AppConstants.abusiveWords)) {
                if (chatUserId.isEmpty()) {
                    chatUserId = "0";
                }
                if (!isMessageAllowed(message)) {
                    sendPinnedMessage(chatUserId, message, "live");
                }
                setAstroDescription("Recommend : " + enteredText + "@@_-" + enteredLink);
                Toast.makeText(this, getString(R.string.recommend_added), Toast.LENGTH_SHORT).show();
                pinMessageText.setVisibility(View.VISIBLE);
                pinMessageText.setText(getString(R.string.pin_symbol) + " " + enteredText + " - " + enteredLink);
                pinnedButton.setText(getResources().getString(R.string.tap_to_edit_desc));
                return;
            }
            // Reached only when the recommendation text contains an abusive word; nothing is
            // pinned.
            Toast.makeText(this, getString(R.string.donot_enter_abuse), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A network or server failure shows the Volley error text and closes the progress dialog. Any
     * awaiting flag and running background login are left as they are.
     */
    @Override
    public void onError(VolleyError volleyError) {
        showSnackbar(videoGrid, getResources().getString(R.string.server_error_msg) + " (" + volleyError + ")");
        dismissProgress();
    }

    /**
     * Shows a long Toast with the application context. The view argument is not used, so callers
     * may pass videoGrid even when it is null.
     */
    @Override
    public void showSnackbar(View view, String message) {
        try {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters picture-in-picture with the aspect ratio of the full display. Android throws for
     * ratios outside its allowed range, the catch swallows that, and the activity stays full
     * screen. Callers check for API 26 first.
     */
    public final void enterPipMode() {

        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            Rational ratio = new Rational(width, height);
            PictureInPictureParams.Builder pip_Builder = new PictureInPictureParams.Builder();
            pip_Builder.setAspectRatio(ratio).build();
            enterPictureInPictureMode(pip_Builder.build());
        } catch (Exception e) {

        }
    }

    /**
     * With no call attached it offers to stop the live with force-stop code 0. During a call it
     * shows the stop-live dialog, which sends code 1.
     */
    public void onLeaveClicked(View view) {
        if (TextUtils.isEmpty(callId)) {
            showEndConsultationDialog(endConsultationType);
        } else {
            showStopLiveDialog();
        }
    }

    /**
     * Activated means video on. Turning video off both mutes the published stream and stops local
     * capture. The new state is reported through setVideoMuted and kept in videoMuted for the
     * saved state.
     */
    public void onMuteVideoClicked(View view) {
        if (view.isActivated()) {
            getRtcEngine().muteLocalVideoStream(true);
            getRtcEngine().enableLocalVideo(false);
            view.setActivated(false);
            setVideoMuted("VideoOff");
            videoMuted = true;
        } else {
            getRtcEngine().muteLocalVideoStream(false);
            getRtcEngine().enableLocalVideo(true);
            view.setActivated(true);
            setVideoMuted("VideoOn");
            videoMuted = false;
        }
    }

    /**
     * Activated means broadcaster. Switching to audience removes the local preview (uid 0) and
     * switching back re-creates and adds it; the button flips afterwards.
     */
    public void onSwitchRoleClicked(View view) {
        if (view.isActivated()) {
            getRtcEngine().setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE);
            clearVideoCanvas(0, true);
            videoGrid.removeVideoView(0, true);
        } else {
            getRtcEngine().setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
            SurfaceView surface = createVideoView(0, true);
            videoGrid.addVideoView(0, surface, true);
        }
        view.setActivated(!view.isActivated());
    }

    /**
     * Same pattern as video: activated means audio on, and each change is reported through
     * setAudioState and logged.
     */
    public void onMuteAudioClicked(View view) {
        if (view.isActivated()) {
            getRtcEngine().muteLocalAudioStream(true);
            getRtcEngine().enableLocalAudio(false);
            view.setActivated(false);
            setAudioState("AudioOff");
            audioMuted = true;
            AstroUtils.appendLiveStreamingLog(this, "LiveActivity onMuteAudioClicked() muteLocalAudioStream(true)");
        } else {
            getRtcEngine().muteLocalAudioStream(false);
            getRtcEngine().enableLocalAudio(true);
            view.setActivated(true);
            setAudioState("AudioOn");
            audioMuted = false;
            AstroUtils.appendLiveStreamingLog(this, "LiveActivity onMuteAudioClicked() muteLocalAudioStream(false)");
        }
    }

    /**
     * Builds a new bottom-anchored dialog on each tap and keeps it in pinDialog, so entering
     * picture-in-picture can close it. The text field is prefilled with pinnedDescription when
     * that is not null.
     */
    public void onPinMessageClicked(View view) {
        pinDialog = new KeyboardDialog(this);
        pinDialog.setContentView(R.layout.dialog_live_send_message);
        pinDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pinDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        EditText messageEdit = pinDialog.findViewById(R.id.editTextMessage);
        ImageView linkButton = pinDialog.findViewById(R.id.buttonLink);
        ImageView recommendButton = pinDialog.findViewById(R.id.buttonRecommend);
        if (pinnedDescription != null) {
            messageEdit.setText(pinnedDescription);
        }
        messageEdit.requestFocus();
        ImageView sendButton = pinDialog.findViewById(R.id.buttonSend);
        ImageView deleteButton = pinDialog.findViewById(R.id.buttonDelete);
        sendButton.setOnClickListener(new AddDescriptionClickListener(this, messageEdit));
        deleteButton.setOnClickListener(new ClearDescriptionClickListener(this));
        if (Build.VERSION.SDK_INT >= 21) {
            messageEdit.setShowSoftInputOnFocus(true);
        }
        linkButton.setOnClickListener(new LinkSelectionClickListener(this));
        recommendButton.setOnClickListener(new RecommendClickListener(this));
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The send button turns purple as soon as the text is non-empty and grey again
                // when it is cleared.
                sendButton.setBackgroundResource(sequence.toString().equals("")
                        ? R.drawable.circle_gray_live
                        : R.drawable.bg_button_purple);
            }
        });
        pinDialog.show();
    }

    public void onPushStreamClicked(View view) {
    }

    public void onMoreClicked(View view) {

    }

    public void onBeautyClicked(View view) {
        // The button is flipped first, so the engine receives the new state.
        view.setActivated(!view.isActivated());
        getRtcEngine().setBeautyEffectOptions(view.isActivated(), new BeautyOptions());
    }

    public void onSpeakerClicked(View view) {
        // Activated means the speakerphone is off. Tapping an activated button turns the speaker
        // on and clears the button; tapping a cleared one turns the speaker off and activates it.
        if (view.isActivated()) {
            getRtcEngine().setEnableSpeakerphone(true);
            speakerButton.setActivated(false);
        } else {
            getRtcEngine().setEnableSpeakerphone(false);
            speakerButton.setActivated(true);
        }
    }

    /**
     * Follows the channel's RunningCallSid. Firebase delivers the current value right after the
     * listener is attached and then every change. An empty value or "NA" is ignored without
     * clearing callId. Any other id becomes the current public call and gets user-details and
     * end-call listeners plus an armed disconnect timestamp.
     */
    public final void listenForRunningCall() {
        try {
            if (TextUtils.isEmpty(channelName)) {
                return;
            }
            String path = "AstrologersLiveStreaming/" + channelName + "/Calls/RunningCallSid";
            runningCallRef = firebaseDatabase.getReference(path);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    VartaAstrologerApplication.debugLog = VartaAstrologerApplication.debugLog + " ConnectCall onDataChange() ##";
                    try {
                        // A value that is not a String makes the cast throw; it is logged and
                        // nothing else happens.
                        String runningCallsId = (String) dataSnapshot.getValue();
                        VartaAstrologerApplication.debugLog = VartaAstrologerApplication.debugLog + " runningCallsId=" + runningCallsId + " ##";
                        if (TextUtils.isEmpty(runningCallsId) || runningCallsId.equalsIgnoreCase("NA")) {
                            return;
                        }
                        callId = runningCallsId;
                        listenUserDetails(LiveActivity.this);
                        listenForEndCall(LiveActivity.this);
                        setDisconnectTime(LiveActivity.this);
                    } catch (Exception e) {
                        VartaAstrologerApplication.debugLog = VartaAstrologerApplication.debugLog + " ConnectCall exp=" + e + " ##";
                        return;
                    }
                    try {
                        // The connectivity receiver is registered each time a call id is accepted,
                        // and any exception is ignored.
                        LiveActivity.this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    VartaAstrologerApplication.debugLog = VartaAstrologerApplication.debugLog + " ConnectCall() onCancelled() databaseError=" + databaseError + " ##";
                }
            };
            runningCallRef.addValueEventListener(listener);
            runningCallListener = listener;
        } catch (Exception e) {

        }
    }

    /**
     * Same as listenForRunningCall, but for PrivateRunningCallSid, with the end of the call
     * watched through listenForPrivateEndCall; a database cancellation is ignored.
     */
    public final void listenForPrivateCall() {
        try {
            if (TextUtils.isEmpty(channelName)) {
                return;
            }

            String path = "AstrologersLiveStreaming/" + channelName + "/Calls/PrivateRunningCallSid";
            privateCallRef = firebaseDatabase.getReference(path);
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.e("DbRefPrivateCall", "onDataChange()");

                    try {
                        String runningCallsId = (String) dataSnapshot.getValue();
                        AstroUtils.appendLiveStreamingLog(LiveActivity.this, "private call onDataChanged ==> " + runningCallsId);
                        Log.e("DbRefPrivateCall", "onDataChange() runningCallsId=" + runningCallsId);
                        if (TextUtils.isEmpty(runningCallsId) || runningCallsId.equalsIgnoreCase("NA")) {
                            return;
                        }
                        callId = runningCallsId;
                        listenUserDetails(LiveActivity.this);
                        listenForPrivateEndCall(LiveActivity.this);
                        setDisconnectTime(LiveActivity.this);
                    } catch (Exception e) {
                        Log.e("DbRefPrivateCall", "onDataChange() exp=" + e);
                        AstroUtils.appendLiveStreamingLog(LiveActivity.this, "private call exception ==> " + e);
                        return;
                    }
                    try {
                        LiveActivity.this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            privateCallRef.addValueEventListener(listener);
            privateCallListener = listener;
        } catch (Exception e) {

        }
    }

    /**
     * Sends the pinned text as a message of the given type under contactRequestCode, whose reply
     * onResult only logs.
     */
    public void sendPinnedMessage(String userId, String textMsg, String msgType) {
        if (AstroUtils.isNetworkAvailable(this)) {
            AstroUtils.sendShareMessage(this, contactRequestCode, userId, textMsg, msgType, "");
        } else {
            showSnackbar(videoGrid, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Returns false when the message looks like it carries contact details
     * (numbers, phone, e-mail, contact words) or abusive words.
     */
    public final boolean isMessageAllowed(String msg) {
        int maxLongText = 10;

        String mobileNumberPattern = "^[0-9]+$";
        Pattern pattern = Pattern.compile(mobileNumberPattern);
        Matcher matcher = pattern.matcher(msg);
        // A string made only of digits is rejected unless it is exactly four characters long:
        // "12345" is refused, while "1234" passes this check and goes on to the later ones.
        if (matcher.matches() && msg.length() != 4 && !msg.matches("^(19|20)\\d{2}$")) {
            return false;
        }
        if (AstroUtils.isPhoneNumber(msg)) {
            return false;
        }

        if (AstroUtils.containsAnyWord(msg, AppConstants.numberWords)) {
            return false;
        }
        String emailPatternString = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        // An e-mail-like run anywhere in the message rejects it.
        if (msg.matches(".*" + emailPatternString + ".*")) {
            return false;
        }

        if (AstroUtils.containsAnyWord(msg, AppConstants.abusiveWords)) {
            return false;
        }

        // The helper AstroUtils.splitNonPrintable returns two parts. The first is tested for
        // digits, year-like runs, unsupported characters and contact keywords; the second only for
        // unsupported characters.
        String[] nonPrintable = AstroUtils.splitNonPrintable(msg);
        String digitPart = nonPrintable[0];
        String nonDigitPart = nonPrintable[1];

        int unsupportedCharLen = 0;
        for (char c : nonDigitPart.toCharArray()) {
            if (!AstroUtils.isSupportedChar(c)) {
                unsupportedCharLen++;
            }
        }

        // Messages with unsupported characters in the second part are counted. Ten or more code
        // points reject the message at once; fewer reject it from the second such message in a
        // row. A message without them resets the count. Rejected messages also count, so a run
        // continues across them.
        if (unsupportedCharLen != 0) {
            int charLen = 0;
            if (!TextUtils.isEmpty(nonDigitPart)) {
                // codePointCount counts a character outside the basic plane, such as an emoji,
                // once rather than as two chars.
                charLen = nonDigitPart.codePointCount(0, nonDigitPart.length());
            }

            if (charLen >= maxLongText) {
                longTextCount++;
                return false;
            } else if (charLen > 0) {
                longTextCount++;
                if (longTextCount >= 2) {
                    return false;
                }
            } else {
                longTextCount = 0;
            }
        } else {
            longTextCount = 0;
        }

        // foundYear becomes true if the first part contains any 19xx or 20xx run; one match is
        // enough.
        boolean foundYear = false;
        Pattern pattern1 = Pattern.compile("(19|20)\\d{2}");
        Matcher matcher1 = pattern1.matcher(digitPart);
        while (matcher1.find()) {
            foundYear = true;
        }

        // Digits without any year-like run count toward digitOnlyCount, and the second such
        // message in a row is rejected. Digits together with a year leave the count unchanged, and
        // a message without digits resets it.
        if (digitPart.matches(".*\\d.*")) {
            if (!foundYear) {
                digitOnlyCount++;
                if (digitOnlyCount >= 2) {
                    return false;
                }
            }
        } else {
            digitOnlyCount = 0;
        }

        // Ten or more unsupported characters in the first part reject the message.
        int maxNonDigitLen = 10;
        int nonDigitLen = 0;
        for (char c : digitPart.toCharArray()) {
            if (!AstroUtils.isSupportedChar(c)) {
                nonDigitLen++;
            }
        }
        if (nonDigitLen >= maxNonDigitLen) {
            return false;
        }
        // The last check rejects the message when its first part contains any listed contact
        // keyword; otherwise the message is allowed.
        return !AstroUtils.containsAnyWord(digitPart, AppConstants.contactKeywords);
    }

    /**
     * Null or empty counts are ignored, so the row keeps its previous value and visibility.
     */
    public final void setFollowCountText(String followCount) {
        if (!TextUtils.isEmpty(followCount)) {
            followCountText.setText(followCount);
            followerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the astrologer's follower count; the reply returns as request 12. Both live start
     * paths call it.
     */
    public final void fetchFollowerCount() {
        if (AstroUtils.isNetworkAvailable(this)) {
            String followerAndReviewsUrl = AppConstants.followerAndReviewsUrl;
            VartaAstrologerApplication instance = VartaAstrologerApplication.getInstance();
            String deviceId = AstroUtils.getAndroidId(instance);
            HashMap<String, String> map = new HashMap<>();
            map.put("key", AstroUtils.getAppSignature(instance));
            map.put("astrologerid", AstroUtils.getProfileId(instance));
            map.put("pkgname", AstroUtils.getAppPackage(instance));
            map.put("appversion", "6.6");
            map.put("deviceid", deviceId);
            AstroUtils.sendRequest(this, followerAndReviewsUrl, map, 12);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUserOfflineEvent(int uid, int reason) {
        // Removes the leaving user's video view even if it never had one, and updates the count
        // only when the uid was tracked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearVideoCanvas(uid, false);
                videoGrid.removeVideoView(uid, false);
                if (connectedUsers.containsKey(uid)) {
                    connectedUsers.remove(uid);
                    updateConnectedUsersText();
                }
            }
        });
    }

    @Override
    public void onUserJoinedEvent(int uid, int elapsed) {
        // The uid is stored before the UI hop, so the text shows the map size at the moment the
        // posted update runs.
        connectedUsers.put(uid, "join");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateConnectedUsersText();
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Stores the uid at once; 500 ms later its view is added only if callType is "video" by
        // then.
        videoCallUid = uid;
        AstroUtils.appendLiveStreamingLog(this, "onFirstRemoteVideoDecoded videoCallUid->" + videoCallUid);
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRemoteVideoIfVideoCall(LiveActivity.this);
                }
            }, 500);
        } catch (Exception e) {
        }
    }

    @Override
    public void onJoinChannelSuccessEvent(String channel, int uid, int elapsed) {
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onJoinChannelSuccess() = " + channel);
        // Without isChannelMissing, the server is asked to start the live and the session begins
        // in onResult. With it set, the session starts locally on the UI thread without that
        // request. That path does not start the one-hour timer, resetAstroStatus, the availability
        // label or updateCallStatus.
        if (!isChannelMissing) {
            sendGoLiveRequest();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopLiveButton.setVisibility(View.VISIBLE);
                    fetchFollowerCount();
                    startLiveInfoService();
                    VartaAstrologerApplication.liveChannelId = channelId = channelName;
                    listenForChatMessages();
                    listenForRunningCall();
                    listenForPrivateCall();
                }
            });
        }
    }

    /**
     * Shows the call row and counts down millisInFuture, replacing any running countdown. It also
     * replaces the shared AstroUtils.spareSoundPlayer: the previous player is stopped and released
     * before the accept tone starts, so only one tone plays.
     */
    public void startEndCountdown(long millisInFuture) {

        if (callTimer != null) {
            callTimer.cancel();
            timerLayout.setVisibility(View.GONE);
        }
        timerLayout.setVisibility(View.VISIBLE);
        try {
            try {
                if (AstroUtils.spareSoundPlayer != null) {
                    AstroUtils.spareSoundPlayer.stop();
                    AstroUtils.spareSoundPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // MediaPlayer.create returns null when the sound cannot be prepared; the null is still
            // stored and no tone plays.
            MediaPlayer player = MediaPlayer.create(this, R.raw.accept_tone);
            AstroUtils.spareSoundPlayer = player;
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(callerName)) {
            callingUserNameText.setText(callerName);
            callingUserNameText.setVisibility(View.VISIBLE);
        } else {
            callingUserNameText.setVisibility(View.GONE);
        }

        if (callType != null && callType.equalsIgnoreCase("privatecall")) {
            disconnectButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
        } else {
            disconnectButton.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.VISIBLE);
        }

        // This check runs after the callType check and sets both buttons again, so their final
        // visibility depends only on whether callerName is "Private Call". That name also swaps in
        // the private-call text and shows the kundli button.
        if (callerName != null && callerName.equalsIgnoreCase("Private Call")) {
            disconnectButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            callingUserNameText.setText(getResources().getString(R.string.text_pvt_call_coming));
            getKundaliButton.setVisibility(View.VISIBLE);
        } else {
            disconnectButton.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.VISIBLE);
            getKundaliButton.setVisibility(View.GONE);
        }

        // Ticks every second with the hours, minutes and seconds left, hours taken modulo a day:
        // 3,725,000 ms shows "01:02:05", and 25 hours shows "01:00:00".
        callTimer = new CountDownTimer(millisInFuture, 1 * 1000) {

            public void onTick(long millisUntilFinished) {

                String text = String.format(Locale.US, "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                                -
                                TimeUnit.DAYS.toHours(
                                        TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                -
                                TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );
                timerText.setText(text);
            }

            // When the countdown ends, the call and kundali rows are hidden and the disconnect
            // sound plays; nothing is written to Firebase or the server here.
            public void onFinish() {
                try {
                    timerLayout.setVisibility(View.GONE);
                    kundaliLayout.setVisibility(View.GONE);
                    AstroUtils.playCallDisconnectSound(LiveActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Starts the one-hour live timer after cancelling any previous one. The first tick at or below
     * 300,000 ms, five minutes before the end, shows a single warning, and onFinish ends the live
     * with force-stop code 1.
     */
    public void startEndIntimationTimer() {
        AstroUtils.appendLiveStreamingLog(this, "startLiveEndIntimationTimer() start");
        try {
            // One-element array so the anonymous timer can change it. It limits the warning to
            // once per timer, although ticks continue afterwards.
            boolean[] canCall = {false};
            cancelEndIntimationTimer();
            String ns = Context.NOTIFICATION_SERVICE;
            endIntimationTimer = new CountDownTimer(3600000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished <= 300000L) {
                        if (!canCall[0]) {
                            AstroUtils.appendLiveStreamingLog(LiveActivity.this, "dialogLiveEndIntimation() before");
                            // In the app, the warning is a non-cancelable dialog posted to the
                            // main looper and skipped if the activity is finishing by then. In
                            // picture-in-picture a system notification with yes and no actions is
                            // posted instead.
                            if (!inPip) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        AstroUtils.appendLiveStreamingLog(LiveActivity.this, "dialogLiveEndIntimation() start");
                                        final Dialog dialog = new Dialog(LiveActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.live_end_intimation_layout);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        Button cancel = dialog.findViewById(R.id.live_cancel);
                                        Button confirm = dialog.findViewById(R.id.live_confirm);

                                        confirm.setOnClickListener(new EndIntimationConfirmListener(LiveActivity.this, dialog));
                                        cancel.setOnClickListener(new EndIntimationCancelListener(LiveActivity.this, dialog));
                                        dialog.setCancelable(false);
                                        dialog.show();
                                        AstroUtils.appendLiveStreamingLog(LiveActivity.this, "dialogLiveEndIntimation() end");
                                    }
                                });
                            } else {
                                String message = getResources().getString(R.string.live_call_end_intimation);
                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                // The builder starts with a null channel id, and setChannelId
                                // below supplies the channel created for API 26 and later.
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(LiveActivity.this, (String) null);
                                notificationBuilder.setContentTitle("Alert");
                                notificationBuilder.setContentText(message);
                                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                                notificationBuilder.setLargeIcon(largeIcon);
                                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                                notificationBuilder.setChannelId("LiveEndNotifChannel");
                                notificationBuilder.setAutoCancel(true);
                                notificationBuilder.setOngoing(true);
                                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                bigTextStyle.bigText(message);
                                notificationBuilder.setStyle(bigTextStyle);

                                Intent intentYes = new Intent(LiveActivity.this, LiveEndYesBtnReceiver.class);
                                // Both actions use request code 0 but target different receiver
                                // classes, so the two PendingIntents stay distinct.
                                PendingIntent pendingIntentYes = PendingIntent.getBroadcast(LiveActivity.this, 0, intentYes, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.addAction(R.mipmap.icon_tick, getResources().getString(R.string.yes), pendingIntentYes);

                                Intent intentNo = new Intent(LiveActivity.this, LiveEndNoBtnReceiver.class);
                                PendingIntent pendingIntentNo = PendingIntent.getBroadcast(LiveActivity.this, 0, intentNo, PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationBuilder.addAction(R.drawable.ic_cross, getResources().getString(R.string.no), pendingIntentNo);

                                NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
                                // From API 26 a notification needs an existing channel. Creating a
                                // channel with the same id again changes at most its name and
                                // description, so repeated warnings are harmless.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    int importance = NotificationManager.IMPORTANCE_HIGH;
                                    NotificationChannel notificationChannel = new NotificationChannel("LiveEndNotifChannel", "liveendnotification", importance);
                                    notificationChannel.enableLights(true);
                                    notificationChannel.setLightColor(Color.RED);
                                    notificationChannel.enableVibration(true);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                // The tag "live_end_notification" and id 1003 together identify
                                // this notification, so cancelling it needs both.
                                notificationManager.notify("live_end_notification", 1003, notificationBuilder.build());
                            }
                            canCall[0] = true;
                        }
                    }
                }

                // At the hour mark the warning notification is cleared and the live is
                // force-stopped with code 1, the same as a confirmed stop.
                public void onFinish() {
                    try {
                        AstroUtils.appendLiveStreamingLog(LiveActivity.this, "startLiveEndIntimationTimer() onFinish() updateAppKillStatusInFirebaseDB()2");
                        cancelLiveEndNotification();
                        AstroUtils.appendLiveStreamingLog(LiveActivity.this, "startLiveEndIntimationTimer onFinish=> ");
                        AstroUtils.sendLogMessage(LiveActivity.this, "https://liveapi.example/sdk/log-data", 81, "startLiveEndIntimationTimer onFinish=> ", channelName);
                        forceStopLive(LiveActivity.this, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {

        }

    }

    /**
     * Cancels the live timer if one exists and ignores exceptions; onDestroy and the end-live
     * reply both call it.
     */
    public final void cancelEndIntimationTimer() {
        try {
            if (endIntimationTimer != null) {
                endIntimationTimer.cancel();
            }
        } catch (Exception e) {

        }

    }

    public final void updateConnectedUsersText() {
        // Shows how many remote users are currently tracked.
        connectedUsersText.setText("" + connectedUsers.size());
    }

    /**
     * Places the banner 100 dp above the bottom, slides it up by 4.7 times its own height over 5 s
     * and holds it there. It is then pinned 100 dp below the top and hidden 2 s later. For
     * example, a 60 px banner moves 282 px.
     */
    public void showBannerAnimation() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        bannerLayout.setLayoutParams(params);
        bannerLayout.setVisibility(View.VISIBLE);
        Animation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -4.7F);
        animate.setDuration(5000);
        animate.setFillAfter(true);
        animate.setFillEnabled(true);
        bannerLayout.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the held translated position, so the new top layout params
                // decide where the banner sits.
                bannerLayout.clearAnimation();
                FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                topParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                topParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        getResources().getDisplayMetrics());
                bannerLayout.setLayoutParams(topParams);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Replaces any earlier chat listener with one on the channel's Messages node. Firebase first
     * delivers each existing message and then new ones as they arrive. The counter only limits
     * verbose logging to the first two messages.
     */
    public final void listenForChatMessages() {
        AstroUtils.appendLiveStreamingLog(this, "getLiveStreamMessageFromFirebaseDB Called");
        final int[] counter = {0};

        try {
            if (TextUtils.isEmpty(channelName)) {
                return;
            }

            if (messagesRef != null && messageListener != null) {
                messagesRef.removeEventListener(messageListener);
            }

            messageListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    try {
                        if (counter[0] < 2) {
                            AstroUtils.appendLiveStreamingLog(liveActivity, "dataSnapshot ------" + dataSnapshot);
                        }
                        if (dataSnapshot != null) {
                            if (counter[0] < 2) {
                                AstroUtils.appendLiveStreamingLog(liveActivity, "dataSnapshot.getValue(ChatMessageModel.class) ------" + dataSnapshot.getValue(ChatMessageModel.class));
                            }
                            // A snapshot without a value gives a null model, and the getType call
                            // below throws. The outer catch logs it and skips that message.
                            ChatMessageModel chatMessageModel = dataSnapshot.getValue(ChatMessageModel.class);
                            try {
                                // Keeps at most 60 messages by dropping the oldest. This runs
                                // before the type check, so at 60 even a type "U" message, which
                                // is never added, drops one.
                                if (chatMessages.size() >= 60) {
                                    chatMessages.remove(0);
                                }
                            } catch (Exception ex) {
                                AstroUtils.appendLiveStreamingLog(liveActivity, "Size Exception e" + ex.toString());
                            }
                            String type = chatMessageModel.getType();
                            if (type == null) {
                                type = "";
                            }
                            if (counter[0] < 2) {
                                AstroUtils.appendLiveStreamingLog(liveActivity, "chatType ------" + type);
                            }

                            // Type "U" messages only lower the follower count and are not listed.
                            // Every other type is listed and may still raise the count ("F") or
                            // show the banner ("G").
                            if (!type.equalsIgnoreCase("U")) {
                                chatMessages.add(chatMessageModel);
                                chatAdapter.notifyDataSetChanged();
                            }
                            updateFollowCount(LiveActivity.this, type);
                            handlePinnedChatMessage(LiveActivity.this, chatMessageModel);
                        }
                        // Scrolls to the newest message 50 ms later, after the adapter has had a
                        // chance to lay out the change. The Handler binds to the callback's
                        // thread, which for Firebase listeners is the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!chatMessages.isEmpty()) {
                                        recyclerView.smoothScrollToPosition(chatMessages.size() - 1);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 50);
                        counter[0]++;
                    } catch (Exception ex) {
                        AstroUtils.appendLiveStreamingLog(liveActivity, "onChildAdded Exception ------" + ex);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    AstroUtils.appendLiveStreamingLog(LiveActivity.this, "chatValueEventListener onCancelled ------" + databaseError);
                }
            };

            String path = "AstrologersLiveStreaming/" + channelName + "/Messages";
            messagesRef = firebaseDatabase.getReference(path);
            AstroUtils.appendLiveStreamingLog(this, "getLiveStreamMessageFromFirebaseDB chatDBRef instance ------" + messagesRef);
            messagesRef.addChildEventListener(messageListener);
        } catch (Exception e) {
            AstroUtils.appendLiveStreamingLog(this, "getLiveStreamMessageFromFirebaseDB Exception ------" + e);
        }
    }

    public void showBlockUserDialog(final String userId, final String message, final String type, boolean isFromChat, final String userName) {
        // Ids containing AppConstants.guestName cannot be blocked, and no dialog appears for them.
        if (userId != null && userId.contains(AppConstants.guestName)) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.live_block_user_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView = dialog.findViewById(R.id.txt_block_info_text);
        textView.setText(getString(R.string.alert_block_user) + " " + userName + " (Id:" + userId + ")?");
        Button cancelBtn = dialog.findViewById(R.id.live_block_cancel_btn);
        Button yesBtn = dialog.findViewById(R.id.block_user_confirm_btn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the user on the server and flags them in Firebase. When isFromChat is
                // true it also ends the current call with the reason "Astrologer-Blocked",
                // reporting it to Firebase and the server before resetCallState clears callId.
                dialog.dismiss();
                sendConsultationRequestToBlockUser(userId, message, type);
                sendBlockedUserStatusToFirebase(userId);
                if (isFromChat) {
                    endCallInFirebase(LiveActivity.this, "Astrologer-Blocked");
                    AstroUtils.sendCallStatus(LiveActivity.this, AppConstants.endLiveCallUrl, 7, callId, channelId, "Astrologer-Blocked");
                    resetCallState(LiveActivity.this);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Stores the user in chatUserId before sending, because the reply handler and the
     * background-login retry both read it.
     */
    private void sendConsultationRequestToBlockUser(String userId, String name, String phoneNumber) {

        if (AstroUtils.isNetworkAvailable(this)) {
            if (!isFinishing()) {
                showProgressDialog();
            }
            chatUserId = userId;
            AstroUtils.sendConsultationRequest(LiveActivity.this, AppConstants.blockUserUrl, blockUserRequestCode, userId, name, phoneNumber, "");
        } else {
            showSnackbar(videoGrid, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Writes the astrologer id, user id and server time under the channel's <userId>/isUserBlock
     * node. It uses the static channelId, which is set only once the live has started; before that
     * nothing is written.
     */
    private void sendBlockedUserStatusToFirebase(String userId) {
        try {
            String channelId = RtcBaseActivity.channelId;
            if (!TextUtils.isEmpty(channelId)) {
                HashMap map = new HashMap<>();
                map.put("astrologerid", AstroUtils.getProfileId(this));
                map.put("userid", userId);
                map.put("MsgTime", ServerValue.TIMESTAMP);
                String path = "AstrologersLiveStreaming/" + channelId + "/" + userId;
                FirebaseDatabase.getInstance().getReference(path).child("isUserBlock").updateChildren(map);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Confirmation dialog for one of two actions, chosen by type. endConsultationCallType ends the
     * current call in Firebase, reports it (7) and resets the call state. endConsultationType
     * stops the live with force-stop code 0. Any other type leaves the text unset, and confirm
     * only closes the dialog.
     */
    public void showEndConsultationDialog(final int type) {
        endDialog = new Dialog(this);
        endDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        endDialog.setContentView(R.layout.live_end_consultation_layout);
        endDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancelBtn = endDialog.findViewById(R.id.live_consultation_cancel_btn);
        Button yesBtn = endDialog.findViewById(R.id.live_consultation_confirm_btn);
        TextView txtView = endDialog.findViewById(R.id.tvEndCallSessionTxt);

        if (type == endConsultationCallType) {
            txtView.setText(getResources().getString(R.string.consultation_call_end_txt));
        } else if (type == endConsultationType) {
            txtView.setText(getResources().getString(R.string.consultation_end_txt));
        }

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.dismiss();
                if (type == endConsultationCallType) {
                    endCallInFirebase(LiveActivity.this, "Astrologer-Ended");
                    AstroUtils.sendCallStatus(LiveActivity.this, AppConstants.endLiveCallUrl, 7, callId, channelId, "Astrologer-Ended");
                    resetCallState(LiveActivity.this);
                } else if (type == endConsultationType) {
                    timerLayout.setVisibility(View.GONE);
                    AstroUtils.appendLiveStreamingLog(LiveActivity.this, "dialogDisconnectUserCall confirm onClick=> ");
                    AstroUtils.sendLogMessage(LiveActivity.this, "https://liveapi.example/sdk/log-data", 81, "dialogDisconnectUserCall confirm onClick=> ", channelName);
                    forceStopLive(LiveActivity.this, 0);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.dismiss();
            }
        });

        endDialog.setCancelable(false);
        endDialog.show();
    }

    /**
     * Confirmation to stop the live with force-stop code 1. onLeaveClicked shows it during a call,
     * and it also appears when the end-live reply has status "2".
     */
    public void showStopLiveDialog() {
        stopLiveDialog = new Dialog(this);
        stopLiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stopLiveDialog.setContentView(R.layout.live_disconnect_stop_live_layout);
        stopLiveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button cancelBtn = stopLiveDialog.findViewById(R.id.live_consultation_cancel_btn);
        Button yesBtn = stopLiveDialog.findViewById(R.id.live_consultation_confirm_btn);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLiveDialog.dismiss();
                AstroUtils.appendLiveStreamingLog(LiveActivity.this, "dialogDisconCallAndStopLive confirm onClick=> ");
                AstroUtils.sendLogMessage(LiveActivity.this, "https://liveapi.example/sdk/log-data", 81, "dialogDisconCallAndStopLive confirm onClick=> ", channelName);
                forceStopLive(LiveActivity.this, 1);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLiveDialog.dismiss();
            }
        });

        stopLiveDialog.setCancelable(false);
        stopLiveDialog.show();
    }

    /**
     * Leaving the RTC channel reports the app as killed and finishes, which also clears the shared
     * live state.
     */
    @Override
    public void onLeaveChannelStats(IRtcEngineEventHandler.RtcStats stats) {
        AstroUtils.appendLiveStreamingLog(this, "LiveActivity onLeaveChannel() updateAppKillStatusInFirebaseDB() 1");
        updateAppKillStatus();
        finish();
    }

    /**
     * Extends the top bar under the status bar: its measured height grows by statusBarHeight, and
     * the same amount is added as top padding. A 120 px bar with a 60 px status bar becomes 180 px
     * with content starting 60 px down.
     */
    @Override
    public void onLayoutReady() {
        RelativeLayout topLayout = findViewById(R.id.live_room_top_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        int topLayoutHeight = topLayout.getMeasuredHeight() + statusBarHeight;
        params.height = topLayoutHeight;
        topLayout.setLayoutParams(params);
        topLayout.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * Replaces any existing sheet with a new one and blocks further openings. Openings are allowed
     * again 10 s after this sheet is dismissed, whether by its close button or by
     * updateNetworkStatus.
     */
    public final void showNetworkStatusDialog() {
        try {
            if (networkStatusDialog != null) {
                networkStatusDialog.dismiss();
                networkStatusDialog = null;
            }
            networkStatusDialog = new BottomSheetDialog(this);
            networkStatusDialog.setContentView(R.layout.network_status_layout);
            // The bottom sheet's own container gets a transparent background so the layout's shape
            // shows through.
            View bottomSheet = networkStatusDialog.getWindow().findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            ImageView closeBtn = networkStatusDialog.findViewById(R.id.close_network_view);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkStatusDialog.dismiss();
                }
            });
            canShowNetworkDialog = false;
            networkStatusDialog.show();
            networkStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AstroUtils.logFirebaseEvent(AppConstants.closePoorNetworkViewEvent, AppConstants.itemClickEvent);
                    new android.os.Handler().postDelayed(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 canShowNetworkDialog = true;
                                                             }
                                                         },
                            10000);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Logs the open event on every call, even when nothing is shown. A sheet opens only when none
     * is showing and the 10 s pause has passed.
     */
    public final void showPoorNetworkDialog() {
        AstroUtils.logFirebaseEvent(AppConstants.openPoorNetworkViewEvent, AppConstants.openDialogEvent);
        if (networkStatusDialog != null) {
            if (!networkStatusDialog.isShowing() && canShowNetworkDialog) {
                showNetworkStatusDialog();
            }
        } else if (canShowNetworkDialog) {
            showNetworkStatusDialog();
        }
    }

    /**
     * Reacts to connectivity changes only on transitions, using networkDisconnected. A drop
     * schedules ResetCallStateTask for 60 s later. A return before then re-arms the disconnect
     * write, records AstroConnRegainTime for the current call and cancels the pending task.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any active network counts as connected, even one that is still connecting.
            boolean isConnected = cm.getActiveNetworkInfo() != null;
            if (isConnected) {
                // Connected while already marked connected returns before the flag is updated.
                // This also covers the sticky connectivity broadcast delivered right after
                // registration.
                if (!networkDisconnected) {
                    return;
                }
                setDisconnectTime(LiveActivity.this);
                try {
                    DatabaseReference dbRef = getCallReference();
                    if (dbRef != null) {
                        dbRef.child("AstroConnRegainTime").setValue(ServerValue.TIMESTAMP);
                    }
                } catch (Exception e) {
                }
                try {
                    if (reconnectHandler != null && reconnectRunnable != null) {
                        reconnectHandler.removeCallbacks(reconnectRunnable);
                        reconnectHandler = null;
                        reconnectRunnable = null;
                    }
                } catch (Exception e) {
                }
            } else {
                if (networkDisconnected) {
                    return;
                }
                try {
                    // Only one reset task is scheduled per outage. It runs after 60,000 ms unless
                    // connectivity returns first.
                    if (reconnectHandler == null || reconnectRunnable == null) {
                        reconnectHandler = new Handler();
                        reconnectRunnable = new ResetCallStateTask(LiveActivity.this);
                        reconnectHandler.postDelayed(reconnectRunnable, 60000L);
                    }
                } catch (Exception e) {
                }
            }
            // Records the state just handled, so the next broadcast acts only if it differs.
            networkDisconnected = !isConnected;
        }
    }

}
