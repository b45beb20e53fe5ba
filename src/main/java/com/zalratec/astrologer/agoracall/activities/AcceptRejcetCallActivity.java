/*
 * Full-screen incoming-call page that rings and waits for the astrologer to swipe to accept or tap
 * to reject. onCreate reads the caller, channel and call type from the intent, shows them over the
 * lock screen, starts the device ringtone, and starts a 181-second no-answer timer. A swipe
 * reaches onSwipeAccepted, which stops the ring and timer and hands the intent data to the voice
 * or video call screen. Rejection goes through the static rejectChat. It marks the Firebase
 * channel as not accepted, resets the astrologer's node and, when online, reports a reason to the
 * server; the reply arrives in onResult. topActivity in the application is set on resume and
 * cleared on stop only after an accept.
 */
package com.zalratec.astrologer.agoracall.activities;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;
import app.call.handlers.EndCallClickListener;
import app.call.handlers.NoAnswerCountdownTimer;
import app.constants.AppConstants;
import app.util.AstroUtils;
import com.astrologer.app.widget.swipe.CallSwipeHandler;
import app.network.ResponseListener;

import java.util.HashMap;

/**
 * Incoming call screen to accept or reject a call.
 */
public class AcceptRejcetCallActivity extends AppCompatActivity implements CallSwipeHandler.SwipeListener, ResponseListener {

    /**
     * Timer started once in onCreate; the null check keeps a second one from starting.
     */
    public CountDownTimer countDownTimer = null;
    public ImageView endCallButton;
    public ImageView startCallButton;
    public FirebaseDatabase database;
    public DatabaseReference channelRef;
    public DatabaseReference astrologerRef;
    public ProgressDialog progressDialog;
    public Animation bounceAnimation;
    public ImageView upArrowButton;
    /**
     * May be null when the ringtone could not be created; every use checks for null first.
     */
    public MediaPlayer ringtonePlayer;
    /**
     * Set only by onSwipeAccepted in this code; onStop reads it to decide whether to drop
     * topActivity.
     */
    public boolean isAcceptOrRejectCalled;
    public String callType;
    public String channelId;
    public String token;
    public String userId;
    public String userName;
    public Context context;

