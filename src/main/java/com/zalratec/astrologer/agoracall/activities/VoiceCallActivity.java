/*
 * Runs the astrologer's side of an audio-only call. It reads the call details from the launching
 * intent and builds the call screen. It then either sends an accept-invite request or goes
 * straight to the microphone permission check before joining the channel. Once joined, the Agora
 * engine carries the audio, and Firebase nodes under Channels/<channelId> carry the signalling:
 * EndChat closes the call, isAudioMuted shows the caller's mute state and isAstroAudioMuted
 * publishes this side's mic state. Backend replies come back through onResult, keyed by method
 * codes 111, 107 and 120, and failures through onError. Leaving the screen moves the call into
 * picture-in-picture or, before Android O, into a background service.
 */
package com.zalratec.astrologer.agoracall.activities;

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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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

import app.call.handlers.VoiceEngineReleaser;
import app.call.handlers.VoiceInvitationFailedDialog;
import app.call.handlers.VoiceRtcEventRelay;
import app.call.handlers.VoiceRtcEventRelayTwo;
import app.call.handlers.VoiceUserStatusRunnable;
import app.constants.AppConstants;
import app.network.ImageLoaderManager;
import app.network.ResponseListener;
import app.util.AstroUtils;

import d.c.a.b.h.f.FontUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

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
 * Handles internet audio calls: Agora media engine, Firebase signalling
 * and PIP transitions.
 */
