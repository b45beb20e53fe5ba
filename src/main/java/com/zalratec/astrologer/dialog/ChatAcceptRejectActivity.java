/*
 * Shows a prompt that cannot be dismissed for one chat channel, and carries out the astrologer's
 * accept or reject. Accept sends a network request through AstroUtils with method code 1, and
 * onResult reads the status in the answer. A status of 100 registers acceptRejectReceiver and
 * starts Loginservice, so the request can be retried once after a background login. Both outcomes
 * write to the Firebase nodes Channels/<channelId> and Astrologers/<astroId>, and every step uses
 * the channel id read in onCreate. The static topActivity is set on resume and is cleared on stop
 * only when isAcceptOrRejectCalled is set.
 */
package com.zalratec.astrologer.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.util.Loginservice;

import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.dialog.AcceptClickListener;
import app.dialog.RejectClickListener;
import app.dialog.CrossClickListener;
import app.network.ResponseListener;
import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * Dialog-styled activity that lets the astrologer accept or reject
 * an incoming chat request.
 */
public class ChatAcceptRejectActivity extends BaseActivity implements ResponseListener {
    public FirebaseDatabase firebaseDatabase;
    public Activity activity;
    public TextView thankYouText, messageText;
    public Button rejectButton, acceptButton;
    public ImageView crossButton;
    /**
     * isAwaitingLogin is true from acceptRequest until an answer is handled, and it limits the
     * re-login to one retry: once the receiver clears it, a second status 100 returns without
     * another login.
     */
    public boolean isAcceptOrRejectCalled, isAwaitingLogin;
    /**
     * Read once in onCreate from the "channelid" extra, so an intent delivered later through
     * onNewIntent does not change it; it names the Channels node and is passed to the chat window
     * and the end-status call.
     */
    public String channelId;
    /*
     * Receives the result of the background login service and retries
     * the accept request on success.
     * */
    public final BroadcastReceiver acceptRejectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a broadcast that arrives while a retry is pending acts; the flag is cleared
            // first so that a second 100 answer to the resend does not register and log in again.
            if (isAwaitingLogin) {
                isAwaitingLogin = false;
                String status = intent.getStringExtra("status");
                // Any status other than "success" ends the attempt with a toast ending in (100),
                // the code that led to the login.
                if (status.equals("success")) {
                    sendAcceptInviteFirebase(AppConstants.acceptChatUrl);
                } else {
                    String msg = ChatAcceptRejectActivity.this.getString(R.string.something_wrong_error) + " (100)";
                    Toast.makeText(ChatAcceptRejectActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
            // The receiver removes itself after one broadcast, whether or not it acted, so each
            // status 100 answer gets at most one login result.
            if (ChatAcceptRejectActivity.this.acceptRejectReceiver != null) {
                LocalBroadcastManager.getInstance(ChatAcceptRejectActivity.this)
                        .unregisterReceiver(ChatAcceptRejectActivity.this.acceptRejectReceiver);
            }
        }
    };

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {
    }


    @Override
    public void setupData() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_accept_rejcet);
        // Together with onBackPressed, this keeps outside touches from closing the prompt, leaving
        // the finish() calls in rejectChat and onResult to end it.
        setFinishOnTouchOutside(false);
        // May be null when the extra is absent; updateAstrologerAccepted and rejectChat then skip
        // their channel writes.
        channelId = getIntent().getStringExtra("channelid");
        AstroUtils.writeLog("ChatAcceptRejectActivity() onCreate() chatReqChannelId=" + channelId);
        firebaseDatabase = FirebaseDatabase.getInstance();
        activity = this;
        thankYouText = findViewById(R.id.thanku_txt);
        messageText = findViewById(R.id.msg_txt);
        crossButton = findViewById(R.id.cross_btn);
        acceptButton = findViewById(R.id.accept_button);
        rejectButton = findViewById(R.id.reject_button);
        FontUtils.setTextViewFont(this, thankYouText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(this, messageText, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(this, acceptButton, "fonts/OpenSans-Bold.ttf");
        acceptButton.setVisibility(View.VISIBLE);
        rejectButton.setVisibility(View.VISIBLE);
        acceptButton.setOnClickListener(new AcceptClickListener(this));
        rejectButton.setOnClickListener(new RejectClickListener(this));
        crossButton.setOnClickListener(new CrossClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back key.
        return;
    }

    /*
     * This will open chat window activity of astrologer
     * */
    public final void openChatWindow(String requestorMsg) {

        AstroUtils.writeLog("ChatWindowActivity openChatWindowActivity() =" + requestorMsg + " channelId=" + channelId);

        try {
            // The chat window gets its channel only through this static field, so it is set before
            // startActivity; it is reset to an empty string if starting fails.
            VartaAstrologerApplication.userId = channelId;
            Intent intent = new Intent(this, ChatWindowActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            VartaAstrologerApplication.userId = "";
            AstroUtils.writeLog(" openChatWindowActivity() Exception1=" + e);
        }
    }

    /*
     * Marks the channel as rejected by the astrologer, clears the channel id
     * from the astrologer node, reports the end status and closes the screen
     * */
    public void rejectChat() {
        AstroUtils.stopNotificationSound();
        AstroUtils.cancelNotification(this);
        AppConstants.emptyText = AppConstants.chatRejectedByYouEvent;
        try {
            // With no channel id the three end fields are not written, but the node reset, the
            // end-status report and the dialog still run.
            if (!TextUtils.isEmpty(channelId)) {
                DatabaseReference ref = firebaseDatabase.getReference("Channels/" + channelId);

                // ServerValue.TIMESTAMP makes the Firebase server fill in its own time at write,
                // not the device clock.
                ref.child("EndChatTime").setValue(ServerValue.TIMESTAMP);
                ref.child("EndChatStatus").setValue("Astrologer-Rejected");
                ref.child("EndChat").setValue(true);
            }

        } catch (Exception e) {
        }

        // Stored as the string "false", the same text form that accept writes as "true".
        updateAstrologerAccepted(false);
        removeChannelIdFromAstroNodeFirebaseDB();
        // Offline, the end status with code 2 and "reject" is not sent, while the prompt still
        // closes.
        if (AstroUtils.isNetworkAvailable(this)) {
            AstroUtils.sendChatEndStatus(this, channelId, 2, "reject");
        }

        DashboardActivity.showCallMessageDialog(getString(R.string.chat_cancel_by_you),
                getString(R.string.chat_request_cancelled));
        finish();
    }

    /** Logs a click on the invite dialog. */
    public void sendFirebaseEvent(String event) {
        AstroUtils.logFirebaseEvent(event, AppConstants.itemClickEvent);
    }

    /** Stops the ring and accepts; a status 100 answer may then re-login once and retry. */
    public void acceptRequest() {
        AstroUtils.stopNotificationSound();
        AstroUtils.cancelNotification(this);
        // Set before sending so that a status 100 answer to this first attempt leads to the
        // background login.
        isAwaitingLogin = true;
        sendAcceptInviteFirebase(AppConstants.acceptChatUrl);
    }

    /*
     * Sends the accept invite to the backend if the network is available
     * */
    public final void sendAcceptInviteFirebase(String url) {
        // Offline, only a toast is shown and isAwaitingLogin keeps its value.
        if (AstroUtils.isNetworkAvailable(this)) {
            // The progress view is skipped once the activity is finishing.
            if (!isFinishing())
                showProgress();
            AstroUtils.writeLog("ChatAcceptRejectActivity sendAcceptInviteFirebase() API hit");
            // The method code 1 passed here is what onResult checks to recognise this answer.
            AstroUtils.sendAcceptInvite(this, url, 1);
        } else {
            AstroUtils.writeLog("ChatAcceptRejectActivity sendAcceptInviteFirebase() No Internet");
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Handles the response of the accept chat request (method 1)
     * */
    @Override
    public void onResult(String result, int method) {
        Log.e("TestChatAcceptData", " CARA onResponse " + result + " method " + method);

        if (method == 1) {
            try {
                dismissProgress();
                AstroUtils.writeLog("GET_ACCEPT_INVITE_FDB=" + result);
                JSONObject jsonObject = new JSONObject(result);
                // Reads the key "status" in lower case; a missing key or bad JSON throws into the
                // catch, which only prints the trace.
                String responseCode = jsonObject.getString("Status".toLowerCase());
                if (responseCode.equals("1")) {
                    // The retry state is cleared, the astrologer node is reset and
                    // AstrologerAccepted is set to "true" before the chat window opens; then the
                    // prompt finishes.
                    isAwaitingLogin = false;
                    removeChannelIdFromAstroNodeFirebaseDB();
                    updateAstrologerAccepted(true);
                    openChatWindow("Accept_Chat");
                    finish();
                    return;
                } else if (responseCode.equals("100")) {
                    AstroUtils.writeLog("GET_ACCEPT_INVITE_FDB RESPONSE_CODE_100");
                    // On the first attempt the receiver is registered and control falls through to
                    // the login below; on the retry the flag is already false and nothing more
                    // happens.
                    if (isAwaitingLogin) {
                        LocalBroadcastManager.getInstance(this).registerReceiver(acceptRejectReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));
                    } else {
                        return;
                    }
                } else {
                    // For example, a status of "3" shows the generic error text followed by "
                    // (3)".
                    String msg = this.getString(R.string.something_wrong_error) + " (" + responseCode + ")";
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Log in again in the background; the receiver above handles the result
            try {
                // The service starts only when AstroUtils reports a login; otherwise the
                // registered receiver waits until onDestroy removes it.
                if (AstroUtils.isLoggedIn(this)) {
                    Intent reLoginIntent = new Intent(this, Loginservice.class);
                    startService(reLoginIntent);
                }
            } catch (Exception e) {
            }

        }
    }


    /*
     * Resets the channel id stored under this astrologer's node
     * in the firebase database
     * */
    public final void removeChannelIdFromAstroNodeFirebaseDB() {
        try {
            AstroUtils.writeLog("ChatAcceptRejectActivity removeChannelIdFromAstroNodeFirebaseDB()");
            HashMap<String, Object> result1 = new HashMap<>();
            // "NA" stands in the ChannelId slot once the request has been answered.
            result1.put("ChannelId", "NA");
            String astroId = AstroUtils.getAstroId(this);
            DatabaseReference ref = firebaseDatabase.getReference("Astrologers/" + astroId);
            // setValue replaces the whole Astrologers/<astroId> node, so afterwards it holds only
            // ChannelId and any other children there are gone.
            ref.setValue(result1);

        } catch (Exception e) {
        }
    }

    /*
     * Writes whether the astrologer accepted the chat to the channel node
     * */
    public final void updateAstrologerAccepted(boolean isAccept) {
        try {
            String startChatChannelId = channelId;
            AstroUtils.writeLog("AstrologerAccepted channelId = " + startChatChannelId);
            // A null or empty channel id writes nothing.
            if (TextUtils.isEmpty(startChatChannelId))
                return;
            DatabaseReference mFirebaseDatabase = firebaseDatabase.getReference("Channels/" + startChatChannelId);
            // isAccept + "" stores the text "true" or "false", not a boolean.
            mFirebaseDatabase.child("AstrologerAccepted").setValue(isAccept + "");
            AstroUtils.writeLog("AstrologerAccepted isAccept = " + isAccept);
        } catch (Exception e) {
        }
    }

    /*
     * Shows an error message when the request fails */
    @Override
    public void onError(VolleyError error) {
        dismissProgress();
        // The bracket shows the error's string form, its class name and message.
        String msg = getResources().getString(R.string.something_wrong_error) + " (" + error + ")";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AstroUtils.writeLog("ChatAcceptRejectActivity onNewIntent()=" + channelId);
    }

    @Override
    public void onResume() {
        // Set before super.onResume, so the static field points to this prompt while it is in
        // front.
        VartaAstrologerApplication.topActivity = this;
        AstroUtils.writeLog("ChatAcceptRejectActivity onResume()=" + channelId);
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStop() {
        AstroUtils.writeLog("ChatAcceptRejectActivity onStop() isAcceptOrRejectCalled=" + isAcceptOrRejectCalled + " acceptRejectActivity=" + VartaAstrologerApplication.topActivity);
        // The static reference is cleared only when isAcceptOrRejectCalled is true; otherwise it
        // still points to this activity after it stops.
        if (isAcceptOrRejectCalled) {
            VartaAstrologerApplication.topActivity = null;
        }
        AstroUtils.writeLog("ChatAcceptRejectActivity onStop()  acceptRejectActivity=" + VartaAstrologerApplication.topActivity);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the receiver if the screen is destroyed while a login result is still pending.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(acceptRejectReceiver);
        super.onDestroy();
    }
}
