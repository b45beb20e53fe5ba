/*
 * Robolectric tests of incoming Agora voice and video calls received by the astrologer with id
 * 5101. The user's side of a call is modelled in two parts: posts to the server's control routes
 * (userCall, stub), and writes to the Firebase invite node Astrologers/ASTRO_5101 (invite, write).
 * The app's reaction is read back from Firebase paths under Channels/ (value), from the RtcEngine
 * object each call screen creates, and from the server's JSON through ChatTest.server. Screens are
 * driven with synthetic touches and clicks, and time is moved on the main looper with idle and
 * idleFor. LoginTest supplies the bookkeeping of started screens and services.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.CallDetailsActivity;
import com.zalratec.astrologer.agoracall.activities.AcceptRejcetCallActivity;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;
import com.zalratec.astrologer.agoracall.services.AgoraCallRunningService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.service.timer.IntentDataHolder;

import io.agora.rtc.RtcEngine;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Incoming voice/video calls: the invite, accept/reject, the call itself, and the call outside its screen. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * A video channel, a voice channel and a call token. The token contains '+', '/' and '=', and
     * the tests compare it unchanged with the one the engine joins with.
     */
    static final String VIDEO_CH = "IVC5101A7", VOICE_CH = "IAC5101B3", TOKEN = "006tok+en/1==";

    Application app;

    @Before
    public void serverDeviceAndState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LoginTest.host();
        // Granted before each test, since the call screens use the microphone and video calls also
        // use the camera.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** The user's app tells the backend: "invite" places a call on the channel to the seeded astrologer (5101), "end" ends it. */
    static void userCall(String what, String channel, String userId) throws Exception {
        // For example, userCall("end", VOICE_CH, "90522") posts
        // astrologerid=5101&channelid=IAC5101B3&userid=90522 to route call-end. The values are not
        // escaped, so they must not contain '&' or '='.
        stub("call-" + what, "astrologerid=5101&channelid=" + channel + "&userid=" + userId);
    }

    /** Posts {@code form} to the backend stand-in's control path /stub/{@code route}. */
    static void stub(String route, String form) throws Exception {
        // Any response other than 200 fails the test; the body is never read.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.host.example/stub/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void runUntil(BooleanSupplier done) throws Exception {
        LoginTest.runUntil(done);
    }

    /** The value at a path of the Firebase stand-in. */
    static Object value(String path) {
        // The listener writes into a one-slot array because an anonymous class cannot assign a
        // local variable. idle() runs the pending callback before the slot is read, and a slot
        // left unset returns null.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The user's app writes its call to the astrologer's invite node. */
    static void invite(String channel, String userId, String userName) {
        // The invite value packs channel##token##userId##userName into the ChannelId field, and
        // the app splits it on "##".
        write("Astrologers/ASTRO_5101", Map.of("ChannelId", channel + "##" + TOKEN + "##" + userId + "##" + userName));
    }

    /**
     * Signs in and closes the app; the user's app places the call and writes it to the astrologer's
     * invite node, which the invite watch turns into the dashboard with the invite link; the
     * dashboard opens the incoming call screen.
     */
    AcceptRejcetCallActivity ring(String channel, String userId, String userName) throws Exception {
        // The dashboard is opened and the app is then sent to the background, so the invite
        // arrives with no screen of the app in front.
        DashboardTest.open(false);
        LoginTest.toBackground(true);
        return rings(channel, userId, userName);
    }

    /** The user's app places the call and writes it to the invite node; the incoming call screen opens. */
    static AcceptRejcetCallActivity rings(String channel, String userId, String userName) throws Exception {
        // The server learns of the call before the app sees the Firebase invite, so the accept
        // that follows has a ringing call to confirm.
        userCall("invite", channel, userId);
        invite(channel, userId, userName);
        return LoginTest.started(AcceptRejcetCallActivity.class).get();
    }

    static void swipeUp(View button) {
        long t = SystemClock.uptimeMillis();
        // A 300 px upward drag over 100 ms: down at y 400, move to 250, up at 100.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 250, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** Rings, swipes up on the call button; the call screen it starts opens. */
    <T extends android.app.Activity> ActivityController<T> accept(Class<T> screen, String channel, String userId, String userName) throws Exception {
        AcceptRejcetCallActivity ringing = ring(channel, userId, userName);
        swipeUp(ringing.startCallButton);
        assertTrue(ringing.isFinishing());
        ActivityController<T> call = LoginTest.started(screen);
        // The call screen must know it came from an accept, through the accept_btn_clicked extra.
        assertTrue(call.get().getIntent().getBooleanExtra("accept_btn_clicked", false));
        return call;
    }

    @Test
    public void incomingVideoCallIsShownAndAcceptedBySwipe() throws Exception {
        AcceptRejcetCallActivity ringing = ring(VIDEO_CH, "90417", "Ravi Kumar");
        // The name from the invite is shown with the calling text, the video subtitle is shown,
        // and the name's first letter fills the circle.
        assertEquals("Ravi Kumar " + ringing.getString(R.string.isCalling), ((TextView) ringing.findViewById(R.id.userName)).getText().toString());
        assertEquals(ringing.getString(R.string.varta_video_call), ((TextView) ringing.findViewById(R.id.sub_title)).getText().toString());
        assertEquals("R", ((TextView) ringing.findViewById(R.id.circle_name)).getText().toString());
        assertEquals(VIDEO_CH, ringing.channelId);
        // a short drag puts the button back and keeps ringing
        long t = SystemClock.uptimeMillis();
        // A 20 px drag, from 400 to 380, is too short to accept, so the screen stays open.
        ringing.startCallButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        ringing.startCallButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 380, 0));
        assertFalse(ringing.isFinishing());
        swipeUp(ringing.startCallButton);
        assertTrue(ringing.isFinishing());
        Intent call = LoginTest.started(VideoCallActivity.class).get().getIntent();
        assertEquals(VIDEO_CH, call.getStringExtra("channelid"));
        assertEquals("90417", call.getStringExtra("userid"));
    }

    @Test
    public void callWithTheDashboardInFrontRingsUntilTheUserHangsUp() throws Exception {
        // Unlike ring, this keeps the dashboard in front when the invite arrives.
        DashboardTest.open(false);
        userCall("invite", VIDEO_CH, "90417");
        invite(VIDEO_CH, "90417", "Ravi Kumar");
        AcceptRejcetCallActivity ringing = LoginTest.started(AcceptRejcetCallActivity.class).get();
        assertEquals(VIDEO_CH, ringing.channelId);
        // the user hangs up while it rings
        userCall("end", VIDEO_CH, "90417");
        // The user's cancel reaches the app through the channel node; the ringing screen closes
        // and the invite node is reset to NA.
        write("Channels/" + VIDEO_CH, Map.of("UserAccepted", "Cancelled", "EndChat", true));
        assertTrue(ringing.isFinishing());
        assertEquals(Map.of("ChannelId", "NA"), value("Astrologers/ASTRO_5101"));
        // another user calls; the closed screen's 181 s pass and the cancelled call is not ended again
        LoginTest.runStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        invite(VOICE_CH, "90522", "Asha Rao");
        AcceptRejcetCallActivity next = LoginTest.started(AcceptRejcetCallActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(177));
        // AstrologerAccepted stays unset on the first channel, showing that its timer wrote
        // nothing; the second invite must still be the one on the node.
        assertNull(value("Channels/" + VIDEO_CH + "/AstrologerAccepted"));
        assertFalse(next.isFinishing());
        assertEquals(VOICE_CH + "##" + TOKEN + "##90522##Asha Rao", value("Astrologers/ASTRO_5101/ChannelId"));
    }

    @Test
    public void videoCallJoinsAfterTheServerConfirmsAndEndsWhenTheUserEnds() throws Exception {
        // another user's call rang before: the accept is for the latest one
        userCall("invite", VOICE_CH, "90522");
        VideoCallActivity call = accept(VideoCallActivity.class, VIDEO_CH, "90417", "Ravi Kumar").get();
        // The engine appears asynchronously, once the accept has been answered, so the test polls
        // for it.
        runUntil(() -> call.rtcEngine != null);
        RtcEngine engine = call.rtcEngine;
        assertEquals(VIDEO_CH, engine.channel);
        assertEquals(TOKEN, engine.token);
        assertEquals(VIDEO_CH, VartaAstrologerApplication.activeChannel);
        assertEquals("Ravi Kumar", call.astroNameText.getText().toString());
        // the user joins: the remote video shows and the call time runs
        engine.handler.onUserJoined(90417, 0);
        idle();
        assertTrue(VideoCallActivity.isRemoteUserJoined);
        assertEquals(View.VISIBLE, call.remoteVideoView.getVisibility());
        // the caller's birth details from the server
        runUntil(() -> call.birthDetailsLayout.getVisibility() == View.VISIBLE);
        assertEquals("Birth Details - 14/8/1991, 6:45:0, Pune", call.callerBirthDetailsView.getText().toString());
        // the user mutes the camera; the astrologer mutes the mic
        write("Channels/" + VIDEO_CH + "/isVideoMuted", "VideoOff");
        assertEquals(View.VISIBLE, call.muteInfoLayout.getVisibility());
        assertEquals(call.getString(R.string.muteInfoVideo), call.muteInfoText.getText().toString());
        call.findViewById(R.id.ivVideoCallMic).performClick();
        idle();
        assertEquals("AudioOff", value("Channels/" + VIDEO_CH + "/isAstroAudioMuted"));
        assertTrue(engine.audioMuted);
        // the user ends the call
        userCall("end", VIDEO_CH, "90417");
        write("Channels/" + VIDEO_CH + "/EndChat", true);
        assertTrue(call.isFinishing());
        assertEquals("", VartaAstrologerApplication.activeChannel);
    }

    @Test
    public void callTheUserEndsShowsInConsultationHistoryWithItsUser() throws Exception {
        VoiceCallActivity call = accept(VoiceCallActivity.class, VOICE_CH, "90522", "Asha Rao").get();
        runUntil(() -> call.rtcEngine != null && call.rtcEngine.channel != null);
        userCall("end", VOICE_CH, "90522");
        write("Channels/" + VOICE_CH + "/EndChat", true);
        assertTrue(call.isFinishing());
        // the call's end closes the app's task; the app's process ends, and the launcher opens the dashboard again
        LoginTest.runStarted();
        assertTrue(LoginTest.screens.isEmpty());
        // newProcess simulates a fresh process, and from marks where that process's starts begin
        // in LoginTest.ran, so the check below looks only at those starts.
        LoginTest.newProcess(false);
        int from = LoginTest.ran.size();
        StartTest.launch();
        CallDetailsActivity history = SupportTest.openFromDashboard(R.id.callHistoryTV, CallDetailsActivity.class);
        RatesTest.settle(history);
        // the ended call does not ring again
        assertTrue(LoginTest.ran.subList(from, LoginTest.ran.size()).stream()
                .noneMatch(i -> String.valueOf(i.getComponent()).contains(AcceptRejcetCallActivity.class.getName())));
        assertEquals(VOICE_CH, history.callDetails.get(0).getChannelId());
        // The last entry in the server's calls list must carry the user's id.
        assertEquals("90522", ChatTest.server("calls").getJSONObject(ChatTest.server("calls").length() - 1).getString("UserId"));
    }

    @Test
    public void voiceCallRunsUntilTheAstrologerEndsIt() throws Exception {
        VoiceCallActivity call = accept(VoiceCallActivity.class, VOICE_CH, "90522", "Asha Rao").get();
        runUntil(() -> call.rtcEngine != null && call.rtcEngine.channel != null);
        assertEquals(VOICE_CH, call.rtcEngine.channel);
        assertEquals(TOKEN, call.rtcEngine.token);
        // A voice call joins without video.
        assertFalse(call.rtcEngine.videoEnabled);
        assertEquals("AudioOn", value("Channels/" + VOICE_CH + "/isAstroAudioMuted"));
        assertEquals("Asha Rao", call.astroNameText.getText().toString());
        // no birth details for this caller
        runUntil(() -> call.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null);
        assertEquals(call.getString(R.string.no_birth_found), ((TextView) call.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString());
        call.rtcEngine.handler.onUserJoined(90522, 0);
        idle();
        assertEquals(View.GONE, call.remoteOfflineText.getVisibility());
        // The call's charge counter reaching 1 shows that charging has started.
        runUntil(() -> call.callCharge >= 1);
        // Home puts the call in picture-in-picture; expanding the window brings its controls back
        LoginTest.toBackground(false);
        assertTrue(call.isInPictureInPictureMode());
        assertEquals(View.VISIBLE, call.pipInfoLayout.getVisibility());
        assertEquals(View.GONE, call.endCallButton.getVisibility());
        LoginTest.expandPictureInPicture();
        assertEquals(View.GONE, call.pipInfoLayout.getVisibility());
        assertEquals(View.VISIBLE, call.endCallButton.getVisibility());
        // the user mutes
        write("Channels/" + VOICE_CH + "/isAudioMuted", "AudioOff");
        assertEquals(View.VISIBLE, call.muteInfoLayout.getVisibility());
        // a poor network shows the network sheet, a good one hides it
        call.rtcEngine.handler.onNetworkQuality(0, 1, 6);
        idle();
        assertTrue(call.poorNetworkDialog.isShowing());
        call.rtcEngine.handler.onNetworkQuality(0, 1, 1);
        idle();
        assertFalse(call.poorNetworkDialog.isShowing());
        // end: confirm, the server ends the call
        call.findViewById(R.id.ivInternetCallEnd).performClick();
        idle();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.end_chat_yes).performClick();
        runUntil(call::isFinishing);
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.call_ended), ShadowToast.getTextOfLatestToast());
        assertEquals("", VartaAstrologerApplication.activeChannel);
        // There is no ChatTransactionsOver flag when the server accepted the end; compare the
        // refused case further down.
        assertNull(value("Channels/" + VOICE_CH + "/ChatTransactionsOver"));
    }

    @Test
    public void rejectingEndsTheCallEverywhere() throws Exception {
        AcceptRejcetCallActivity ringing = ring(VOICE_CH, "90522", "Asha Rao");
        assertEquals(ringing.getString(R.string.varta_audio_call), ((TextView) ringing.findViewById(R.id.sub_title)).getText().toString());
        // ivVideoCallEnd is the reject button on the ringing screen, for voice calls too.
        ringing.findViewById(R.id.ivVideoCallEnd).performClick();
        idle();
        assertTrue(ringing.isFinishing());
        // Rejecting writes the string "false", not a boolean, to AstrologerAccepted and resets the
        // invite node.
        assertEquals("false", value("Channels/" + VOICE_CH + "/AstrologerAccepted"));
        assertEquals(Map.of("ChannelId", "NA"), value("Astrologers/ASTRO_5101"));
        // A progress dialog is shown for the server request and must close once the server
        // answers.
        runUntil(() -> ringing.progressDialog != null && !ringing.progressDialog.isShowing());
        assertFalse(ringing.progressDialog.isShowing());
        // the server has ended the call as rejected
        org.json.JSONObject call = ChatTest.server("internetCalls").getJSONObject(0);
        assertEquals("ended", call.getString("state"));
        assertEquals("Astrologer-Rejected", call.getString("remarks"));
    }

    @Test
    public void unansweredCallEndsAfter181Seconds() throws Exception {
        // A user name of NA is shown as "User".
        AcceptRejcetCallActivity ringing = ring(VIDEO_CH, "90417", "NA");
        assertEquals("User " + ringing.getString(R.string.isCalling), ((TextView) ringing.findViewById(R.id.userName)).getText().toString());
        // At 180 s the screen still rings and at 182 s it has closed, so the limit lies between
        // the two. The timeout leaves the same "false" and NA as a rejection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertFalse(ringing.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ringing.isFinishing());
        assertEquals("false", value("Channels/" + VIDEO_CH + "/AstrologerAccepted"));
        assertEquals(Map.of("ChannelId", "NA"), value("Astrologers/ASTRO_5101"));
    }

    @Test
    public void expiredSessionIsRenewedBeforeTheAcceptIsConfirmed() throws Exception {
        AcceptRejcetCallActivity ringing = ring(VIDEO_CH, "90417", "Ravi Kumar");
        // Restarts the backend server while the call rings, then places the call on it again; the
        // accept must still end in a joined channel.
        backend.BackendServer.start();
        userCall("invite", VIDEO_CH, "90417");
        swipeUp(ringing.startCallButton);
        VideoCallActivity call = LoginTest.started(VideoCallActivity.class).get();
        runUntil(() -> call.rtcEngine != null);
        assertEquals(VIDEO_CH, call.rtcEngine.channel);
    }

    @Test
    public void acceptWithNoCallRingingShowsTheServersCodeAndCloses() throws Exception {
        // the invite reaches the app, but no call of the user rings on the server
        DashboardTest.open(false);
        // Only the Firebase invite is written, with no userCall, so the server has no such call.
        invite(VIDEO_CH, "90417", "Ravi Kumar");
        swipeUp(LoginTest.started(AcceptRejcetCallActivity.class).get().startCallButton);
        VideoCallActivity call = LoginTest.started(VideoCallActivity.class).get();
        // The server's refusal shows in a fragment tagged "Dialog", no engine is made, and the
        // screen closes within five seconds.
        runUntil(() -> call.getSupportFragmentManager().findFragmentByTag("Dialog") != null);
        assertNotNull(call.getSupportFragmentManager().findFragmentByTag("Dialog"));
        assertNull(call.rtcEngine);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(call.isFinishing());
    }

    @Test
    public void userWhoNeverJoinsEndsTheCallAfterAMinute() throws Exception {
        // an earlier call of this process, which its user joined and ended
        VoiceCallActivity first = accept(VoiceCallActivity.class, "IAC5101B2", "90417", "Ravi Kumar").get();
        runUntil(() -> first.rtcEngine != null && first.rtcEngine.channel != null);
        first.rtcEngine.handler.onUserJoined(90417, 0);
        userCall("end", "IAC5101B2", "90417");
        write("Channels/IAC5101B2/EndChat", true);
        LoginTest.runStarted();
        LoginTest.toBackground(true);
        swipeUp(rings(VOICE_CH, "90522", "Asha Rao").startCallButton);
        VoiceCallActivity call = LoginTest.started(VoiceCallActivity.class).get();
        runUntil(() -> call.rtcEngine != null && call.rtcEngine.channel != null);
        // 60 s with no onUserJoined for the second call ends it and clears activeChannel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        runUntil(call::isFinishing);
        assertTrue(call.isFinishing());
        assertEquals("", VartaAstrologerApplication.activeChannel);
    }

    @Test
    public void voiceCallWithoutANumericUserIdIsEndedAtOnce() throws Exception {
        // A user id of NA is not numeric, and the call is ended at once, on the server as well.
        VoiceCallActivity call = accept(VoiceCallActivity.class, VOICE_CH, "NA", "Asha Rao").get();
        runUntil(call::isFinishing);
        assertTrue(call.isFinishing());
        assertEquals("ended", ChatTest.server("internetCalls").getJSONObject(0).getString("state"));
    }

    @Test
    public void birthDetailsLostOnTheNetworkLeaveTheCallRunning() throws Exception {
        // the network loses the birth details requests
        stub("drop", "path=/ac/astrologer-panel/astro-fetch-kundli.asp");
        VoiceCallActivity voice = accept(VoiceCallActivity.class, VOICE_CH, "90522", "Asha Rao").get();
        // runUntil returns without failing when its condition never holds, as the next assertion
        // relies on: the call must still be running after the wait. A second call, video this
        // time, is then checked the same way.
        runUntil(voice::isFinishing);
        assertFalse(voice.isFinishing());
        assertEquals(VOICE_CH, voice.rtcEngine.channel);
        userCall("end", VOICE_CH, "90522");
        write("Channels/" + VOICE_CH + "/EndChat", true);
        LoginTest.runStarted();
        LoginTest.toBackground(true);
        swipeUp(rings(VIDEO_CH, "90417", "Ravi Kumar").startCallButton);
        VideoCallActivity video = LoginTest.started(VideoCallActivity.class).get();
        runUntil(video::isFinishing);
        assertFalse(video.isFinishing());
        assertEquals(VIDEO_CH, video.rtcEngine.channel);
    }

    @Test
    public void endTheServerRefusesMarksTheChannelsTransactionsOver() throws Exception {
        VoiceCallActivity call = accept(VoiceCallActivity.class, VOICE_CH, "90522", "Asha Rao").get();
        runUntil(() -> call.rtcEngine != null && call.rtcEngine.channel != null);
        call.rtcEngine.handler.onUserJoined(90522, 0);
        idle();
        // A backend restart during the call leads to the server refusing the end; the app then
        // flags the channel with ChatTransactionsOver true in Firebase.
        backend.BackendServer.start();
        call.findViewById(R.id.ivInternetCallEnd).performClick();
        idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.end_chat_yes).performClick();
        runUntil(() -> value("Channels/" + VOICE_CH + "/ChatTransactionsOver") != null);
        assertEquals(true, value("Channels/" + VOICE_CH + "/ChatTransactionsOver"));
    }

    @Test
    public void callLeftWithoutPictureInPictureRunsInTheServiceUntilTheUserEnds() throws Exception {
        ActivityController<VoiceCallActivity> call = accept(VoiceCallActivity.class, VOICE_CH, "90522", "Asha Rao");
        runUntil(() -> call.get().rtcEngine != null && call.get().rtcEngine.channel != null);
        // a phone without picture-in-picture (below Android 8): Home hands the call to the running-call service
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            LoginTest.toBackground(false);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        LoginTest.runStarted();
        // The call now runs in AgoraCallRunningService as a foreground service with an
        // ongoing-call notification.
        AgoraCallRunningService service = (AgoraCallRunningService) LoginTest.services.get(AgoraCallRunningService.class.getName()).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.ongoing_call), ongoing.extras.getString(Notification.EXTRA_TITLE));
        // the elapsed time is handed on every second
        runUntil(() -> IntentDataHolder.intentData.getValue() != null && VOICE_CH.equals(IntentDataHolder.intentData.getValue().getStringExtra("channelid")));
        assertEquals(VOICE_CH, IntentDataHolder.intentData.getValue().getStringExtra("channelid"));
        userCall("end", VOICE_CH, "90522");
        write("Channels/" + VOICE_CH + "/EndChat", true);
        LoginTest.runStarted();
        // The user's end stops the service, and the last published duration text is reset to
        // 00:00:00.
        assertFalse(LoginTest.services.containsKey(AgoraCallRunningService.class.getName()));
        assertEquals("00:00:00", IntentDataHolder.intentData.getValue().getStringExtra(AppConstants.agoraCallDurationTextKey));
    }
}