    /**
     * Marks the channel as not accepted, clears the astrologer's channel and
     * reports the end reason to the server.
     *
     * @param activity the calling screen
     * @param msg      end status of the call
     */
    public static void rejectChat(AcceptRejcetCallActivity activity, String msg) {
        AstroUtils.appendDebugLog("AcceptRejcetCallActivity rejectChatProceedFirebase()=" + msg);
        FontUtils.logChannelEnd(activity.channelId, true, "Astrologer-Ended");
        try {
            // The empty check avoids writing AstrologerAccepted onto the Channels node itself. The
            // value written is the string "false", not a boolean.
            if (!TextUtils.isEmpty(activity.channelId)) {
                activity.channelRef = activity.database.getReference("Channels/" + activity.channelId);
                activity.channelRef.child("AstrologerAccepted").setValue("false");
            }
        } catch (Exception e) {
        }
        // The astrologer node is reset even without a network connection.
        activity.clearAstrologerChannel();
        if (AstroUtils.isNetworkAvailable(activity)) {
            if (!activity.isFinishing()) {
                try {
                    // An existing dialog is reused and only shown when it is not already visible,
                    // so repeated rejects do not stack dialogs.
                    if (activity.progressDialog == null) {
                        activity.progressDialog = new ProgressDialog(activity);
                    }
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setMessage(activity.getString(R.string.msg_please_wait));
                    activity.progressDialog.setCanceledOnTouchOutside(false);
                    if (!activity.progressDialog.isShowing()) {
                        activity.progressDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Case-insensitive mapping: "Astrologer-Rejected" becomes "reject",
            // "astrologer-no-answer" is sent as-is, and any other text, such as
            // "Astrologer-Ended", becomes "error".
            String reason;
            if (msg.equalsIgnoreCase("Astrologer-Rejected")) {
                reason = "reject";
            } else if (msg.equalsIgnoreCase("astrologer-no-answer")) {
                reason = "astrologer-no-answer";
            } else {
                reason = "error";
            }

            AstroUtils.sendChatStatus(activity, activity.channelId, 112, reason);

        }
        // The activity finishes on every path, including offline; a dialog still showing is
        // dismissed in onDestroy.
        activity.finish();
    }

    @Override
    public void onResult(String result, int requestCode) {
        try {
            // The reply text is not inspected; any result closes the dialog and silences both the
            // ringtone and the notification sound.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            AstroUtils.stopNotificationSound();
        }
    }

    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AstroUtils.appendDebugLog("AcceptRejcetCallActivity onCreate() ");
        // API 27 and later use the activity methods to show over the lock screen and wake the
        // display. Older versions set the same behaviour through window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.activity_accept_rejcet_call);
        context = this;
        database = FirebaseDatabase.getInstance();
        VartaAstrologerApplication vartaAstrologerApplication = (VartaAstrologerApplication) getApplication();
        int languageCode = vartaAstrologerApplication.languageIndex;
        // The application's language index is copied into the shared default before the locale is
        // applied, so later lookups use the same language.
        AppConstants.defaultIndex = languageCode;
        //Apply locale
        AstroUtils.applyFontAndLocale(this, languageCode, "Regular");
        //action on intent
        Intent intent = getIntent();
        if (intent != null) {
            callType = intent.getStringExtra(AppConstants.agoraConsultationTypeKey);
            userId = getIntent().getStringExtra("userid");
            userName = getIntent().getStringExtra(AppConstants.agoraCallUserNameKey);
            // The placeholder "NA" is shown as "User"; an empty or null name is left as it is.
            if (!TextUtils.isEmpty(userName) && userName.equals("NA"))
                userName = "User";
            token = getIntent().getStringExtra("token");
            channelId = getIntent().getStringExtra("channelid");
            AstroUtils.appendDebugLog("AcceptRejcetCallActivity actionOnIntent() CHANNEL_ID=" + channelId);
        }

        ConstraintLayout root = findViewById(R.id.root);
        TextView subTitle = findViewById(R.id.sub_title);
        FontUtils.setTextViewFont(context, subTitle, "fonts/Roboto-Medium.ttf");

        TextView userNameFontView = findViewById(R.id.userName);
        FontUtils.setTextViewFont(context, userNameFontView, "fonts/roboto-bold.ttf");

        endCallButton = findViewById(R.id.ivVideoCallEnd);
        upArrowButton = findViewById(R.id.ivUpArrowVideoCall);
        startCallButton = findViewById(R.id.ivVideoCallStart);
        TextView userNameTv = findViewById(R.id.userName);
        TextView circleName = findViewById(R.id.circle_name);
        TextView subTitleTv = findViewById(R.id.sub_title);

        // The circle shows the first letter only when the name has at least two characters, so "A"
        // leaves the circle text unchanged.
        if (userName != null && userName.length() > 1) {
            circleName.setText(userName.substring(0, 1));
        }
        userNameTv.setText(userName + " " + getResources().getString(R.string.isCalling));

        // Only the video type selects the video icon and caption; any other value is shown as an
        // audio call.
        if (callType.equals(AppConstants.agoraConsultationTypeVideo)) {
            startCallButton.setImageDrawable(getResources().getDrawable(R.drawable.video_call_icon));
            subTitleTv.setText(getResources().getString(R.string.varta_video_call));
        } else {
            startCallButton.setImageDrawable(getResources().getDrawable(R.drawable.voice_call_icon));
            subTitleTv.setText(getResources().getString(R.string.varta_audio_call));
        }


        TextView AcceptBtn = findViewById(R.id.acceptBtn);
        FontUtils.setTextViewFont(context, AcceptBtn, "fonts/Roboto-Medium.ttf");

        TextView RejectBtn = findViewById(R.id.rejectBtn);
        FontUtils.setTextViewFont(context, RejectBtn, "fonts/Roboto-Medium.ttf");

        //set Listener on accept layout bar
        CallSwipeHandler callAcceptBar = new CallSwipeHandler(AcceptRejcetCallActivity.this, startCallButton, this);

        // Swipes on the start button are delivered to this activity's onSwipeAccepted.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bounce_bink);

        // Both views share one animation instance, so they bounce in step.
        startCallButton.startAnimation(bounceAnimation);
        upArrowButton.startAnimation(bounceAnimation);


        // temp is kept outside the try so a player that was created but failed to start is still
        // stored and later released. If create fails, ringtonePlayer stays null.
        MediaPlayer temp = null;
        try {
            temp = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
            temp.start();
        } catch (Exception e) {

        }
        ringtonePlayer = temp;

        endCallButton.setOnClickListener(new EndCallClickListener(this));

        // 181000 ms in 1000 ms ticks gives about three minutes of ringing before the timer's
        // finish handling runs.
        if (countDownTimer == null) {
            countDownTimer = new NoAnswerCountdownTimer(this, 181000L, 1000L);
            countDownTimer.start();
        }
    }

    /**
     * Swiped up: stops the ring and the no-answer timer and opens the voice or video call screen,
     * which confirms the accept with the server.
     */
    @Override
    public void onSwipeAccepted() {
        // Setting the flag first lets onStop clear topActivity once the call screen covers this
        // one.
        isAcceptOrRejectCalled = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        // The same test as in onCreate chooses the screen: video type opens VideoCallActivity,
        // anything else opens VoiceCallActivity.
        Intent intent = new Intent(this, callType.equals(AppConstants.agoraConsultationTypeVideo) ? VideoCallActivity.class : VoiceCallActivity.class);
        // accept_btn_clicked tells the call screen that the accept came from here, together with
        // the caller and channel data read in onCreate.
        intent.putExtra("accept_btn_clicked", true);
        intent.putExtra(AppConstants.agoraCallUserNameKey, userName);
        intent.putExtra("userid", userId);
        intent.putExtra("token", token);
        intent.putExtra("channelid", channelId);
        startActivity(intent);
        // Finishing removes this screen, so back from the call screen does not return to the
        // ringing page.
        finish();
    }

    /**
     * setValue replaces the whole Astrologers/<id> node with a single ChannelId of "NA", dropping
     * any other children stored there. Errors are swallowed.
     */
    public final void clearAstrologerChannel() {
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ChannelId", "NA");
            String astrologerId = AstroUtils.getAstroId(this);
            astrologerRef = database.getReference("Astrologers/" + astrologerId);
            astrologerRef.setValue(hashMap);
        } catch (Exception e) {
        }
    }


    /**
     * Back is disabled, so the page can only be left by swiping, the end button, the timer or a
     * reject.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and nulled so the null checks in onResult and onSwipeAccepted
        // skip it after destruction.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        try {
            // Dismissing here keeps a dialog shown by rejectChat from outliving the window.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The ringing screen registers itself as the application's top activity each time it
        // returns to the foreground.
        VartaAstrologerApplication.topActivity = this;
        AstroUtils.appendDebugLog("ChatAcceptRejectActivity onResume()=" + channelId);
        super.onResume();
    }

    @Override
    public void onStop() {
        AstroUtils.appendDebugLog("AcceptRejcetCallActivity onStop()" + " isAcceptOrRejectCalled=" + isAcceptOrRejectCalled + " acceptRejectActivity=" + VartaAstrologerApplication.topActivity);
        // After a reject or timeout the flag stays false, so topActivity keeps pointing at this
        // activity past onStop.
        if (isAcceptOrRejectCalled)
            VartaAstrologerApplication.topActivity = null;

        AstroUtils.appendDebugLog("AcceptRejcetCallActivity onStop() " + " acceptRejectActivity=" + VartaAstrologerApplication.topActivity);

        super.onStop();

    }


}