public class VoiceCallActivity extends AppCompatActivity
        implements View.OnClickListener, ResponseListener, SensorEventListener {

    // Bound views for input controls and labels
    public ConstraintLayout parentLayout, muteInfoLayout;
    /**
     * Built fresh by showPoorNetworkView each time it is shown, and any earlier sheet is dismissed
     * first; hidePoorNetworkView only dismisses it.
     */
    public BottomSheetDialog poorNetworkDialog;
    public TextView callerInitial, astroNameText, timerText, astroNamePipText,
            timerPipText, remoteOfflineText, birthDetailsText;
    public ImageView speakerButton, micButton, endCallButton, centerImage;
    public LinearLayout pipInfoLayout, birthDetailsLayout;
    public View guideView;
    public Button openKundaliButton;

    // Backend handshake details
    public String token, callerName, channelId, callerId, virtualKundaliUrl, kundliUrl;
    public String userId;

    /**
     * Cleared when the poor-network sheet is shown and set back to true 10 seconds after it is
     * dismissed, so checkPoorNetwork cannot reopen it straight away.
     */
    public boolean canShowPoorNetworkView = true;
    public ProgressDialog progressDialog;
    /**
     * Set in onCreate before readIntentData and initViews run, since both of them use it to build
     * intents, drawables and toasts.
     */
    public Context activityContext;
    // Call state tracking
    public boolean isStatusReceived,
            isAcceptClicked, isMicEnabled, isSpeakerOn, isCallRunning;

    /**
     * Back while a call runs keeps the call alive: before Android O the running service is
     * restarted with the current state, and from O on the screen shrinks into picture-in-picture.
     * With no call running, the service is stopped, resources are released and the activity
     * closes.
     */
    @Override
    public void onBackPressed() {
        AstroUtils.appendDebugLog("VoiceCallActivity onBackPressed() ");
        if (isCallRunning) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                    stopService(new Intent(activityContext, AgoraCallRunningService.class));
                }
                startBackgroundCallService();
            } else {
                enterPipMode();
            }
        } else {
            if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                Intent intent = new Intent(activityContext, AgoraCallRunningService.class);
                stopService(intent);
            }
            releaseResources();

            VoiceCallActivity.this.finish();
        }
    }

    // Agora engine and call charge
    public Double callCharge = 0D;
    /**
     * Created in setUpActivityData; it stays null until the permission check has passed, so mic
     * and speaker clicks before then would dereference null.
     */
    public RtcEngine rtcEngine;

    // Firebase listeners and references
    public ValueEventListener acceptedListener, endChatListener, audioMutedListener, dataListener;
    /**
     * Each reference is kept with its listener so that the listen methods and releaseResources can
     * remove exactly the listener that was added.
     */
    public DatabaseReference channelRef, endChatRef, audioMutedRef;
    public FirebaseDatabase firebaseDatabase;

    // Runtime flags/state for remote presence and mute
    public static boolean isRemoteUserJoined;
    public boolean isDisconnecting;
    /**
     * The last value read from the caller's isAudioMuted node, expected to be "AudioOn" or
     * "AudioOff"; other values are stored but change nothing on screen.
     */
    public String audioStatus = "AudioOn";
    /**
     * Holds the channel id only between sending the end request and its outcome;
     * markChatTransactionsOver uses it once and then empties it.
     */
    public String pendingChannelId = "";
    /**
     * Cleared by readIntentData when the caller's name is exactly "User". It suppresses the birth
     * details fetch and keeps the birth details row hidden after leaving picture-in-picture.
     */
    public boolean showBirthDetails = true;

    // Timers and sensors
    public Timer timer;
    public TimerTask timerTask;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    /**
     * Created in onCreate on the UI thread; it runs the 60-second join timeout and
     * releaseResources removes that timeout from it.
     */
    public Handler handler;

    /**
     * timeoutRunnable is assigned in setUpActivityData and removed in releaseResources.
     */
    public Runnable timeoutRunnable, callbackRunnable;
    public Handler callbackHandler;

    /**
     * Agora engine callbacks.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new VoiceRtcEventHandler();

    /**
     * Receives Agora engine callbacks. Each handler either logs or hands its value to a runnable
     * posted with runOnUiThread, so the work that follows runs on the UI thread.
     */
    public class VoiceRtcEventHandler extends IRtcEngineEventHandler {
        /**
         * Captures the enclosing activity once, so helpers given this handler can reach the
         * activity.
         */
        public final VoiceCallActivity activity = VoiceCallActivity.this;

        @Override
        public void onError(int err) {
            super.onError(err);
            AstroUtils.appendDebugLog("VoiceCallActivity onError )" + " " + err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Nothing to do on join
        }

        /**
         * The probe result itself is not read; the test is stopped as soon as the first result
         * arrives.
         */
        @Override
        public void onLastmileProbeResult(LastmileProbeResult result) {
            rtcEngine.stopLastmileProbeTest();

        }

        /**
         * Only rxQuality, the receive-side rating, is passed on; uid and txQuality are ignored.
         */
        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            runOnUiThread(new VoiceRtcEventRelay(this, rxQuality));
        }

        @Override
        public void onLastmileQuality(int quality) {
            runOnUiThread(new VoiceRtcEventRelayTwo(this, quality));
        }

        /**
         * The three presence callbacks differ only in the status string passed on: "onUserJoined",
         * "onUserOffline" or "onLeaveChannel".
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            postStatusUpdate(VoiceCallActivity.this, "onUserJoined");
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            postStatusUpdate(VoiceCallActivity.this, "onUserOffline");
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            postStatusUpdate(VoiceCallActivity.this, "onLeaveChannel");
        }
    }

    /**
     * A static entry point so that code holding only the activity can post a presence update; the
     * update always runs on the UI thread.
     */
    public static void postStatusUpdate(VoiceCallActivity activity, String status) {
        activity.runOnUiThread(new VoiceUserStatusRunnable(activity, status));
    }

    // Shows the poor network view for bad quality ratings, hides it otherwise
    public static void handleNetworkQuality(VoiceCallActivity activity, int quality) {
        // The ranges are read as numbers: 1 or 2 hides the sheet, 5 and above (for example 5 or 6)
        // goes to checkPoorNetwork, and anything else, including 0, 3 and 4, also hides it. So a
        // rating of 3 closes a sheet that a 5 opened.
        if (quality > 0 && quality < 3) {
            activity.hidePoorNetworkView();
        } else if (quality > 4) {
            activity.checkPoorNetwork();
        } else {
            activity.hidePoorNetworkView();
        }
    }

    /**
     * The only runtime permission needed, since the call is audio only; the same array is passed
     * to requestPermissions with request code 22.
     */
    public static final String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Required by SensorEventListener; accuracy changes from the proximity sensor are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * A no-argument overload of the platform's permission check. It returns false at the first
     * permission not granted and true when all are granted, which an empty array would also give.
     */
    private boolean checkSelfPermission() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the end of the call from this side. It is used by the end button, the 60-second
     * no-join timeout and closing the picture-in-picture window. The disconnect sound is best
     * effort, so a playback failure never blocks the end request.
     */
    public void requestEndCall() {
        try {
            AstroUtils.playCallDisconnectSound(this);
        } catch (Exception e) {
            // Do nothing
        }
        FontUtils.logChannelEnd(channelId, true, "Astrologer-Ended");
        // mark local state
        isCallRunning = false;
        // isCallRunning was cleared just above, so onError no longer returns early: if the end
        // request fails, onError flags the pending channel and finishes. Offline, no request goes
        // out; the progress dialog is closed, a snackbar is shown and the screen stays open with
        // isCallRunning already false.
        if (AstroUtils.isNetworkAvailable(activityContext)) {
            // The channel id is kept so that markChatTransactionsOver can flag it if the end
            // request fails (onError) or returns a non-"1" status.
            pendingChannelId = channelId;
            VartaAstrologerApplication.activeChannel = "";
            // Method code 107 routes the reply to the 107 branch of onResult, which closes the
            // progress dialog and, on status "1", leaves the screen.
            AstroUtils.sendChatStatus(VoiceCallActivity.this, channelId, 107, "ended");
        } else {
            dismissProgressDialog();
            showSnackbar(parentLayout, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Copies the call details from the intent into fields. The defaults are mic on, speaker off
     * and charge 0. Any running call service is stopped here because this activity now owns the
     * call. The same keys are written by startBackgroundCallService, so returning from the service
     * restores the mic and speaker state.
     */
    public final void readIntentData(Intent intent) {
        if (intent != null) {
            isAcceptClicked = intent.getBooleanExtra("accept_btn_clicked", false);
            intent.getBooleanExtra(AppConstants.agoraIsFromReturnToCallKey, false);
            isMicEnabled = intent.getBooleanExtra(AppConstants.agoraConsultationMicStatusKey, true);
            isSpeakerOn = intent.getBooleanExtra(AppConstants.agoraConsultationSpeakerStatusKey, false);
            callCharge = intent.getDoubleExtra(AppConstants.agoraCallDurationKey, 0);
            callerName = intent.getStringExtra(AppConstants.agoraCallUserNameKey);
            if (!TextUtils.isEmpty(callerName)) {
                if (callerName.equals("User")) {
                    showBirthDetails = false;
                }
            }
            userId = intent.getStringExtra("userid");
            callerId = intent.getStringExtra(AppConstants.agoraCallProfileUrlKey);
            token = intent.getStringExtra("token");
            channelId = intent.getStringExtra("channelid");
            Log.d("testChannelToken", "TOKEN===>>   [hidden]" + "CHANNEL_ID==>>  " + channelId);
            if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                Intent agoraCallingService = new Intent(activityContext,
                        AgoraCallRunningService.class);
                stopService(agoraCallingService);
            }
            if (AstroUtils.isServiceRunning(AgoraCallAppBackgroundService.class)) {
                Intent appBackground = new Intent(activityContext, AgoraCallAppBackgroundService.class);
                stopService(appBackground);
            }
        } else {
            Toast.makeText(activityContext, getResources().getString(R.string.not_able_to_join),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        AstroUtils.appendDebugLog("VoiceCallActivity getDataFromIntent() ");
    }

    /**
     * Tears down everything the call set up. It is reached from onBackPressed, finishCallActivity
     * and onDestroy, so it can run more than once; each step checks for null so a second pass
     * finds nothing left to undo.
     */
    public final void releaseResources() {
        // cancel any ongoing call notification
        NotificationManager notificationManager =
                (NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled by tag and id, so only one posted with this exact tag and
        // id 10002 is removed.
        notificationManager.cancel("ongoing_call_notification", 10002);

        // Remove any active listeners to avoid callbacks during teardown
        if (endChatRef != null && endChatListener != null) {
            endChatRef.removeEventListener(endChatListener);
        }
        if (channelRef != null && acceptedListener != null) {
            channelRef.removeEventListener(acceptedListener);
        }
        if (audioMutedRef != null && audioMutedListener != null) {
            audioMutedRef.removeEventListener(audioMutedListener);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(acceptReceiver);

        // The task is cancelled before the Timer, and cancelling the Timer stops its background
        // thread.
        if (null != timer) {
            if (null != timerTask) {
                timerTask.cancel();
            }
            timer.cancel();
        }
        // The channel is left on this thread before the engine releaser starts, so leaving happens
        // before the engine is let go.
        if (rtcEngine != null) {
            rtcEngine.stopPreview();
            rtcEngine.leaveChannel();
        }
        // The engine release runs on a new thread of its own rather than on the calling thread.
        Thread thread = new Thread(new VoiceEngineReleaser(this));
        thread.start();
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
        }
        if (null != handler) {
            if (null != timeoutRunnable)
                handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Ends the call after a remote end, a failure or a delayed close. releaseResources runs first,
     * then the pending onDisconnect write of AstrologerDisconnectTime is cancelled so a later loss
     * of connection does not record a disconnect time, and finishAffinity closes every activity in
     * this task. All failures are swallowed so closing always goes as far as it can.
     */
    public final void finishCallActivity() {
        try {
            AstroUtils.playCallDisconnectSound(this);
        } catch (Exception e) {
            // ignore
        }
        try {
            VartaAstrologerApplication.activeChannel = "";
            releaseResources();
            try {
                getChannelRef().child("AstrologerDisconnectTime").onDisconnect().cancel();
            } catch (Exception e) {
                // ignore
            }
            isCallRunning = false;
            finishAffinity();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Configures Agora engine and ancillary call metadata once permissions pass.
     */
    public final void setUpActivityData() {
        // Reached only after RECORD_AUDIO is granted, from checkPermissionsAndJoin or
        // onRequestPermissionsResult.
        try {
            AstroUtils.appendDebugLog("VoiceCallActivity setUpActivityData() CALL_RUNNING=" + channelId);
            // The app-wide activeChannel marks this channel as live until requestEndCall or
            // finishCallActivity clears it. isCallRunning set here makes onError ignore failures
            // from this point on.
            VartaAstrologerApplication.activeChannel = channelId;
            isCallRunning = true;
            try {
                // Any failure creating the engine is rethrown as a RuntimeException. The outer
                // catch then ends the call.
                rtcEngine = RtcEngine.create(this,
                        getResources().getString(R.string.livestreaming_app_id),
                        rtcEventHandler);
            } catch (Exception e) {
                throw new RuntimeException("Check the error.");
            }
            // Long.parseLong throws on a null or non-numeric userId. The catch below then ends the
            // call, as the join, the listeners, the mic setup and the timeout are skipped. The
            // birth details fetch after the try still runs.
            long newUid = Long.parseLong(userId);
            // The token is URL-decoded before use; for example "%2B" becomes "+" and a literal "+"
            // becomes a space.
            String newToken = null;
            try {
                newToken = URLDecoder.decode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // Joins with the decoded token, an empty info string and uid 0, which lets the Agora
            // SDK assign the local uid.
            rtcEngine.joinChannel(newToken, channelId, "", 0);
            // The broadcaster role lets the local microphone stream be published into the channel.
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            listenForEndChat();
            listenToAudioMuted();
            // The speaker button's activated state must match the engine, because
            // onSpeakerButtonClicked flips the engine from whatever the button shows.
            rtcEngine.setEnableSpeakerphone(isSpeakerOn);
            speakerButton.setActivated(isSpeakerOn);
            micButton.setActivated(isMicEnabled);
            // The mic state is applied in three places that must agree: the engine's local mute,
            // the button's look and activated state (which onClick reads), and isAstroAudioMuted
            // in Firebase for the other side.
            if (isMicEnabled) {
                micButton.setBackground(
                        ContextCompat.getDrawable(activityContext, R.drawable.bg_gray_circle));
                rtcEngine.muteLocalAudioStream(false);
                updateAstroAudioState("AudioOn");
            } else {
                micButton.setBackground(
                        ContextCompat.getDrawable(activityContext, R.drawable.circle_red));
                rtcEngine.muteLocalAudioStream(true);
                updateAstroAudioState("AudioOff");
            }
            // If no remote user has joined after 60000 ms, that is 60 seconds, the call is ended
            // from this side. isRemoteUserJoined is static, so onCreate resets it for every new
            // screen.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isRemoteUserJoined) {
                        AstroUtils.appendDebugLog(
                                "VoiceCallActivity isRemoteUserJoined endCallRequest() ");
                        AstroUtils.logFirebaseEvent(AppConstants.endVoiceCallRemoteNotJoinEvent,
                                AppConstants.itemClickEvent);
                        requestEndCall();
                    }
                }
            };
            handler.postDelayed(timeoutRunnable, 60000);

            // Video is switched off in all four ways, both local and remote, so only audio is sent
            // and received.
            rtcEngine.disableVideo();
            rtcEngine.enableLocalVideo(false);
            rtcEngine.muteLocalVideoStream(true);
            rtcEngine.muteAllRemoteVideoStreams(true);

        } catch (Exception ex) {
            requestEndCall();
        }

        // This runs even if setup above failed. The reply arrives as method 120 and fills the
        // birth details row; offline, only a snackbar is shown.
        if (showBirthDetails) {
            if (AstroUtils.isNetworkAvailable(activityContext)) {
                AstroUtils.fetchKundli(VoiceCallActivity.this, 120);
            } else {
                showSnackbar(parentLayout, getResources().getString(R.string.no_internet));
            }
        }
    }

    // Method to show a Snackbar with a given message
    public void showSnackbar(View view, String message) {
        // snackbar_text is the Material library's id for the Snackbar message view; any failure
        // while styling only logs, and no message is shown.
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();

            // Customize the background color of the snackbar
            snackbarView.setBackgroundColor(getResources().getColor(R.color.dark_purple));

            // Customize other properties if needed, for example, text color, text size, etc.
            TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
            snackTextView.setTextColor(Color.WHITE);
            snackTextView.setTextSize(16);
            snackbar.show();
        } catch (Exception e) {
            Log.e("Exceptionsnackbar", " : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Dispatches Volley replies by method code: 111 is the accept-invite reply, 107 the end-call
     * reply and 120 the birth details. The 111 check is a separate if, so a 111 reply can also
     * fall through to the checks below but matches neither.
     */
    @Override
    public void onResult(String response, int method) {
        if (method == 111) {
            try {
                AstroUtils.logFirebaseEvent(AppConstants.internetVoiceCallSuccessEvent,
                        AppConstants.apiResponseEvent);
                AstroUtils.appendDebugLog("VoiceCallActivity GET_ACCEPT_INVITE_FDB response=" + response);
                JSONObject jsonObject = new JSONObject(response);
                // "Status".toLowerCase() gives "status", so the 111 and 107 replies are read by
                // the lower-case key, while the 120 branch reads "Status".
                String status = jsonObject.getString("Status".toLowerCase());
                // Status "1" means the invite was accepted: the permission check and join follow,
                // and the login receiver is no longer needed. Status "100" waits for a login
                // broadcast. Any other status, for example "3", shows "(3)" after the
                // connect-failure text and closes the screen after 5 seconds.
                if (status.equals("1")) {
                    checkPermissionsAndJoin();
                    if (acceptReceiver != null)
                        LocalBroadcastManager.getInstance(VoiceCallActivity.this).unregisterReceiver(acceptReceiver);
                } else if (!status.equals("100")) {
                    AstroUtils.logFirebaseEvent(AppConstants.internetVoiceCallResponsePrefix
                            + status, AppConstants.apiResponseEvent);
                    String error =
                            VoiceCallActivity.this.getString(R.string.unable_to_connect_call)
                                    + " (" + status + ")";
                    runOnUiThread(new VoiceInvitationFailedDialog(VoiceCallActivity.this, error));
                    finishCallAfterDelay();
                } else {
                    AstroUtils.logFirebaseEvent(AppConstants.internetVoiceCall100Event,
                            AppConstants.apiResponseEvent);
                    // The receiver is registered only on status 100; when the login service
                    // broadcasts, acceptReceiver retries the invite once.
                    LocalBroadcastManager.getInstance(VoiceCallActivity.this).registerReceiver(acceptReceiver,
                            new IntentFilter("sendbroadcastbackgroundlogin"));
                    try {
                        if (AstroUtils.isLoggedIn(this)) {
                            Intent intent = new Intent(this, Loginservice.class);
                            startService(intent);
                        }
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The end-call reply. Status "1" reaches onBackPressed with isCallRunning already false,
        // so it stops the service, releases resources and finishes; pendingChannelId is then
        // emptied. Any other status flags the pending channel as over in Firebase.
        if (method == 107) {
            dismissProgressDialog();
            try {
                getChannelRef().child("AstrologerDisconnectTime").onDisconnect().cancel();
            } catch (Exception e) {
                // ignore
            }

            try {
                JSONObject jObject = new JSONObject(response);
                String status = jObject.getString("Status".toLowerCase());
                if (status.equals("1")) {
                    Toast.makeText(activityContext, getResources().getString(R.string.call_ended), Toast.LENGTH_SHORT).show();

                    onBackPressed();
                    pendingChannelId = "";
                } else {
                    markChatTransactionsOver();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (method == 120) {
            try {
                AstroUtils.appendLog("OpenKundli From GetBirthDetails Res=" + response);
                // The first JSON value decides the reply's shape: an object carries only an error
                // status, and an array carries a result entry followed by the details.
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Status");
                    // Only statuses 6, 5 and 7 show a message; any other status in object form is
                    // ignored.
                    if (status.equals("6")) {
                        showSnackbar(parentLayout, getResources().getString(R.string.no_recent_call));
                    } else if (status.equals("5")) {
                        showSnackbar(parentLayout, getResources().getString(R.string.no_record));
                    } else if (status.equals("7")) {
                        showSnackbar(parentLayout, getResources().getString(R.string.no_birth_found));
                    }
                } else if (json instanceof JSONArray) {
                    // Re-decode the response as UTF-8
                    String s1 = new String(response.getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8);
                    JSONArray jsonArray = new JSONArray(s1);
                    // Element 0 holds Result and element 1 the birth details; Result "1" fills the
                    // birth details row, and anything else shows the no-recent-call message.
                    JSONObject jsonObj1 = jsonArray.getJSONObject(0);
                    String result = jsonObj1.getString("Result");
                    if (result.equals("1")) {
                        JSONObject jsonObj2 = jsonArray.getJSONObject(1);
                        openBirthDetailDialog(jsonObj2);
                    } else {
                        showSnackbar(parentLayout, getResources().getString(R.string.no_recent_call));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AstroUtils.appendLog("OpenKundli From GetBirthDetails Exception =" + e.toString());
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // While the call runs, only the birth details request (120) can be in flight. The call
        // goes on without them.
        if (isCallRunning) return;
        // Reached for a failed accept-invite or a failed end request. pendingChannelId is only set
        // once the end request has been sent, so only that case marks the channel as over before
        // the screen closes.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(pendingChannelId))
            markChatTransactionsOver();
        finishCallActivity();
    }

    /**
     * Handles the login service's broadcast after a status-100 reply. isStatusReceived lets only
     * the first broadcast act: "success" resends the invite to the same URL, and anything else
     * shows the connect-failure text with "(100)" and closes after 5 seconds.
     */
    public final BroadcastReceiver acceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            if (!isStatusReceived) {
                isStatusReceived = true;
                if (intent.getStringExtra("status").equals("success")) {
                    sendAcceptInvite(AppConstants.acceptInternetVoiceCallUrl);
                } else {
                    String error = getResources().getString(R.string.unable_to_connect_call) + " (100)";
                    runOnUiThread(new VoiceInvitationFailedDialog(VoiceCallActivity.this, error));
                    finishCallAfterDelay();
                }
            }
        }
    };

    /**
     * Waits 5000 ms so the failure dialog or snackbar can be read. The Handler binds to the
     * calling thread's looper, so this must be called from a looper thread such as the UI thread.
     */
    public final void finishCallAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishCallActivity();
            }
        }, 5000);
    }

    @Override
    public void onClick(View view) {
        // The four clickable views are wired in initViews; speaker and mic use rtcEngine, so they
        // assume setUpActivityData has created it.
        switch (view.getId()) {
            case R.id.ivInternetCallSpeaker:
                onSpeakerButtonClicked(speakerButton);
                break;
            case R.id.ivInternetCallMic:
                // The activated state is the source of truth. Muting sets the engine, the button,
                // Firebase and isMicEnabled together, and isMicEnabled is what
                // startBackgroundCallService hands on.
                if (micButton.isActivated()) {
                    rtcEngine.muteLocalAudioStream(true);
                    micButton.setActivated(false);
                    micButton.setBackground(
                            ContextCompat.getDrawable(activityContext, R.drawable.circle_red));
                    updateAstroAudioState("AudioOff");
                    isMicEnabled = false;
                } else {
                    rtcEngine.muteLocalAudioStream(false);
                    micButton.setActivated(true);
                    micButton.setBackground(
                            ContextCompat.getDrawable(activityContext, R.drawable.bg_gray_circle));
                    updateAstroAudioState("AudioOn");
                    isMicEnabled = true;
                }
                break;
            case R.id.ivInternetCallEnd:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.end_chat_confirm_dialog, null);
                dialog.setView(dialogView);
                TextView endChatConfirmTextView =
                        dialogView.findViewById(R.id.end_chat_confirm_text);
                // The typeface is stored in the shared static FontUtils.typeface before it is
                // applied, so it replaces whatever that field held.
                FontUtils.typeface = Typeface.createFromAsset(getAssets(),
                        "fonts/OpenSans-SemiBold.ttf");
                endChatConfirmTextView.setTypeface(FontUtils.typeface);
                endChatConfirmTextView.setText(getResources().getString(R.string.end_call_confirm));
                TextView mButtonNo = dialogView.findViewById(R.id.end_chat_no);
                TextView mButtonYes = dialogView.findViewById(R.id.end_chat_yes);
                AlertDialog alertDialog = dialog.create();
                mButtonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AstroUtils.logFirebaseEvent(AppConstants.endVoiceCallClickEvent,
                                AppConstants.itemClickEvent);
                        alertDialog.dismiss();
                        // This dialog cannot be cancelled. It is closed in onResult for method 107
                        // or in onError.
                        showProgressDialog();
                        AstroUtils.appendDebugLog(
                                "VoiceCallActivity ivInternetCallEnd endCallRequest() ");
                        requestEndCall();
                    }
                });
                mButtonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
            // virtualKundaliUrl is set only by openBirthDetailDialog, so until the birth details
            // have loaded the button shows a toast instead of opening anything.
            case R.id.btnOpenKundali:
                if (!TextUtils.isEmpty(virtualKundaliUrl)) {
                    try {
                        // The installed-package check only logs an event, and any failure is
                        // ignored; the kundli open below runs either way.
                        boolean isAstrosageInstalled = AstroUtils.isPackageInstalled(getApplicationContext(),
                                "com.zalratec.astrosage");
                        if (isAstrosageInstalled) {
                            AstroUtils.logFirebaseEvent(AppConstants.astrologerInstalledEvent,
                                    AppConstants.appInstalledEvent);
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                    AstroUtils.logFirebaseEvent(AppConstants.openKundaliFromVoiceCallEvent,
                            AppConstants.itemClickEvent);
                    AstroUtils.openCompanionApp(activityContext, virtualKundaliUrl, kundliUrl);
                } else {
                    Toast.makeText(getApplicationContext(), "Birth place is not valid.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * activityContext must be set before readIntentData and initViews, which use it. initViews
     * ends by starting either the accept invite or the permission check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call);
        AstroUtils.appendDebugLog("VoiceCallActivity onCreate() ");
        activityContext = this;
        AstroUtils.appendDebugLog("VoiceCallActivity inti() ");
        isRemoteUserJoined = false;
        firebaseDatabase = FirebaseDatabase.getInstance();
        final RequestQueue requestQueue =
                ImageLoaderManager.getInstance(activityContext).requestQueue;
        handler = new Handler();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        timer = new Timer();
        Intent intent = getIntent();

        readIntentData(intent);

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPictureInPictureRequested() {
        return super.onPictureInPictureRequested();
    }

    /**
     * A lifecycle state of CREATED means the activity is already stopped when the
     * picture-in-picture mode changes, so the change is treated as the window being closed and the
     * call is ended instead of the layout being switched.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            AstroUtils.logFirebaseEvent(AppConstants.exitVoiceCallFromPipEvent,
                    AppConstants.itemClickEvent);
            AstroUtils.appendDebugLog(
                    "VoiceCallActivity onPictureInPictureModeChanged endCallRequest() ");
            requestEndCall();
            return;
        }

        // when is picture in picture mode call on
        if (isInPictureInPictureMode) {
            endCallButton.setVisibility(View.GONE);
            speakerButton.setVisibility(View.GONE);
            micButton.setVisibility(View.GONE);
            callerInitial.setVisibility(View.GONE);
            guideView.setVisibility(View.GONE);
            birthDetailsLayout.setVisibility(View.GONE);
            pipInfoLayout.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.GONE);
        } else {
            endCallButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            micButton.setVisibility(View.VISIBLE);
            callerInitial.setVisibility(View.VISIBLE);
            if (showBirthDetails)
                birthDetailsLayout.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.VISIBLE);
            centerImage.setVisibility(View.VISIBLE);
            pipInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 22 matches the one passed in checkPermissionsAndJoin. An empty grantResults
        // leaves isGranted false, so the join does not proceed.
        if (requestCode == 22) {
            // For example, one result equal to PERMISSION_GRANTED (0) gives true, while a
            // PERMISSION_DENIED (-1) result anywhere stops the loop with false.
            boolean isGranted = grantResults.length > 0;
            for (int result : grantResults) {
                isGranted = (result == PackageManager.PERMISSION_GRANTED);
                if (!isGranted) {
                    break;
                }
            }
            // Granting goes down the same path as an already-held permission in
            // checkPermissionsAndJoin; refusing shows a snackbar and closes after 5 seconds.
            if (isGranted) {
                listenForAcceptance();
                setUpActivityData();
            } else {
                showSnackbar(parentLayout,
                        getResources().getString(R.string.need_necessary_permissions));
                finishCallAfterDelay();
            }
        }
    }

    /**
     * The PIP window takes the screen's aspect ratio; for example, 1080x2340 gives 1080/2340. The
     * platform rejects ratios outside about 1:2.39 to 2.39:1. PIP is then entered with the default
     * aspect ratio.
     */
    public final void enterPipMode() {
        // getSize fills the Point with the display's width and height in pixels.
        try {
            Display d = getWindowManager().getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);
            int width = p.x;
            int height = p.y;
            Rational ratio = new Rational(width, height);
            PictureInPictureParams.Builder pip_builder = new PictureInPictureParams.Builder();
            pip_builder.setAspectRatio(ratio).build();
            enterPictureInPictureMode(pip_builder.build());
        } catch (Exception ignored) {
            // If building or entering with the screen ratio fails, picture-in-picture is tried
            // once more with default parameters, and a second failure is ignored.
            try {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Resources are released before the superclass destroy runs.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AstroUtils.appendDebugLog("VoiceCallActivity onNewIntent() ");
        // Only an intent with data that did not come from the ongoing-call notification reloads
        // the call: its extras are read again and the views are rebuilt, which sends the invite or
        // joins again. A notification intent just brings the running call forward.
        if (intent.getData() != null) {
            if (!intent.getBooleanExtra("ongoing_notification", false)) {
                readIntentData(intent);
                initViews();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != sensorManager)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != sensorManager) {
            sensorManager.registerListener(this, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Returning to the screen also stops the chat disconnect tone.
        AstroUtils.stopChatDisconnectTone();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below 5 shows the black overlay that covers the screen, and 5 or more hides
        // it; for example, 0 shows it and 5 hides it. debugFlag follows the overlay's state.
        if (event.values[0] < 5) {
            VartaAstrologerApplication.debugFlag = true;
            findViewById(R.id.viewInternetCallBlackScreen).setVisibility(View.VISIBLE);
        } else {
            VartaAstrologerApplication.debugFlag = false;
            findViewById(R.id.viewInternetCallBlackScreen).setVisibility(View.GONE);
        }
    }

    /**
     * The engine is set to the opposite of the view's activated state and the view is then flipped
     * to match, so the view always mirrors the speakerphone setting.
     */
    public void onSpeakerButtonClicked(View view) {
        boolean isSpeaker = view.isActivated();
        rtcEngine.setEnableSpeakerphone(!isSpeaker);
        view.setActivated(!isSpeaker);
    }

    @Override
    public void onUserLeaveHint() {
        // Called when the user leaves with Home or a similar action. It takes the same path as
        // onBackPressed during a call, but without checking isCallRunning.
        super.onUserLeaveHint();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (AstroUtils.isServiceRunning(AgoraCallRunningService.class)) {
                Intent intent = new Intent(activityContext, AgoraCallRunningService.class);
                stopService(intent);
            }
            startBackgroundCallService();
        } else {
            enterPipMode();
        }
    }

    /**
     * Moves the call into AgoraCallRunningService, handing it the same extras readIntentData
     * reads, so reopening this activity from the service can restore the call state. From Android
     * O on, the foreground start is used; any failure is ignored.
     */
    public final void startBackgroundCallService() {
        try {
            Intent intent = new Intent(activityContext, AgoraCallRunningService.class);
            intent.putExtra(AppConstants.agoraCallDurationKey, callCharge);
            intent.putExtra(AppConstants.agoraConsultationTypeKey, AppConstants.agoraConsultationTypeVoice);
            intent.putExtra(AppConstants.agoraConsultationMicStatusKey, isMicEnabled);
            intent.putExtra(AppConstants.agoraConsultationSpeakerStatusKey, isSpeakerOn);
            intent.putExtra(AppConstants.agoraConsultationVideoStatusKey, true);
            intent.putExtra("channelid", channelId);
            intent.putExtra(AppConstants.agoraCallProfileUrlKey, callerId);
            intent.putExtra(AppConstants.agoraCallUserNameKey, callerName);
            intent.putExtra("userid", userId);
            intent.putExtra("token", token);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Creates the database handle if needed and returns the node Channels/<channelId>; callers add
     * child paths to it.
     */
    public DatabaseReference getChannelRef() {
        if (firebaseDatabase == null)
            firebaseDatabase = FirebaseDatabase.getInstance();
        return firebaseDatabase.getReference("Channels").child(channelId);
    }

    /**
     * Watches the whole channel node until UserAccepted reads "true" in any case, then removes
     * itself. Any earlier listener is removed first, so repeated calls from onNewIntent do not
     * stack. A missing field or wrong type throws inside the try, and that snapshot is skipped.
     */
    public final void listenForAcceptance() {
        try {
            if (null != channelRef && null != acceptedListener) {
                channelRef.removeEventListener(acceptedListener);
            }
            channelRef = getChannelRef();
            acceptedListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        Map map = (Map) dataSnapshot.getValue();
                        String userAccepted = (String) map.get("UserAccepted");
                        String astrologerAccepted = (String) map.get("astrologerAccepted");
                        boolean endChat = (Boolean) map.get("EndChat");

                        // only acceptance is handled; cancelled or rejected states need no action here
                        if (userAccepted.equalsIgnoreCase("true")) {
                            channelRef.removeEventListener(this);
                        } else if (userAccepted.equals("Cancelled")) {
                        } else if (userAccepted.equals("false")) {
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            channelRef.addValueEventListener(acceptedListener);
        } catch (Exception e) {
        }
    }

    /**
     * Watches Channels/<channelId>/EndChat and closes the call with finishCallActivity when it
     * becomes true. Firebase sends the current value as soon as the listener is added, so a
     * channel already marked as ended closes at once. A missing or non-boolean value throws and is
     * ignored.
     */
    public final void listenForEndChat() {
        try {
            if (null != endChatRef && null != endChatListener) {
                endChatRef.removeEventListener(endChatListener);
            }
            endChatRef = firebaseDatabase.getReference("Channels/" + channelId + "/EndChat");
            endChatListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot != null) {
                            boolean endChat = (Boolean) dataSnapshot.getValue();
                            if (endChat) {
                                AstroUtils.appendDebugLog("VoiceCallActivity listenEndCallFirebaseDB processEndCall() ");
                                finishCallActivity();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            endChatRef.addValueEventListener(endChatListener);
        } catch (Exception e) {
        }
    }

    /**
     * Watches the caller's isAudioMuted node: "AudioOff" shows the mute notice and "AudioOn" hides
     * it. Both also write isMicEnabled, the same field the local mic button sets. A null value
     * throws inside the try and changes nothing.
     */
    public final void listenToAudioMuted() {
        try {
            if (null != audioMutedRef && null != audioMutedListener) {
                audioMutedRef.removeEventListener(audioMutedListener);
            }
            audioMutedRef = firebaseDatabase.getReference("Channels/" + channelId + "/isAudioMuted");
            audioMutedListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        audioStatus = Objects.requireNonNull(dataSnapshot.getValue()).toString();
                        if (audioStatus.equals("AudioOn")) {
                            muteInfoLayout.setVisibility(View.GONE);
                            isMicEnabled = true;
                        } else if (audioStatus.equals("AudioOff")) {
                            muteInfoLayout.setVisibility(View.VISIBLE);
                            isMicEnabled = false;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            audioMutedRef.addValueEventListener(audioMutedListener);
        } catch (Exception e) {
            Log.d("testLintener", "Error is ==>> " + e);
        }
    }

    /**
     * One dialog is reused. It cannot be cancelled by the user, so only dismissProgressDialog
     * closes it, and calling this while it is showing does not show it twice.
     */
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(VoiceCallActivity.this);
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

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, sets fonts and names, and then starts the call. A user-accepted call shows
     * the remote-offline text and sends the invite, which joins once the reply has status "1";
     * otherwise the permission check and join run straight away.
     */
    public final void initViews() {
        parentLayout = findViewById(R.id.clInternetCallParent);
        callerInitial = findViewById(R.id.civInternetCallDP);
        // The initial is set only for names longer than one character; for example "Guest" shows
        // "G", and a one-letter name keeps the layout's default.
        if (callerName.length() > 1) {
            callerInitial.setText(callerName.substring(0, 1));
        }
        ConstraintLayout textContainer = findViewById(R.id.clInternetCallTVContainer);
        astroNameText = findViewById(R.id.tvInternetCallAstroName);
        timerText = findViewById(R.id.tvInternetCallTimer);
        pipInfoLayout = findViewById(R.id.pipllinfo);
        pipInfoLayout.setVisibility(View.GONE);
        astroNamePipText = findViewById(R.id.tvInternetCallAstroNamePIP);
        timerPipText = findViewById(R.id.tvInternetCallTimerPIP);
        speakerButton = findViewById(R.id.ivInternetCallSpeaker);
        micButton = findViewById(R.id.ivInternetCallMic);
        endCallButton = findViewById(R.id.ivInternetCallEnd);
        centerImage = findViewById(R.id.centerImage);
        guideView = findViewById(R.id.guideView);
        muteInfoLayout = findViewById(R.id.cl_mute_info);
        remoteOfflineText = findViewById(R.id.remote_user_offline);
        birthDetailsLayout = findViewById(R.id.llBirthDetails);
        openKundaliButton = findViewById(R.id.btnOpenKundali);
        birthDetailsText = findViewById(R.id.callerBirthDetails);
        FontUtils.setTextViewFont(activityContext, astroNameText, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(activityContext, timerText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(activityContext, astroNamePipText, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(activityContext, timerPipText, "fonts/OpenSans-SemiBold.ttf");
        astroNameText.setText(callerName);
        astroNamePipText.setText(callerName);
        speakerButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        endCallButton.setOnClickListener(this);
        openKundaliButton.setOnClickListener(this);
        if (isAcceptClicked) {
            remoteOfflineText.setVisibility(View.VISIBLE);
            sendAcceptInvite(AppConstants.acceptInternetVoiceCallUrl);
        } else {
            checkPermissionsAndJoin();
        }
    }

    /**
     * Joins at once if RECORD_AUDIO is held; otherwise the request with code 22 continues in
     * onRequestPermissionsResult.
     */
    public final void checkPermissionsAndJoin() {
        if (checkSelfPermission()) {
            listenForAcceptance();
            setUpActivityData();
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, 22);
        }
    }


    /**
     * Despite its name, no dialog is opened: it fills the inline birth details row and stores the
     * two kundli URLs used by the open button. A missing required key throws before anything is
     * set, so the row stays hidden and the button keeps showing its toast.
     */
    public final void openBirthDetailDialog(JSONObject jsonObject) {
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
            String dst = jsonObject.getString("dst");
            String gender = jsonObject.getString("Gender");
            String name = jsonObject.getString("Name");
            if (jsonObject.has("MaritalStatus")) {
                jsonObject.getString("MaritalStatus");
            }
            if (jsonObject.has("Occupation")) {
                jsonObject.getString("Occupation");
            }
            // Values are joined unpadded; for example Day "5", Month "7", Year "1990", Hour "14",
            // Minute "30" and Second "0" give "5/7/1990" and "14:30:0".
            String date = day + "/" + month + "/" + year;
            String time = hour + ":" + minute + ":" + second;
            this.kundliUrl = kundliUrl;
            // Name and place are encoded; the other values go into the query as they came from the
            // response.
            String query = "gender=" + gender + "&name=" + android.net.Uri.encode(name)
                    + "&place=" + android.net.Uri.encode(place)
                    + "&day=" + day
                    + "&month=" + month
                    + "&year=" + year
                    + "&hour=" + hour
                    + "&minute=" + minute
                    + "&second=" + second
                    + "&long-deg=" + longDeg
                    + "&long-min=" + longMin
                    + "&long-dir=" + longDir
                    + "&lat-deg=" + latDeg
                    + "&lat-min=" + latMin
                    + "&lat-dir=" + latDir
                    + "&time-zone=" + timeZone
                    + "&dst=" + dst;
            String virtualKundaliUrl = "https://www.chart-viewer.example/virtual/openkundali?" + query;
            this.virtualKundaliUrl = virtualKundaliUrl;
            AstroUtils.appendLog("OpenKundli From GetBirthDetails openBirthDetailDialog() virtualKundaliUrl =>"
                    + virtualKundaliUrl);
            String birthDetails = "Birth Details - " + date + ", " + time + ", " + place;
            birthDetailsText.setText(birthDetails);
            birthDetailsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mark chat transactions as over for the pending channel
    public final void markChatTransactionsOver() {
        // Runs at most once per end request: it writes ChatTransactionsOver = true on the pending
        // channel and then empties pendingChannelId. channelRef is replaced here by that channel's
        // node.
        try {
            if (TextUtils.isEmpty(pendingChannelId))
                return;
            channelRef = firebaseDatabase.getReference("Channels/" + pendingChannelId);
            channelRef.child("ChatTransactionsOver").setValue(true);
            pendingChannelId = "";
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Sends the accept request with method code 111 only when online; offline, only a snackbar is
     * shown and no reply will come. The notification is cancelled in both cases.
     */
    public final void sendAcceptInvite(String url) {
        try {
            AstroUtils.logFirebaseEvent(AppConstants.acceptVoiceInternetCallRequestEvent,
                    AppConstants.apiCallEvent);
            if (AstroUtils.isNetworkAvailable(activityContext)) {
                AstroUtils.appendDebugLog("VoiceCallActivity sendAcceptInvite())");
                AstroUtils.sendAcceptInvite(this, url, 111);
            } else {
                showSnackbar(parentLayout, getResources().getString(R.string.no_internet));
            }
            AstroUtils.cancelNotification(this);
        } catch (Exception ex) {
            //do nothing
        }
    }

    // Set disconnection timestamp in Firebase realtime will be used (when app crash or internet disconnect)
    public final void setDisconnectTimestamp() {
        // The timestamp is written by the Firebase server only if this client's connection drops.
        // finishCallActivity and the 107 reply cancel that pending write.
        try {
            AstroUtils.appendDebugLog("VoiceCallActivity AstrologerDisconnectTime ) ");
            getChannelRef()
                    .child("AstrologerDisconnectTime")
                    .onDisconnect()
                    .setValue(ServerValue.TIMESTAMP);
        } catch (Exception e) {
            //do nothing
        }
    }

    // hide Low internet connection view
    private void hidePoorNetworkView() {
        // Dismissing fires the sheet's dismiss listener, which sets canShowPoorNetworkView back to
        // true after 10 seconds.
        if (poorNetworkDialog != null) {
            poorNetworkDialog.dismiss();
            AstroUtils.appendDebugLog("VoiceCallActivity hidePoorNetworkView ) ");
        }
    }

    // Show Low internet connection view
    public final void showPoorNetworkView() {
        // Any old sheet is dismissed and dropped before a new one is built. The bottom sheet's own
        // container is made transparent so only the layout's own background shows.
        try {
            AstroUtils.appendDebugLog("VoiceCallActivity showPoorNetworkView ) ");
            AstroUtils.logFirebaseEvent(AppConstants.openPoorNetworkViewEvent,
                    AppConstants.openDialogEvent);
            if (poorNetworkDialog != null) {
                poorNetworkDialog.dismiss();
                poorNetworkDialog = null;
            }
            poorNetworkDialog = new BottomSheetDialog(VoiceCallActivity.this);
            poorNetworkDialog.setContentView(R.layout.network_status_layout);
            poorNetworkDialog.getWindow()
                    .findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
            ImageView closeBtn = poorNetworkDialog.findViewById(R.id.close_network_view);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    poorNetworkDialog.dismiss();
                }
            });
            // Cleared before showing; only the dismiss listener below sets it back, 10000 ms after
            // the sheet closes.
            canShowPoorNetworkView = false;
            poorNetworkDialog.show();
            poorNetworkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AstroUtils.logFirebaseEvent(AppConstants.closePoorNetworkViewEvent,
                            AppConstants.itemClickEvent);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            canShowPoorNetworkView = true;
                        }
                    }, 10000);
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Shows the sheet only if none is visible and the 10-second pause has passed. For example,
     * repeated ratings of 5 open it once, later ones are skipped while it is showing, and for 10
     * seconds after it closes.
     */
    public final void checkPoorNetwork() {
        if (poorNetworkDialog != null) {
            if (!poorNetworkDialog.isShowing() && canShowPoorNetworkView) {
                showPoorNetworkView();
            }
        } else {
            if (canShowPoorNetworkView) {
                showPoorNetworkView();
            }
        }
    }

    // Publishes the astrologer's mic state to the channel in Firebase
    public void updateAstroAudioState(String state) {
        // Writes "AudioOn" or "AudioOff" to Channels/<channelId>/isAstroAudioMuted; a failure is
        // ignored and the local mute state is kept.
        try {
            firebaseDatabase.getReference("Channels/" + channelId)
                    .child("isAstroAudioMuted").setValue(state);
        } catch (Exception e) {
            //do nothing
        }
    }

}
