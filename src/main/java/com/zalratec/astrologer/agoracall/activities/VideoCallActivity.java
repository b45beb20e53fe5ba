/*
 * Runs the astrologer side of a one-to-one video call. It reads the call details from the
 * launching intent and may first confirm acceptance with the server (request 111), possibly after
 * a background login. It then creates the RTC engine, joins the channel and keeps the Realtime
 * Database nodes under Channels/<channelId> in step with the local mic and camera. Server replies
 * arrive in onResult, keyed by request code: 111 for accept, 108 for end and 119 for birth
 * details. RTC callbacks are moved to the UI thread through helper runnables. Picture-in-picture
 * on Android O and later, or a call service on older versions, keeps the call going when the
 * screen is left, and cleanupCallResources removes the listeners and leaves the channel.
 */
package com.zalratec.astrologer.agoracall.activities;

import static io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.agoracall.services.AgoraCallAppBackgroundService;
import com.zalratec.astrologer.agoracall.services.AgoraCallRunningService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.util.Loginservice;

import app.call.handlers.VideoChannelIdListener;
import app.call.handlers.VideoChannelValueListener;
import app.call.handlers.VideoEndCallListener;
import app.call.handlers.VideoEngineReleaser;
import app.call.handlers.VideoInvitationFailedDialog;
import app.call.handlers.VideoRtcEventRelay;
import app.call.handlers.VideoRtcEventRelayTwo;
import app.call.handlers.VideoUserStatusRunnable;
import app.constants.AppConstants;
import app.live.config.VideoConfig;
import app.live.stats.StatsConfig;
import app.util.AstroUtils;
import app.network.ImageLoaderManager;
import app.network.ResponseListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import d.c.a.b.h.f.FontUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineConfig;
import io.agora.rtc.video.VideoCanvas;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as the click handler for the call controls, as the touch handler that drags the local
 * preview, and as the receiver of every network reply and error for the request codes it sends.
 */
public class VideoCallActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, ResponseListener {

    /**
     * setUpActivityData reads entries 0 and 1 of this array directly, so the array must keep at
     * least these two entries.
     */
    public static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    /**
     * Static, so all instances share it; onCreate resets it to false for each new screen. The
     * 60-second timeout posted in setUpActivityData reads it to decide whether to end the call.
     * Nothing in this class sets it to true.
     */
    public static boolean isRemoteUserJoined = false;
    public final VideoConfig videoConfig = new VideoConfig();
    public final StatsConfig statsConfig = new StatsConfig();
    public Timer callTimer;
    public TimerTask callTimerTask;
    public FirebaseDatabase firebaseDatabase;
    /**
     * callerName is filled from the agoraCallProfileUrlKey extra and userType from the
     * agoraCallUserNameKey extra; startCallService writes them back under the same keys. userType
     * is shown as the heading, and the value "User" turns off the birth-details fetch.
     */
    public String callerName, token, channelId, userId;
    /**
     * Read from the agoraCallDurationKey extra and handed back unchanged to the call service;
     * nothing here computes it.
     */
    public Double callCharge = 0.0;
    /**
     * isAudioEnabled and isVideoEnabled start from intent extras (default true). They then follow
     * the local toggles and are also overwritten by updateMuteState. acceptClicked picks the start
     * path in initViews.
     */
    public boolean isAudioEnabled, isVideoEnabled, speakerphoneEnabled, acceptClicked;
    public ImageView muteIcon, micButton, videoButton, switchCameraButton, endCallButton;
    public TextView durationText, astroNameText, muteInfoText, callerBirthDetailsView;
    public ConstraintLayout muteInfoLayout;
    public DatabaseReference acceptRef, endChatRef, audioMutedRef;
    public ValueEventListener acceptListener, endChatListener, audioMutedListener;
    public ViewGroup rootLayout;
    public RtcEngine rtcEngine;
    public FrameLayout localViewContainer;
    public SurfaceView localVideoView, remoteVideoView;
    public Handler timeoutHandler;
    public Runnable timeoutRunnable, pendingRunnable;
    public Handler pendingHandler;
    public TextView remoteUserOfflineView;
    public LinearLayout birthDetailsLayout;
    public Button openKundaliButton;
    public String kundaliUrl, virtualKundaliUrl;
    public ProgressDialog progressDialog;
    public BottomSheetDialog networkStatusDialog;
    /**
     * Cool-down flag for the poor-network sheet: it is cleared when the sheet is shown and set
     * again 10 seconds after the sheet is dismissed.
     */
    public boolean canShowNetworkDialog = true;
    /**
     * True from setUpActivityData until an end request, a cancelled acceptance or exitCallScreen.
     * On pre-O back presses it decides whether the call service is started, and while it is true
     * onError(VolleyError) does nothing.
     */
    public boolean callRunning;
    public String userType;
    /**
     * Cleared in getDataFromIntent when userType is "User", so setUpActivityData then skips the
     * request 119 birth-details fetch.
     */
    public boolean shouldFetchBirthDetails = true;

    public boolean callAccepted;
    public DatabaseReference videoMutedRef;
    public ValueEventListener videoMutedListener;
    /**
     * Makes the login receiver act on the first broadcast only, for the lifetime of this activity
     * instance.
     */
    public boolean loginHandled;
    /**
     * audioState and videoState must hold exactly "AudioOn"/"AudioOff" and "VideoOn"/"VideoOff"
     * for updateMuteState to match one of its four combinations.
     */
    public String audioState = "AudioOn";
    public String videoState = "VideoOn";
    public float viewX, viewY;
    /**
     * Distance from the touch point to the dragged view's top-left corner, captured on ACTION_DOWN
     * so the view keeps its offset under the finger while it moves.
     */
    public float dragOffsetX, dragOffsetY;
    // Flag to track picture-in-picture mode
    public boolean inPictureInPicture;
    public Context appContext;
    /**
     * Holds the channel of an end request until its outcome is known. A non-empty value lets
     * markChatTransactionsOver flag that channel when the end reply fails.
     */
    public String endedChannelId = "";
    public ValueEventListener channelListener;
    /**
     * Registered only after a 111 reply with status "100", for the action
     * "sendbroadcastbackgroundlogin". A "success" status sends the accept request again. Any other
     * status shows the failure dialog with code 100 and exits after 5 seconds.
     */
    public final BroadcastReceiver myLoginFDBReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!loginHandled) {
                loginHandled = true;
                String status = intent.getStringExtra("status");
                if (status.equals("success")) {
                    sendAcceptInvite(AppConstants.acceptInternetVoiceCallUrl);
                } else {
                    runOnUiThread(new VideoInvitationFailedDialog(VideoCallActivity.this, getString(R.string.unable_to_connect_call) + " (" + 100 + ")"));
                    endCallAfterDelay();
                }
            }
        }
    };

    // Define the RTC event handler to handle various RTC events
    public final IRtcEngineEventHandler rtcEventHandler = new VideoRtcEventHandler();

    /**
     * RTC engine callbacks do not arrive on the main thread, so each callback that touches views
     * is wrapped in a runnable and posted with runOnUiThread.
     */
    public class VideoRtcEventHandler extends IRtcEngineEventHandler {
        public final VideoCallActivity activity = VideoCallActivity.this;

        // Callback when the user joins the channel
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            AstroUtils.appendDebugLog("VideoCallActivity onJoinChannelSuccess() ");
        }
        // Callback when the user goes offline
        @Override
        public void onUserOffline(final int uid, int reason) {
            // Passes the event name and the remote uid to the shared status runnable; onUserJoined
            // and onLeaveChannel use the same runnable with their own names.
            runOnUiThread(new VideoUserStatusRunnable(VideoCallActivity.this, "onUserOffline", uid));
        }
        // Callback when the engine reports an error
        @Override
        public void onError(int err) {
            // Engine errors are only logged and then passed to handleEngineError; the call is not
            // torn down here.
            super.onError(err);
            AstroUtils.appendDebugLog("VideoCallActivity Error() " + err);
            handleEngineError();
        }
        // Callback when the user leaves the channel
        @Override
        public void onLeaveChannel(RtcStats stats) {
            runOnUiThread(new VideoUserStatusRunnable(VideoCallActivity.this, "onLeaveChannel", 0));
        }
        // Callback for the last mile network quality
        @Override
        public void onLastmileQuality(final int quality) {
            // Forwards the last-mile quality value unchanged to a relay that runs on the UI
            // thread.
            runOnUiThread(new VideoRtcEventRelayTwo(this, quality));
        }
        // Callback for the initial result of the last mile probe
        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            // Stops the probe as soon as a result arrives, so each probe gives at most one result
            // here.
            rtcEngine.stopLastmileProbeTest();
        }

        @Override
        public void onNetworkQuality(final int uid, int txQuality, final int rxQuality) {
            // Only the receive quality is forwarded; txQuality is dropped and no uid is filtered,
            // so reports for any user reach the relay.
            runOnUiThread(new VideoRtcEventRelay(this, rxQuality));
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // The joined remote uid goes to the status runnable under the name "onUserJoined".
            runOnUiThread(new VideoUserStatusRunnable(VideoCallActivity.this, "onUserJoined", uid));
        }
    }

    /**
     * Static, so code that holds only the activity can apply the remote mute state to the banner
     * and the flags. For example, "AudioOff" with "VideoOn" shows the banner with the mic-mute
     * icon and text and sets isAudioEnabled false and isVideoEnabled true. Values outside the four
     * combinations match no branch and change nothing. Any exception, such as views not yet bound,
     * is swallowed.
     */
    public static void updateMuteState(VideoCallActivity activity) {
        try {
            // Check the combination of audio and video mute states
            if (activity.audioState.equals("AudioOn") && activity.videoState.equals("VideoOn")) {
                // If both audio and video are enabled, hide the mute info layout
                activity.muteInfoLayout.setVisibility(View.GONE);
                activity.isAudioEnabled = true;
                activity.isVideoEnabled = true;
            } else if (activity.audioState.equals("AudioOff") && activity.videoState.equals("VideoOn")) {
                // If audio is muted and video is enabled, update the UI accordingly
                activity.muteInfoLayout.setVisibility(View.VISIBLE);
                activity.muteIcon.setImageResource(R.drawable.ic_live_mute);
                activity.muteInfoText.setText(activity.getResources().getString(R.string.muteInfoMic));
                activity.isAudioEnabled = false;
                activity.isVideoEnabled = true;
            } else if (activity.audioState.equals("AudioOn") && activity.videoState.equals("VideoOff")) {
                // If audio is enabled and video is muted, update the UI accordingly
                activity.muteInfoLayout.setVisibility(View.VISIBLE);
                activity.muteIcon.setImageResource(R.drawable.ic_live_mute_video);
                activity.muteInfoText.setText(activity.getResources().getString(R.string.muteInfoVideo));
                activity.isAudioEnabled = true;
                activity.isVideoEnabled = false;
            } else if (activity.audioState.equals("AudioOff") && activity.videoState.equals("VideoOff")) {
                // If both audio and video are muted, update the UI accordingly
                activity.muteInfoLayout.setVisibility(View.VISIBLE);
                activity.muteIcon.setImageResource(R.drawable.ic_live_mute);
                activity.muteInfoText.setText(activity.getResources().getString(R.string.muteInfoMicVideo));
                activity.isAudioEnabled = false;
                activity.isVideoEnabled = false;
            }
            VartaAstrologerApplication.getInstance();
        } catch (Exception e) {
            // Handle any exceptions that may occur during the update process
        }
    }

    /**
     * Uses the RTC SDK quality scale. 1 or 2 (excellent, good) dismisses the sheet. 5 and above
     * (very bad, down) may show it. 0, 3 and 4 (unknown, poor, bad) also dismiss it. Each
     * dismissal also starts the 10-second cool-down in showPoorNetworkView's dismiss listener.
     */
    public static void updateNetworkQuality(VideoCallActivity activity, final int rxQuality) {
        if (rxQuality > 0 && rxQuality < 3) {
            if (activity.networkStatusDialog != null) {
                activity.networkStatusDialog.dismiss();
                AstroUtils.appendDebugLog("VideoCallActivity hidePoorNetworkView() ");
            }
        } else if ((rxQuality > 4)) {
            activity.showPoorNetworkIfNeeded();
        } else {
            if (activity.networkStatusDialog != null) {
                activity.networkStatusDialog.dismiss();
                AstroUtils.appendDebugLog("VideoCallActivity hidePoorNetworkView() ");
            }
        }
    }

    /**
     * Posts the same status runnable used by the RTC handler, letting callers outside the UI
     * thread raise a channel event by name and uid.
     */
    public static void postChannelEvent(VideoCallActivity activity, String str, final int v) {
        // Run the block on the main thread of the activity
        activity.runOnUiThread(new VideoUserStatusRunnable(activity, str, v));
    }

    /**
     * Stops at the first missing permission. If both are granted it sets up the engine and then
     * watches acceptance; otherwise it asks the system, and the answer comes back to
     * onRequestPermissionsResult.
     */
    public final void checkPermission() {
        boolean granted = true;
        for (String per : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        AstroUtils.appendDebugLog("VideoCallActivity checkPermission() granted=" + granted);
        if (granted) {
            setUpActivityData();
            listenForAcceptance();
        } else {
            // Request code 0x16 (22) must match the check in onRequestPermissionsResult, or the
            // answer is ignored.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 0x16);
        }
    }

    /**
     * Sends the request to end the call.
     */
    public void endCallRequest() {
        // A failure to play the disconnect sound is ignored so the end request still goes out.
        try {
            AstroUtils.playCallDisconnectSound(this);
        } catch (Exception e) {
        }
        AstroUtils.appendDebugLog("VideoCallActivity endCallRequest() ");
        FontUtils.logChannelEnd(channelId, true, "Astrologer-Ended");

        // Cleared before the network check, so even an offline attempt counts as not running.
        // onError(VolleyError) then no longer returns early.
        callRunning = false;
        // Check for internet connectivity
        if (AstroUtils.isNetworkAvailable(appContext)) {
            VartaAstrologerApplication.getInstance();
            // The channel is remembered before activeChannel is cleared. If the 108 reply is not
            // status "1", or the request fails, markChatTransactionsOver can still flag
            // ChatTransactionsOver for it.
            endedChannelId = channelId;
            VartaAstrologerApplication.activeChannel = "";
            // The reply comes back to onResult with code 108, which dismisses the progress dialog
            // and cancels the queued disconnect-time write.
            AstroUtils.sendChatStatus(this, channelId, 108, "ended");
        } else {
            // Offline, no request is sent: the spinner from the confirmation dialog is dropped and
            // a snackbar explains why.
            dismissProgressDialog();
            showSnackbar(rootLayout, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Copies every call parameter from the intent into fields, with defaults of false, 0 or true
     * when an extra is missing. A null intent shows a toast and finishes.
     */
    public final void getDataFromIntent(Intent intent) {
        if (intent != null) {
            acceptClicked = intent.getBooleanExtra("accept_btn_clicked", false);
            callCharge = intent.getDoubleExtra(AppConstants.agoraCallDurationKey, 0);
            isAudioEnabled = intent.getBooleanExtra(AppConstants.agoraConsultationMicStatusKey, true);
            isVideoEnabled = intent.getBooleanExtra(AppConstants.agoraConsultationVideoStatusKey, true);
            speakerphoneEnabled = intent.getBooleanExtra(AppConstants.agoraConsultationSpeakerStatusKey, true);
            userType = intent.getStringExtra(AppConstants.agoraCallUserNameKey);

            // Only the exact value "User" turns off the birth-details fetch; an empty or null
            // value leaves it on.
            if (!TextUtils.isEmpty(userType) && userType.equals("User")) {
                shouldFetchBirthDetails = false;
            }

            userId = intent.getStringExtra("userid");
            callerName = intent.getStringExtra(AppConstants.agoraCallProfileUrlKey);
            token = intent.getStringExtra("token");
            channelId = intent.getStringExtra("channelid");
            String consultationType = AppConstants.agoraConsultationTypeVideo;
            VartaAstrologerApplication.getInstance();
            AstroUtils.appendDebugLog("VideoCallActivity getDataFromIntent() ");

            // Both call services are stopped once this screen has the call details, since the
            // screen now shows the call itself.
            if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                stopService(new Intent(appContext, AgoraCallRunningService.class));
            }

            if (AstroUtils.isServiceRunning(AgoraCallAppBackgroundService.class)) {
                stopService(new Intent(appContext, AgoraCallAppBackgroundService.class));
            }

        } else {
            Toast.makeText(appContext, getResources()
                    .getString(R.string.not_able_to_join), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads the video profile, stats and mirror settings from the "io.agora.openlive" preferences
     * file, with defaults of 2, false, 0, 0 and 0. If a stored value has a different type, the
     * getter throws and the remaining fields keep their earlier values.
     */
    public void loadPreferences() {
        try {
            SharedPreferences pref = getSharedPreferences("io.agora.openlive", Context.MODE_PRIVATE);
            videoConfig.videoDimenIndex = pref.getInt("pref_profile_index", 2);
            statsConfig.enabled = pref.getBoolean("pref_enable_stats", false);
            videoConfig.mirrorLocalIndex = pref.getInt("pref_mirror_local", 0);

            videoConfig.mirrorRemoteIndex = pref.getInt("pref_mirror_remote", 0);

            videoConfig.mirrorEncodeIndex = pref.getInt("pref_mirror_encode", 0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        AstroUtils.appendDebugLog("VideoCallActivity onBackPressed() ");
        // Check if the device is running Android Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Enter picture-in-picture mode for Android Oreo or higher
            enterPictureInPicture();
        } else {
            VartaAstrologerApplication.getInstance();
            // A service already running is stopped before startCallService, so exactly one start
            // with the current mic, video and channel extras follows.
            if (callRunning) {
                //startService
                //check if Agoraservice is already running then don't start
                if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                    stopService(new Intent(appContext, AgoraCallRunningService.class));
                }
                startCallService();
            } else {
                //if call is ended ,stop this service.
                if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                    stopService(new Intent(appContext, AgoraCallRunningService.class));
                }
            }
            // Runs before finish, so the channel is left and the listeners are removed even when
            // the call goes on in the service.
            cleanupCallResources();
            finish();
        }
    }

    public final void enterPictureInPicture() {
        try {
            PictureInPictureParams.Builder pictureInPictureParamsBuilder;

            // The full display size sets the PiP aspect ratio; see the note below for which ratios
            // are accepted.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // The ratio comes from the full display size, e.g. 1080x2340 gives 1080/2340 ≈ 0.46.
            // Android rejects PiP ratios outside roughly 1:2.39 to 2.39:1. A 1080x2640 screen (≈
            // 0.41) would therefore throw, and the catch below would then enter PiP with the
            // default aspect ratio.
            Rational aspectRatio = new Rational(width, height);
            pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            pictureInPictureParamsBuilder.setAspectRatio(aspectRatio).build();

            enterPictureInPictureMode(pictureInPictureParamsBuilder.build());
        } catch (Exception e) {
            // Handle any exceptions that may occur during picture-in-picture creation
            try {
                // Second try with default params, used when the computed ratio or the first
                // request throws; any failure here is dropped.
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Creates the database instance lazily if it is still null and points at Channels/<channelId>.
     * The acceptance listener and the disconnect-time handlers all use this node.
     */
    public DatabaseReference getChannelReference() {
        if (firebaseDatabase == null)
            firebaseDatabase = FirebaseDatabase.getInstance();
        return firebaseDatabase.getReference("Channels").child(channelId);
    }

    /**
     * Does nothing if the dialog was never created or is already hidden; a dismiss failure is only
     * printed.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace(); // Print the stack trace in case of an exception
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        AstroUtils.appendDebugLog("VideoCallActivity onCreate() ");
        // appContext must be set before getDataFromIntent and initViews, which use it to stop
        // services and load drawables.
        appContext = this;
        callTimer = new Timer();
        // The static join flag is reset so a join from an earlier call cannot stop the new call's
        // 60-second timeout.
        isRemoteUserJoined = false;
        firebaseDatabase = FirebaseDatabase.getInstance();
        RequestQueue requestQueue = ImageLoaderManager.getInstance(appContext).requestQueue;
        timeoutHandler = new Handler();
        // Reading the intent must come before initViews, which uses userType and acceptClicked to
        // pick the start path.
        getDataFromIntent(getIntent());
        initViews();
    }

    /**
     * Exits the call screen 5000 ms later. It is used after invitation failures and denied
     * permissions, and the dialog or snackbar stays on screen in the meantime.
     */
    public final void endCallAfterDelay() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitCallScreen();
            }
        }, 5000);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry data and do not come from the ongoing-call notification restart
        // the flow. initViews then runs the accept or permission path again and adds a new local
        // preview container.
        AstroUtils.appendDebugLog("VideoCallActivity onCreate() ");

        // Check if the intent has data and the call is not for an ongoing notification
        if (intent.getData() != null && !intent.getBooleanExtra("ongoing_notification", false)) {
            getDataFromIntent(intent);
            initViews();
        }
    }

    @Override
    public void onResume() {
        // Stops a disconnect tone left playing when the screen comes back to the front.
        super.onResume();
        // Stop the disconnection tone if it is still playing
        AstroUtils.stopChatDisconnectTone();
    }

    @Override
    public void onPause() {
        // On Android O and later every pause tries to enter picture-in-picture, so leaving the
        // screen by any route keeps the video visible.
        super.onPause();

        // Check if the device is running Android Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Enter picture-in-picture mode for Android Oreo or higher
            enterPictureInPicture();
        }
    }

    /**
     * Handles changes in picture-in-picture mode.
     *
     * @param isInPictureInPictureMode True if the activity is now in picture-in-picture mode, false otherwise
     * @param newConfig                The new configuration of the device
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // A state of CREATED here means the activity is no longer started, as when the PiP window
        // has been dismissed. The call is then ended rather than resized.
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            // If the activity is no longer started, log the event and end the call request
            AstroUtils.logFirebaseEvent(AppConstants.exitVideoCallFromPipEvent, AppConstants.itemClickEvent);
            AstroUtils.appendDebugLog("VideoCallActivity onPictureInPictureModeChanged endCallRequest() ");
            endCallRequest();
            return;
        }

        // Set the flag indicating whether the activity is in picture-in-picture mode
        inPictureInPicture = isInPictureInPictureMode;

        if (isInPictureInPictureMode) {
            // Hide various UI elements when entering picture-in-picture mode
            switchCameraButton.setVisibility(View.GONE);
            micButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            endCallButton.setVisibility(View.GONE);
            birthDetailsLayout.setVisibility(View.GONE);

            // Remove the local view container from the root layout and add it again in the updated picture-in-picture mode
            rootLayout.removeView(localViewContainer);
            addLocalVideoView(getResources().getDimension(R.dimen.canvas_local_width_pip),
                    getResources().getDimension(R.dimen.canvas_local_height_pip));
        } else {
            // Show various UI elements when exiting picture-in-picture mode
            switchCameraButton.setVisibility(View.VISIBLE);
            micButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            endCallButton.setVisibility(View.VISIBLE);
            // The birth-details bar is only brought back when openBirthDetailDialog has set both
            // URLs.
            if (!TextUtils.isEmpty(kundaliUrl) && !TextUtils.isEmpty(virtualKundaliUrl)) {
                birthDetailsLayout.setVisibility(View.VISIBLE);
            }
            rootLayout.removeView(localViewContainer);
            addLocalVideoView(getResources().getDimension(R.dimen.canvas_local_width),
                    getResources().getDimension(R.dimen.canvas_local_height));
        }
        // Needed in both branches because the container that held the preview surface was just
        // replaced.
        setupLocalVideo();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the engine, listeners and receiver are released while the
        // context is still valid.
        cleanupCallResources();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x16) {
            // An empty result array, as when the request is interrupted, counts as denied.
            // Otherwise every entry must be granted; for example [0, -1] stops at the second entry
            // with granted false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = (result == PackageManager.PERMISSION_GRANTED);
                if (!granted) break;
            }
            if (granted) {
                // Unlike checkPermission, this path starts the acceptance listener before
                // setUpActivityData.
                listenForAcceptance();
                setUpActivityData();
            } else {
                // Without both permissions the call cannot start, so the user is told and the
                // screen exits after the 5-second delay.
                showSnackbar(rootLayout, getResources().getString(R.string.need_necessary_permissions));
                endCallAfterDelay();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The button's activated state means "mic on". Each click flips the engine's audio stream, the
     * button background and the local flag, and publishes the new state under isAstroAudioMuted.
     */
    public void onMuteAudioClicked(View v) {
        if (v.isActivated()) {
            rtcEngine.muteLocalAudioStream(true);

            v.setActivated(false);
            micButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.circle_red));
            updateAstroAudioStatus("AudioOff");
            isAudioEnabled = false;
        } else {
            rtcEngine.muteLocalAudioStream(false);

            v.setActivated(true);
            micButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bg_gray_circle));

            updateAstroAudioStatus("AudioOn");
            isAudioEnabled = true;
        }

        VartaAstrologerApplication.getInstance();
    }

    /**
     * Besides muting the stream, enableLocalVideo(false) stops camera capture, and it is enabled
     * again when video is turned back on. The state is published under isAstroVideoMuted.
     */
    public void onMuteVideoClicked(View v) {
        if (v.isActivated()) {
            rtcEngine.muteLocalVideoStream(true);
            v.setActivated(false);
            rtcEngine.enableLocalVideo(false);
            videoButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.circle_red));
            updateAstroVideoStatus("VideoOff");
            isVideoEnabled = false;
        } else {
            rtcEngine.muteLocalVideoStream(false);

            v.setActivated(true);
            rtcEngine.enableLocalVideo(true);
            videoButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bg_gray_circle));
            updateAstroVideoStatus("VideoOn");
            isVideoEnabled = true;
        }
    }

    public void handleEngineError() {
    }

    /**
     * Shows a long snackbar with a dark purple background and white 16sp text; a failure to style
     * or show it is only logged.
     */
    public void showSnackbar(View view, String message) {
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_purple));
            TextView mainTextView = (TextView) (snackbar.getView()).findViewById(R.id.snackbar_text);
            mainTextView.setTextColor(Color.WHITE);
            mainTextView.setTextSize(16);
            snackbar.show();
        } catch (Exception e) {
            Log.e("Exceptionsnackbar", " : " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String result, int networkCall) {
        // Check if the network call is related to accepting an invite
        if (networkCall == 111) {
            try {
                // Log the response for debugging purposes
                AstroUtils.appendDebugLog("VideoCallActivity GET_ACCEPT_INVITE_FDB response=" + result);
                // Log a successful response in Firebase
                AstroUtils.logFirebaseEvent(AppConstants.internetVideoCallSuccessEvent, AppConstants.apiResponseEvent);
                // Get the status from the JSON response
                String status = new JSONObject(result).getString("Status".toLowerCase());
                if (status.equals("1")) {
                    // If status is 1, proceed with permission check and unregister the login receiver
                    checkPermission();
                    if (myLoginFDBReceiver != null) {
                        LocalBroadcastManager.getInstance(this).unregisterReceiver(myLoginFDBReceiver);
                    }
                } else if (status.equals("100")) {
                    // If status is 100, log the response and register for broadcast to wait for login
                    AstroUtils.logFirebaseEvent(AppConstants.internetVideoCall100Event, AppConstants.apiResponseEvent);
                    // Status "100" waits for a background login broadcast. The receiver then sends
                    // the accept request again or fails with code 100.
                    LocalBroadcastManager.getInstance(this).registerReceiver(myLoginFDBReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));
                    try {
                        // Start the login service if the user is logged in
                        if (AstroUtils.isLoggedIn(this)) {
                            // The login service is started only for a logged-in user; otherwise
                            // nothing sends the broadcast, and a failure to start the service is
                            // ignored.
                            startService(new Intent(this, Loginservice.class));
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // For other status codes, log the response and show the failure message
                    AstroUtils.logFirebaseEvent(AppConstants.internetVideoCallResponsePrefix + status, AppConstants.apiResponseEvent);
                    // Any other status is shown in the failure dialog with the status in brackets,
                    // then the screen exits after 5 seconds.
                    runOnUiThread(new VideoInvitationFailedDialog(this, getString(R.string.unable_to_connect_call) + " (" + status + ")"));
                    endCallAfterDelay();
                }
            } catch (JSONException e) {
                // Handle JSON parsing exception
                e.printStackTrace();
            }
        }

        // Check if the network call is related to ending a chat
        if (networkCall == 108) {
            // Dismiss the progress dialog
            dismissProgressDialog();
            try {
                // Remove the disconnect listener from Firebase for the astrologer disconnect time
                getChannelReference().child("AstrologerDisconnectTime").onDisconnect().cancel();
            } catch (Exception ignored) {
            }
            try {
                // Parse the response and check the status
                JSONObject json = new JSONObject(result);
                String status = json.getString("Status".toLowerCase());
                // Status "1" clears endedChannelId, so a later error cannot mark this channel. Any
                // other status flags ChatTransactionsOver through markChatTransactionsOver.
                if (status.equals("1")) {
                    // If the status is 1 (successfully chat ended), mark the chat as not running
                    callRunning = false;
                    endedChannelId = "";
                    Toast.makeText(appContext, getResources()
                            .getString(R.string.call_ended), Toast.LENGTH_SHORT).show();
                } else {
                    // Mark chat transactions as over
                    markChatTransactionsOver();
                }
            } catch (Exception e) {
                // Handle any exceptions during response parsing
                e.printStackTrace();
            }
        } else if (networkCall == 119) {
            try {
                AstroUtils.appendLog("OpenKundli From GetBirthDetails Res=" + result);

                // Parse the JSON response
                Object object = new JSONTokener(result).nextValue();

                // Check if the response contains a JSON object or an array of birth details
                if (object instanceof JSONObject) {
                    // Codes "6", "5" and "7" each show their own snackbar; any other object status
                    // is ignored.
                    String status = new JSONObject(result).getString("Status");
                    if (status.equals("6")) {
                        // No recent call
                        showSnackbar(rootLayout, getResources().getString(R.string.no_recent_call));
                    } else if (status.equals("5")) {
                        // No record with the provided user ID
                        showSnackbar(rootLayout, getResources().getString(R.string.no_record));
                    } else if (status.equals("7")) {
                        // No birth detail of the user
                        showSnackbar(rootLayout, getResources().getString(R.string.no_birth_found));
                    }
                } else if (object instanceof JSONArray) {
                    // Parse the response as a JSON array of birth details
                    String decodedClusterId = new String(result.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    JSONArray birthDetailsArray = new JSONArray(decodedClusterId);

                    // Check the result status in the first element of the array
                    if (birthDetailsArray.getJSONObject(0).getString("Result").equals("1")) {
                        // Birth details found, open the birth detail dialog with the second element
                        openBirthDetailDialog(birthDetailsArray.getJSONObject(1));
                    } else {
                        // No recent call with the provided user ID
                        showSnackbar(rootLayout, getResources().getString(R.string.no_recent_call));
                    }
                }
            } catch (Exception e) {
                // Handle any exceptions during response parsing
                e.printStackTrace();
                AstroUtils.appendLog("OpenKundli From GetBirthDetails Exception =" + e);
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // While the call runs, only the birth details request (119) can be in flight. The call
        // goes on without them. Any other network error exits the call screen. If an end request
        // was in flight, its channel is first marked as having its transactions over.
        if (callRunning) return;
        dismissProgressDialog();
        if (!TextUtils.isEmpty(endedChannelId)) {
            markChatTransactionsOver();
        }
        exitCallScreen();
    }

    public final void initViews() {
        // Binds every control, adds the empty local preview container and then starts one of two
        // paths: the accept invite, or a direct permission check.
        birthDetailsLayout = findViewById(R.id.llBirthDetails);
        openKundaliButton = findViewById(R.id.btnOpenKundali);
        callerBirthDetailsView = findViewById(R.id.callerBirthDetails);
        switchCameraButton = findViewById(R.id.ivVideoCallSwitch);
        micButton = findViewById(R.id.ivVideoCallMic);
        videoButton = findViewById(R.id.ivVideoCallVideo);
        astroNameText = findViewById(R.id.tvVideoCallAstroName);

        if (!TextUtils.isEmpty(userType)) {
            astroNameText.setText(userType);
        }
        durationText = findViewById(R.id.tvVideoCallDuration);
        endCallButton = findViewById(R.id.ivVideoCallEnd);
        muteInfoLayout = findViewById(R.id.cl_mute_info);
        muteInfoText = findViewById(R.id.text_mute_info);
        muteIcon = findViewById(R.id.mute_image_icon);
        rootLayout = findViewById(R.id.root);
        remoteUserOfflineView = findViewById(R.id.remote_user_offline);
        // Only the container is added here; the camera surface goes in later through
        // setupLocalVideo, once the engine exists.
        addLocalVideoView(getResources().getDimension(R.dimen.canvas_local_width),
                getResources().getDimension(R.dimen.canvas_local_height));
        endCallButton = findViewById(R.id.ivVideoCallEnd);
        endCallButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        openKundaliButton.setOnClickListener(this);
        // A call accepted from a notification first confirms with the server (request 111), and
        // the remote_user_offline view is shown meanwhile. Otherwise setup starts at once with the
        // permission check.
        if (acceptClicked) {
            remoteUserOfflineView.setVisibility(View.VISIBLE);
            sendAcceptInvite(AppConstants.acceptInternetVoiceCallUrl);
        } else {
            checkPermission();
        }
        AstroUtils.appendDebugLog("VideoCallActivity inti() ");
    }

    @Override
    public void onClick(View view) {
        // Sends each control to its action. The end button opens a confirmation dialog rather than
        // ending at once.
        int viewId = view.getId();
        if (viewId == R.id.btnOpenKundali) {
            // Both URLs are set only by openBirthDetailDialog, so before a successful
            // birth-details reply the button only shows a toast.
            if (!TextUtils.isEmpty(kundaliUrl) && !TextUtils.isEmpty(virtualKundaliUrl)) {
                // Log Firebase event for opening Kundali from video call
                AstroUtils.logFirebaseEvent(AppConstants.openKundaliFromVideoCallEvent, AppConstants.itemClickEvent);

                try {
                    // Log a Firebase event if the Kundli app is installed
                    if (AstroUtils.isPackageInstalled(getApplicationContext(), "com.zalratec.astrosage")) {
                        AstroUtils.logFirebaseEvent(AppConstants.astrologerInstalledEvent, AppConstants.appInstalledEvent);
                    }
                } catch (Exception ignores) {

                }

                // Open the Kundli app with Kundali details
                AstroUtils.openCompanionApp(appContext, virtualKundaliUrl, kundaliUrl);
            } else {
                // Display a message if the birth place or time is not valid
                Toast.makeText(getApplicationContext(), "Birth place is not valid.", Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.ivVideoCallMic) {
            // Toggle microphone
            onMuteAudioClicked(micButton);
        } else if (viewId == R.id.ivVideoCallSwitch) {
            // Switch camera
            rtcEngine.switchCamera();
        } else if (viewId == R.id.ivVideoCallVideo) {
            // Toggle video
            onMuteVideoClicked(videoButton);
        } else if (viewId == R.id.ivVideoCallEnd) {
            // End call confirmation dialog (Simple style)
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.end_chat_confirm_dialog, null);
            builder.setView(dialogView);
            TextView end_chat_confirmation_text = (TextView) dialogView.findViewById(R.id.end_chat_confirm_text);
            // The loaded typeface is also stored in the static FontUtils.typeface as a side effect
            // of this call.
            end_chat_confirmation_text.setTypeface(FontUtils.typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBold.ttf"));
            end_chat_confirmation_text.setText(getResources().getString(R.string.end_call_confirm));
            TextView yesButton = (TextView) dialogView.findViewById(R.id.end_chat_yes);
            TextView noButton = (TextView) dialogView.findViewById(R.id.end_chat_no);

            // Create the dialog
            final AlertDialog dialog = builder.create();

            // Handle Yes button click
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AstroUtils.logFirebaseEvent(AppConstants.endVideoCallClickEvent, AppConstants.itemClickEvent);
                    dialog.dismiss();
                    // The spinner is dismissed by the 108 reply, by the offline branch of
                    // endCallRequest or by onError.
                    showProgressDialog();
                    AstroUtils.appendDebugLog("VideoCallActivity ivVideoCallEnd endCallRequest() ");
                    endCallRequest();
                }
            });

            // Handle No button click
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        }
    }

    /**
     * Reuses one dialog instance. It is made non-cancelable, with outside touches ignored, so back
     * and taps cannot hide it while the end request is pending.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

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
    public void onUserLeaveHint() {
        // Called when the user leaves with Home. On Android O and later this enters
        // picture-in-picture; on older versions the call service is always restarted. Unlike
        // onBackPressed, this path neither checks callRunning nor closes the screen.
        super.onUserLeaveHint();
        // Check if the device is running Android Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            enterPictureInPicture();
        } else {
            //if call is running and astrologer presses home button.
            if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                stopService(new Intent(appContext, AgoraCallRunningService.class));
            }
            startCallService();
        }

    }

    // Listen for changes in acceptance status in Firebase
    public final void listenForAcceptance() {
        try {
            // Remove existing listener if there is any
            if (acceptRef != null && acceptListener != null) {
                acceptRef.removeEventListener(acceptListener);
            }

            // Get reference to the acceptance status in Firebase
            acceptRef = getChannelReference();

            // Add a ValueEventListener to track changes in acceptance status
            acceptListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Retrieve acceptance status and end chat flag from the data snapshot
                        Map<String, Object> hashMap = (Map<String, Object>) dataSnapshot.getValue();

                        String userAccepted = (String) hashMap.get("UserAccepted");
                        boolean endChat = (Boolean) hashMap.get("EndChat");

                        Log.d("FirebaseRealTimeDBacpt", userAccepted + "=>" + endChat);

                        // Update call status based on acceptance and end chat flags
                        if (userAccepted.equalsIgnoreCase("true") && !endChat) {
                            acceptRef.removeEventListener(this);
                        } else if ((userAccepted.equals("Cancelled") || userAccepted.equals("false")) && endChat) {
                            callRunning = false;
                            acceptRef.removeEventListener(this);
                            VartaAstrologerApplication.getInstance();
                            VartaAstrologerApplication.activeChannel = "";
                        }
                    } catch (Exception e) {
                        // Handle exceptions
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Database listener cancelled
                }
            };

            // Add the listener to start tracking changes
            acceptRef.addValueEventListener(acceptListener);

        } catch (Exception e) {
            // Handle exceptions
        }
    }

    public final void openBirthDetailDialog(JSONObject jsonObject) {
        // Every required key is read first; a missing one throws and leaves both URLs and the bar
        // unchanged. The chart URL is built from the same fields.
        try {
            AstroUtils.appendLog("OpenKundli From GetBirthDetails openBirthDetailDialog()");
            String kundliUrl = jsonObject.getString("KundliUrl");
            String place = jsonObject.getString("Place");
            String day = jsonObject.getString("Day");
            String month = jsonObject.getString("Month");
            String year = jsonObject.getString("Year");
            String hour = jsonObject.getString("Hour");
            String minute = jsonObject.getString("Minute");
            String second = jsonObject.getString("Second");
            String latDeg = jsonObject.getString("LatDeg");
            String latMin = jsonObject.getString("LatMin");
            String latDir = jsonObject.getString("LatNS");
            String longDeg = jsonObject.getString("LongDeg");
            String longMin = jsonObject.getString("LongMin");
            String longDir = jsonObject.getString("LongEW");
            String timeZone = jsonObject.getString("TimeZone");
            String daylight = jsonObject.getString("dst");
            String gender = jsonObject.getString("Gender");
            String name = jsonObject.getString("Name");
            if (jsonObject.has("MaritalStatus")) {
                jsonObject.getString("MaritalStatus");
            }
            if (jsonObject.has("Occupation")) {
                jsonObject.getString("Occupation");
            }

            // Set only after all required keys were read, so the Open Kundali button never sees a
            // half-filled pair.
            this.kundaliUrl = kundliUrl;

            // For example, day 5, month 3, year 1990, hour 14, minute 30 and second 0 give
            // "5/3/1990" and "14:30:0"; the parts are not zero-padded.
            String dob = day + '/' + month + '/' + year;
            String timeOfBirth = hour + ':' + minute + ':' + second;

            // Only name and place are URL-encoded; the numeric and direction fields are passed as
            // the server sent them.
            String virtualKundaliUrl = "https://www.kundli-portal.example/virtual/openkundali?" + "gender=" + gender
                    + "&name=" + Uri.encode(name) + "&place=" + Uri.encode(place) + "&day=" + day + "&month=" + month
                    + "&year=" + year + "&hour=" + hour + "&minute=" + minute + "&second=" + second
                    + "&long-deg=" + longDeg + "&long-min=" + longMin + "&long-dir=" + longDir
                    + "&lat-deg=" + latDeg + "&lat-min=" + latMin + "&lat-dir=" + latDir
                    + "&time-zone=" + timeZone + "&dst=" + daylight;
            this.virtualKundaliUrl = virtualKundaliUrl;
            Log.d("virtualKundaliUrl", virtualKundaliUrl);
            AstroUtils.appendLog("OpenKundli From GetBirthDetails openBirthDetailDialog() virtualKundaliUrl =>" + virtualKundaliUrl);

            String consultText = "Birth Details" + " - " + dob + ", " + timeOfBirth + ", " + place;

            callerBirthDetailsView.setText(consultText);
            // The bar stays visible until PiP hides it; leaving PiP shows it again because both
            // URLs are now set.
            birthDetailsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full teardown used on failures and timeouts. It clears the active channel, releases the
     * call, withdraws the disconnect-time write and closes this activity along with those below it
     * in the task.
     */
    public final void exitCallScreen() {
        try {
            AstroUtils.playCallDisconnectSound(this);
        } catch (Exception e) {
        }
        try {
            VartaAstrologerApplication.getInstance();
            VartaAstrologerApplication.activeChannel = "";
            // Cleanup runs before finishAffinity so the engine and listeners are released even if
            // the later steps fail.
            cleanupCallResources();
            try {
                getChannelReference().child("AstrologerDisconnectTime").onDisconnect().cancel();
            } catch (Exception ignored) {
            }
            callRunning = false;
            finishAffinity();
        } catch (Exception e) {
            // Handle any exceptions during resource cleanup
        }
    }

    public final void setUpActivityData() {
        // Starts the call proper: engine creation, preview, channel join, database listeners, the
        // initial mute states, the birth-details fetch and the 60-second no-join timeout, in that
        // order.
        AstroUtils.appendDebugLog("VideoCallActivity setUpActivityData() CALL_RUNNING=" + channelId);

        VartaAstrologerApplication.getInstance();
        // The channel is recorded as active app-wide before joining; endCallRequest,
        // exitCallScreen and a cancelled acceptance clear it again.
        VartaAstrologerApplication.activeChannel = channelId;

        callRunning = true;

        try {
            // Create the RtcEngine
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = getBaseContext();
            config.mAppId = appContext.getString(R.string.livestreaming_app_id);
            config.mEventHandler = rtcEventHandler;
            // If creation throws, rtcEngine stays null and the later engine calls in this method
            // fail outside any try.
            rtcEngine = RtcEngine.create(this, appContext.getString(R.string.livestreaming_app_id), rtcEventHandler);

            loadPreferences();
            // Enable video in the SDK
            rtcEngine.enableVideo();
        } catch (Exception e) {
            e.toString();
            handleEngineError();
        }
        try {

            // Checked again because onNewIntent can reach this method through initViews. Without
            // both permissions the preview and join are skipped and a toast is shown.
            boolean granted = ContextCompat.checkSelfPermission(this, REQUIRED_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, REQUIRED_PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // The local surface is bound before the preview starts, so the preview has a view
                // to render into.
                setupLocalVideo();
                rtcEngine.startPreview();
                // A non-numeric userId throws here, before the join. The catch below then shows
                // the error toast and the channel is not joined.
                Long.parseLong(userId);
                String decodedToken;
                try {
                    // The token arrives URL-encoded in the intent, so it is decoded before it
                    // reaches joinChannel.
                    decodedToken = URLDecoder.decode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                // Join the RTC channel with the decoded token
                rtcEngine.joinChannel(decodedToken, channelId, "", 0);
                // The broadcaster role lets the local audio and video be published to the channel.
                rtcEngine.setClientRole(CLIENT_ROLE_BROADCASTER);
            } else
                Toast.makeText(getApplicationContext(), "Permissions was not granted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(appContext, "Joining error is :" + e, Toast.LENGTH_LONG).show();
        }

        try {
            // Each of the three node listeners below is removed before a new one is attached, so a
            // repeated setup does not stack listeners on the same node.
            if (endChatRef != null && endChatListener != null)
                endChatRef.removeEventListener(endChatListener);
            // EndChat under the channel is watched by its own listener, separate from the
            // acceptance listener on the whole node.
            endChatRef = firebaseDatabase.getReference("Channels/" + channelId + "/EndChat");
            endChatListener = new VideoEndCallListener(this);
            endChatRef.addValueEventListener(endChatListener);
        } catch (Exception e) {
        }
        try {
            if (audioMutedRef != null && audioMutedListener != null)
                audioMutedRef.removeEventListener(audioMutedListener);
            audioMutedRef = firebaseDatabase.getReference("Channels/" + channelId + "/isAudioMuted");
            audioMutedListener = new VideoChannelValueListener(this);
            audioMutedRef.addValueEventListener(audioMutedListener);
        } catch (Exception e) {
        }

        try {
            if (videoMutedRef != null && videoMutedListener != null)
                videoMutedRef.removeEventListener(videoMutedListener);
            videoMutedRef = firebaseDatabase.getReference("Channels/" + channelId + "/isVideoMuted");
            videoMutedListener = new VideoChannelIdListener(this);
            videoMutedRef.addValueEventListener(videoMutedListener);
        } catch (Exception e) {
        }

        // The starting mic and camera state from the intent is applied to the engine and the
        // buttons, and published under isAstroAudioMuted and isAstroVideoMuted, so the database
        // matches from the first frame.
        rtcEngine.setEnableSpeakerphone(speakerphoneEnabled);
        micButton.setActivated(isAudioEnabled);
        videoButton.setActivated(isVideoEnabled);
        if (isAudioEnabled) {
            rtcEngine.muteLocalAudioStream(false);
            micButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bg_gray_circle));
            updateAstroAudioStatus("AudioOn");
        } else {
            rtcEngine.muteLocalAudioStream(true);
            micButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.circle_red));
            updateAstroAudioStatus("AudioOff");
        }
        if (isVideoEnabled) {
            rtcEngine.enableLocalVideo(true);
            rtcEngine.muteLocalVideoStream(false);
            videoButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bg_gray_circle));
            updateAstroVideoStatus("VideoOn");
        } else {
            rtcEngine.enableLocalVideo(false);
            rtcEngine.muteLocalVideoStream(true);
            videoButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.circle_red));
            updateAstroVideoStatus("VideoOff");
        }

        // If no remote user has joined when this runs, the call is ended through the normal end
        // request and an analytics event records why.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isRemoteUserJoined) {
                    AstroUtils.appendDebugLog("VideoCallActivity isRemoteUserJoined endCallRequest() ");
                    AstroUtils.logFirebaseEvent(AppConstants.endVideoCallRemoteNotJoinEvent, AppConstants.itemClickEvent);
                    endCallRequest();
                }
            }
        };
        // The birth details come back in onResult under code 119; offline, only a snackbar is
        // shown and no retry is scheduled.
        if (shouldFetchBirthDetails) {
            if (AstroUtils.isNetworkAvailable(appContext)) {
                AstroUtils.fetchKundli(this, 119);
            } else {
                showSnackbar(rootLayout, getResources().getString(R.string.no_internet));
            }
        }
        // The timeout fires 60000 ms after setup. cleanupCallResources removes it, so a call torn
        // down earlier never fires it.
        timeoutHandler.postDelayed(timeoutRunnable, 60000);
    }

    // Clean up call-related resources and listeners
    public final void cleanupCallResources() {
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("ongoing_call_notification", 10002);
        if (endChatRef != null && endChatListener != null) {
            endChatRef.removeEventListener(endChatListener);
        }

        if (acceptRef != null && acceptListener != null) {
            acceptRef.removeEventListener(acceptListener);
        }

        if (audioMutedRef != null && audioMutedListener != null) {
            audioMutedRef.removeEventListener(audioMutedListener);
        }
        if (videoMutedRef != null && videoMutedListener != null) {
            videoMutedRef.removeEventListener(videoMutedListener);
        }
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(myLoginFDBReceiver);
        if (callTimer != null) {
            if (callTimerTask != null) {
                callTimerTask.cancel();
            }
            callTimer.cancel();
        }

        if (remoteVideoView != null) {
            remoteVideoView.setVisibility(View.GONE);
        }

        if (localVideoView != null) {
            localVideoView.setVisibility(View.GONE);
        }
        if (rtcEngine != null) {
            // The preview is stopped and the channel left on this thread, before the engine
            // release below.
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
        }

        // The engine release is handed to a separate thread instead of running on the caller's
        // thread.
        Thread engineDestroyerThread = new Thread(new VideoEngineReleaser(this));
        engineDestroyerThread.start();

        // Removing the pending timeout stops a later end request for a call that is already gone.
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    public final void sendAcceptInvite(String acceptInviteUrl) {
        // The reply arrives in onResult under code 111. When offline, a snackbar is shown and
        // nothing is retried.
        try {
            // Log Firebase event for sending an invite
            AstroUtils.logFirebaseEvent(AppConstants.acceptVideoInternetCallRequestEvent, AppConstants.apiCallEvent);

            // Check for internet connection
            if (AstroUtils.isNetworkAvailable(appContext)) {
                // Log debug information about sending the invite
                AstroUtils.appendDebugLog("VideoCallActivity sendAcceptInvite()");
                AstroUtils.sendAcceptInvite(VideoCallActivity.this, acceptInviteUrl, 111);
            } else {
                // Show a Snackbar indicating no internet connection
                showSnackbar(rootLayout, getResources().getString(R.string.no_internet));
            }

            // Cancel any existing call notification
            AstroUtils.cancelNotification(VideoCallActivity.this);
        } catch (Exception ignored) {
        }
    }

    // Handle markChatTransactionsOver logic
    public final void markChatTransactionsOver() {
        try {
            // Check if the ended channel ID is empty
            if (TextUtils.isEmpty(endedChannelId)) {
                return;
            }

            // Point the channel reference at the ended channel
            acceptRef = firebaseDatabase.getReference("Channels/" + endedChannelId);

            // Set ChatTransactionsOver to true for the specified channel
            acceptRef.child("ChatTransactionsOver").setValue(true);

            // Reset the endedChannelId after setting acceptRef
            endedChannelId = "";
        } catch (Exception ignored) {
        }
    }

    public final void addLocalVideoView(float width, float height) {
        // Builds a new rounded container each time, sized in pixels from the given dimensions and
        // anchored at the bottom end of the root. The margins depend on inPictureInPicture, and
        // the container listens for drags.
        localViewContainer = new FrameLayout(this);
        localViewContainer.setBackground(ContextCompat.getDrawable(appContext, R.drawable.bg_rounded_white));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        if (inPictureInPicture) {
            params.rightMargin = (int) getResources().getDimension(R.dimen.canvas_local_height_end_margin_pip);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.canvas_local_height_bottom_margin_pip);
        } else {
            params.rightMargin = (int) getResources().getDimension(R.dimen.canvas_local_height_end_margin);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.canvas_local_height_bottom_margin);
        }

        params.gravity = Gravity.BOTTOM | Gravity.END;
        localViewContainer.setLayoutParams(params);
        rootLayout.addView(localViewContainer);
        localViewContainer.setOnTouchListener(this);
    }

    /**
     * Queues a server-side write of the server timestamp to AstrologerDisconnectTime that the
     * database runs if this client's connection drops. The 108 reply and exitCallScreen withdraw
     * it.
     */
    public final void setAstrologerDisconnectTime() {
        try {
            // Log a debug message indicating the disconnect time for the astrologer
            AstroUtils.appendDebugLog("VideoCallActivity AstrologerDisconnectTime ) ");

            // Set the onDisconnect handler to update the AstrologerDisconnectTime in the database
            getChannelReference().child("AstrologerDisconnectTime").onDisconnect().setValue(ServerValue.TIMESTAMP);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new SurfaceView on every call, so the container must be fresh or emptied first.
     * Render mode HIDDEN fills the view and crops the edges, and uid 0 binds the local user.
     */
    public final void setupLocalVideo() {
        // Create a SurfaceView for local camera preview
        localVideoView = RtcEngine.CreateRendererView(getBaseContext());
        // Set the local video Z-order to display it on top of the remote video
        localVideoView.setZOrderMediaOverlay(true);
        // Add the local video view to the local view container
        localViewContainer.addView(localVideoView);

        // Capture is switched on here even if video was turned off before a PiP change, until
        // setUpActivityData or a toggle applies the state again.
        rtcEngine.enableLocalVideo(true);

        // Set up the local video with VideoCanvas
        rtcEngine.setupLocalVideo(new VideoCanvas(localVideoView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragOffsetX = v.getX() - event.getRawX();
                dragOffsetY = v.getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                viewX = event.getRawX() + dragOffsetX;
                viewY = event.getRawY() + dragOffsetY;

                // Check if the new position is within the bounds of the parent layout
                if (viewX <= 0 || viewX >= width - v.getWidth() || viewY <= 0 || viewY >= height - v.getHeight()) {
                    // Don't update if the new position is outside the bounds of the parent layout
                } else {
                    // Update the position of the local video view
                    v.animate()
                            .x(event.getRawX() + dragOffsetX)
                            .y(event.getRawY() + dragOffsetY)
                            .setDuration(0)
                            .start();

                    return true;
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Replaces any existing sheet with a new one, shows it and blocks further sheets until 10
     * seconds after this one is dismissed. Dismissing the old sheet here also runs its own delayed
     * re-enable.
     */
    public final void showPoorNetworkView() {
        try {
            AstroUtils.appendDebugLog("VideoCallActivity showPoorNetworkView() ");
            // Dismiss the existing dialog if it is showing
            if (networkStatusDialog != null) {
                networkStatusDialog.dismiss();
                networkStatusDialog = null;
            }

            // Create and show a new network status dialog
            networkStatusDialog = new BottomSheetDialog(this);
            networkStatusDialog.setContentView(R.layout.network_status_layout);
            Window window = networkStatusDialog.getWindow();
            // Clears the default bottom-sheet background so the layout's own shape shows.
            Objects.requireNonNull(window).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            ImageView closeButton = networkStatusDialog.findViewById(R.id.close_network_view);

            // Set close button click listener
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkStatusDialog.dismiss();
                }
            });

            // Set flag to prevent showing the dialog again immediately
            canShowNetworkDialog = false;
            networkStatusDialog.show();

            // Set dismiss listener to re-enable showing the dialog after 10 seconds
            networkStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AstroUtils.logFirebaseEvent(AppConstants.closePoorNetworkViewEvent, AppConstants.itemClickEvent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canShowNetworkDialog = true;
                        }
                    }, 10000);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs the open event on every bad-quality report, even when no sheet is shown. A new sheet
     * needs the cool-down to be clear and no sheet showing.
     */
    public final void showPoorNetworkIfNeeded() {
        AstroUtils.logFirebaseEvent(AppConstants.openPoorNetworkViewEvent, AppConstants.openDialogEvent);
        // Check if network status dialog is not showing and if it can be shown
        if (networkStatusDialog != null) {
            // If the dialog is not showing and can be shown, then display the poor network view
            if (!networkStatusDialog.isShowing() && canShowNetworkDialog) {
                showPoorNetworkView();
            }
        } else {
            // If the dialog is not initialized and can be shown, then display the poor network view
            if (canShowNetworkDialog) {
                showPoorNetworkView();
            }
        }
    }

    /**
     * Hands the call to the background service with the same extra keys that getDataFromIntent
     * reads. The speaker is always passed as on, whatever speakerphoneEnabled holds.
     */
    public final void startCallService() {
        try {
            // Create an intent for the service
            Intent intent = new Intent(appContext, AgoraCallRunningService.class);

            // Pass necessary data to the service
            intent.putExtra(AppConstants.agoraCallDurationKey, callCharge);
            intent.putExtra(AppConstants.agoraConsultationTypeKey, AppConstants.agoraConsultationTypeVideo);
            intent.putExtra(AppConstants.agoraConsultationMicStatusKey, isAudioEnabled);
            intent.putExtra(AppConstants.agoraConsultationVideoStatusKey, isVideoEnabled);
            intent.putExtra(AppConstants.agoraConsultationSpeakerStatusKey, true);
            intent.putExtra("channelid", channelId);
            intent.putExtra(AppConstants.agoraCallProfileUrlKey, callerName);
            intent.putExtra(AppConstants.agoraCallUserNameKey, userType);
            intent.putExtra("userid", userId);
            intent.putExtra("token", token);

            // Start the service for Android Oreo or higher, otherwise start a regular service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Callers pass "AudioOn" or "AudioOff". The write is not awaited, and a failure to build the
     * reference is ignored.
     */
    public void updateAstroAudioStatus(String audioValue) {
        try {
            // Update the audio status (isAstroAudioMuted) for the specified channel in Firebase
            firebaseDatabase.getReference("Channels/" + channelId)
                    .child("isAstroAudioMuted")
                    .setValue(audioValue);
        } catch (Exception ignored) {
        }
    }

    /**
     * Callers pass "VideoOn" or "VideoOff", written under Channels/<channelId>/isAstroVideoMuted
     * without waiting for the result.
     */
    public void updateAstroVideoStatus(String videoValue) {
        try {
            // Update the video status (isAstroVideoMuted) for the specified channel in Firebase
            firebaseDatabase.getReference("Channels/" + channelId)
                    .child("isAstroVideoMuted")
                    .setValue(videoValue);
        } catch (Exception ignored) {
        }
    }
}
