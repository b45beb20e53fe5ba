/*
 * Robolectric tests of the live-streaming flow: going live from the dashboard through the
 * live-or-schedule and camera-check screens, the live room's reactions to viewers, stopping, time
 * limits, picture-in-picture, permissions and the list of scheduled lives. The static helpers
 * chain into each other: goLive(boolean) calls openCameraCheck, which calls liveOrSchedule, and
 * each has an overload that takes a screen, so a test can resume from a screen it already holds.
 * Viewers' actions are played by writing straight to Firebase references and by posting forms over
 * HttpURLConnection. read fetches values back with a single-value listener. Most steps drain the
 * main looper, with idle or runUntil, before asserting, so posted work has already run.
 */
package com.zalratec.astrologer;

import static com.zalratec.astrologer.LoginTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.CountDownTimer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.CameraCheckActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LiveOrScheduleActivity;
import com.zalratec.astrologer.activity.ProductAndServicesActivity;
import com.zalratec.astrologer.activity.ScheduleLiveActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.livestreaming.activities.LinkSelectionActivity;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;
import com.zalratec.astrologer.livestreaming.activities.RtcBaseActivity;
import com.zalratec.astrologer.livestreaming.service.LiveInfoService;

import app.adapters.ScheduleAdapter;
import app.model.DaySchedule;
import app.util.AstroUtils;

import io.agora.rtc.RtcEngine;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Runs before each test. It starts the server, grants the three permissions that going live
     * asks for and sets a fast enough link.
     */
    @Before
    public void serverDeviceAndEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginTest.host();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // 5000 kbps passes the camera check's connection test;
        // slowConnectionIsRefusedBeforeAnyToken lowers the speed to 800 kbps to get the refusal.
        setDownstreamKbps(5000);
    }

    /**
     * Installs a fresh capabilities object that carries only this downstream bandwidth on the
     * active network, so any later read of the link speed sees kbps.
     */
    static void setDownstreamKbps(int kbps) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).setLinkDownstreamBandwidthKbps(kbps);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value under {@code path} in the database stand-in, as the viewers' app reads it. */
    static Object read(String path) {
        // The one-element array lets the anonymous listener hand the value back. It stays null if
        // the listener has not fired by the time idle returns, or if onCancelled is called
        // instead.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is delivered through the main looper, so it has to be drained before
        // value[0] is read.
        idle();
        return value[0];
    }

    /** Posts a form to the backend stand-in as the viewers' side does. */
    static void viewerPost(String path, String form) throws Exception {
        // The path is appended to a fixed base URL. form is sent as the UTF-8 bytes of the string
        // as given, so callers pass pairs that are already encoded and joined by &.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.portal.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Any answer other than 200 fails the calling test here, before the connection is closed.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Signs in and taps "Go live" on the dashboard; returns the live-or-schedule screen it opens. */
    static LiveOrScheduleActivity liveOrSchedule(boolean sessionExpired) throws Exception {
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        // With sessionExpired set, the server is restarted after the sign-in. The expired-session
        // tests rely on this to leave the app without a working session, so its silent re-login
        // path runs.
        if (sessionExpired) backend.BackendServer.start();
        return liveOrSchedule(LoginTest.started(DashboardActivity.class).get());
    }

    static LiveOrScheduleActivity liveOrSchedule(DashboardActivity dashboard) throws Exception {
        dashboard.findViewById(R.id.goLiveTV).performClick();
        // The dashboard's Go live tap opens a dialog first; clicking this button in it is what
        // starts LiveOrScheduleActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupGetRashi).performClick();
        return LoginTest.started(LiveOrScheduleActivity.class).get();
    }

    /** Opens the live-or-schedule screen and taps "Go live" there; returns the camera check screen. */
    static CameraCheckActivity openCameraCheck(boolean sessionExpired) throws Exception {
        return openCameraCheck(liveOrSchedule(sessionExpired));
    }

    static CameraCheckActivity openCameraCheck(LiveOrScheduleActivity choice) throws Exception {
        choice.findViewById(R.id.lsGoLive).performClick();
        return LoginTest.started(CameraCheckActivity.class).get();
    }

    /** Goes live from the dashboard up to the live room's go-live answer; returns the room's controller. */
    static ActivityController<LiveActivity> goLive(boolean sessionExpired) throws Exception {
        return goLive(openCameraCheck(sessionExpired));
    }

    static ActivityController<LiveActivity> goLive(CameraCheckActivity check) throws Exception {
        check.findViewById(R.id.btnCam).performClick();
        // The camera check finishes once it hands over to the live room, so waiting for that
        // ensures the LiveActivity is in front before it is fetched.
        runUntil(check::isFinishing);
        ActivityController<LiveActivity> room = ChatTest.front(LiveActivity.class);
        LiveActivity activity = room.get();
        // Either reaching the live state (the stop button is shown) or finishing ends the wait, so
        // a refused go-live does not block. Callers' asserts decide which outcome was expected.
        runUntil(() -> activity.stopLiveButton.getVisibility() == View.VISIBLE || activity.isFinishing());
        // the follower count is asked for once the session is live
        runUntil(() -> activity.followerCount != null || activity.isFinishing());
        return room;
    }

    /** The backend stand-in has ended the call {@code callId} with these remarks and holds no running call. */
    static void assertCallEnded(String callId, String remarks) throws Exception {
        // Waits until the end-call request has reached the server. Only entry 0 is checked, so
        // each test is expected to end at most one call.
        ChatTest.awaitServer("endedCalls");
        assertEquals(callId, ChatTest.server("endedCalls").getJSONObject(0).getString("callsid"));
        assertEquals(remarks, ChatTest.server("endedCalls").getJSONObject(0).getString("remarks"));
        // Reads BackendServer's static accounts field through the system class loader and turns it
        // to text. The first account must then carry no runningCall key.
        String accounts = LoginTest.backendState(() -> String.valueOf(ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getField("accounts").get(null)));
        assertFalse(new JSONArray(accounts).getJSONObject(0).has("runningCall"));
    }

    /**
     * Clicks the button in whichever dialog was shown last, then drains the looper so the click's
     * work has run before the caller asserts.
     */
    static void confirmLatestDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void goLiveFromTheDashboardThenStop() throws Exception {
        LiveActivity room = goLive(false).get();
        String channel = room.channelName;
        // The channel name starts with live_ and the profile id 5101. The same value must sit in
        // the room, in the application's liveChannelId and in RtcBaseActivity.channelId.
        assertTrue(channel, channel.startsWith("live_5101_"));
        assertEquals(channel, VartaAstrologerApplication.liveChannelId);
        assertEquals(channel, RtcBaseActivity.channelId);
        // joined the engine's channel as broadcaster with the profile id as uid, with the decoded token
        assertEquals(channel, room.getRtcEngine().channel);
        assertEquals(5101, room.getRtcEngine().uid);
        assertTrue(room.getRtcEngine().token.endsWith("+/="));
        assertEquals(View.VISIBLE, room.stopLiveButton.getVisibility());
        // 350 is the follower count the server answers once the session is live.
        assertEquals("350", room.followCountText.getText().toString());
        // Going live publishes the initial state for viewers: audio on, available for calls, audio
        // calls on.
        assertEquals("AudioOn", read("AstrologersLiveStreaming/" + channel + "/isAudioMuted"));
        assertEquals("On", read("AstrologersLiveStreaming/" + channel + "/AstroAvailableForCalls"));
        assertEquals("On", read("AstrologersLiveStreaming/" + channel + "/call_status/AstroAudioStatus"));
        // Some started intent must target LiveInfoService and carry this channel as its
        // channelName extra.
        assertTrue(LoginTest.ran.stream().anyMatch(i ->
                i.getComponent().getClassName().equals(LiveInfoService.class.getName()) && channel.equals(i.getStringExtra("channelName"))));

        // Stop live: Leave asks to end the session, the server ends it and the dashboard opens.
        room.stopLiveButton.performClick();
        // Confirming in the Leave dialog asks the server to end the session; the room then
        // finishes and the dashboard is started.
        confirmLatestDialog(R.id.live_consultation_confirm_btn);
        runUntil(room::isFinishing);
        assertTrue(room.isFinishing());
        LoginTest.started(DashboardActivity.class);
        // After the stop, both the application's channel id and the room's are reset to the empty
        // string rather than null.
        assertEquals("", VartaAstrologerApplication.liveChannelId);
        assertEquals("", room.channelName);
    }

    /** A viewer's app writes a chat message to the room; returns what it wrote. */
    static Map<String, Object> viewerWrites(String ch, String from, String text, String userId) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("From", from);
        msg.put("Text", text);
        msg.put("UserId", userId);
        msg.put("Type", "T");
        FirebaseDatabase.getInstance().getReference(ch + "/Messages").push().setValue(msg);
        return msg;
    }

    /** A viewer's call: its details, then its id as the running call. */
    static void viewerCalls(String ch, String callId, long seconds, String name, String userId, String type) {
        Map<String, Object> call = new HashMap<>();
        call.put("InitiatedCallDurationSecs", seconds);
        call.put("FirstName", name);
        call.put("UId", userId);
        call.put("CallType", type);
        FirebaseDatabase.getInstance().getReference(ch + "/Calls/" + callId).updateChildren(call);
        FirebaseDatabase.getInstance().getReference(ch + "/Calls/RunningCallSid").setValue(callId);
    }

    @Test
    public void anOrdinaryMessageKeepsTheSavedFollowerCount() throws Exception {
        LiveActivity room = goLive(false).get();
        viewerWrites("AstrologersLiveStreaming/" + room.channelName, "Asha", "Namaste", "u77");
        idle();
        // A plain "T" message leaves the follower count at the 350 it was saved with; only an "F"
        // message raises it, as the next test shows.
        assertEquals("350", AstroUtils.getFollowCount(room));
    }

    @Test
    public void viewersChatAndCallsReachTheRoom() throws Exception {
        LiveActivity room = goLive(false).get();
        String ch = "AstrologersLiveStreaming/" + room.channelName;
        Map<String, Object> msg = viewerWrites(ch, "Asha", "Namaste", "u77");
        Map<String, Object> follow = new HashMap<>(msg);
        follow.put("Type", "F");
        follow.put("Text", "started following");
        FirebaseDatabase.getInstance().getReference(ch + "/Messages").push().setValue(follow);
        // two viewers join the channel, one leaves
        room.getRtcEngine().handler.onUserJoined(9001, 0);
        room.getRtcEngine().handler.onUserJoined(9002, 0);
        room.getRtcEngine().handler.onUserOffline(9001, 0);
        idle();
        assertEquals("1", room.connectedUsersText.getText().toString());
        // Both the text and the follow message enter the chat, and the follow raises the count
        // from 350 to 351.
        assertEquals(2, room.chatMessages.size());
        assertEquals("Namaste", room.chatMessages.get(0).getText());
        assertEquals("351", room.followCountText.getText().toString());

        // A viewer calls: the call's details, then its id as the running call.
        viewerCalls(ch, "c42", 300L, "Asha", "u77", "audio");
        // Registers c42 with the server as account 5101's running call; the end-call request later
        // reports that same id.
        viewerPost("/stub/live-call", "astrologerid=5101&callsid=c42");
        idle();
        assertEquals("c42", LiveActivity.callId);
        assertEquals(View.VISIBLE, room.timerLayout.getVisibility());
        assertEquals("Asha", room.callingUserNameText.getText().toString());
        assertEquals("u77", room.chatUserId);

        // The astrologer ends the call: Firebase and the server are told, the room's call state is reset.
        room.disconnectButton.performClick();
        // Confirming the disconnect writes EndCall true and EndCallStatus "Astrologer-Ended" under
        // the call, and sends the same remark to the server.
        confirmLatestDialog(R.id.live_consultation_confirm_btn);
        assertEquals(Boolean.TRUE, read(ch + "/Calls/c42/EndCall"));
        assertCallEnded("c42", "Astrologer-Ended");
        assertEquals("Astrologer-Ended", read(ch + "/Calls/c42/EndCallStatus"));
        assertEquals("", LiveActivity.callId);
        assertEquals(View.GONE, room.timerLayout.getVisibility());

        // The availability switch is mirrored for the viewers.
        room.availabilitySwitch.setChecked(false);
        idle();
        assertEquals("Off", read(ch + "/AstroAvailableForCalls"));
        room.findViewById(R.id.live_btn_mute_audio).performClick();
        assertEquals("AudioOff", read(ch + "/isAudioMuted"));
        // Mute writes "AudioOff" for viewers and also mutes the engine's local audio.
        assertTrue(room.getRtcEngine().audioMuted);
    }

    @Test
    public void aViewerEndingTheCallResetsTheRoom() throws Exception {
        LiveActivity room = goLive(false).get();
        String ch = "AstrologersLiveStreaming/" + room.channelName;
        viewerCalls(ch, "c7", 120L, "Ravi", "u9", "video");
        // The Firebase writes alone show the timer; this test posts nothing to the server.
        idle();
        assertEquals(View.VISIBLE, room.timerLayout.getVisibility());
        // the video caller's stream is shown beside the astrologer's
        room.getRtcEngine().handler.onFirstRemoteVideoDecoded(9007, 640, 360, 0);
        // The clock is advanced by 600 ms rather than only idled, so work posted with a delay also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, room.videoGrid.getChildCount());
        assertTrue(room.getRtcEngine().remoteCanvases.get(9007).view != null);
        // The viewer ends the call by writing EndCall true. The room drops the caller's view (the
        // grid goes back to 1), sets RunningCallSid to "NA" and clears callId.
        FirebaseDatabase.getInstance().getReference(ch + "/Calls/c7/EndCall").setValue(true);
        idle();
        assertEquals(1, room.videoGrid.getChildCount());
        assertEquals("NA", read(ch + "/Calls/RunningCallSid"));
        assertEquals("", LiveActivity.callId);
        assertEquals(View.GONE, room.timerLayout.getVisibility());
    }

    @Test
    public void blockingTheCallerEndsTheCallAndDropsTheirMessages() throws Exception {
        LiveActivity room = goLive(false).get();
        String ch = "AstrologersLiveStreaming/" + room.channelName;
        Map<String, Object> msg = viewerWrites(ch, "Spam", "call me", "u13");
        viewerCalls(ch, "c9", 60L, "Spam", "u13", "audio");
        viewerPost("/stub/live-call", "astrologerid=5101&callsid=c9");
        idle();
        room.blockButton.performClick();
        confirmLatestDialog(R.id.block_user_confirm_btn);
        // Blocking drops every message from the blocked user id; waiting until the chat is empty
        // ensures that removal has run.
        runUntil(() -> room.chatMessages.isEmpty());
        assertTrue(room.chatMessages.isEmpty());
        // The block is recorded under the user's id in the channel, the call ends with
        // "Astrologer-Blocked", and the server gets both the ended call and the blocked user.
        assertEquals("u13", read(ch + "/u13/isUserBlock/userid"));
        assertEquals("Astrologer-Blocked", read(ch + "/Calls/c9/EndCallStatus"));
        assertCallEnded("c9", "Astrologer-Blocked");
        ChatTest.awaitServer("blockedUsers");
        assertEquals("u13", ChatTest.server("blockedUsers").getJSONObject(0).getString("userid"));
    }

    @Test
    public void pinnedDescriptionIsShownToViewers() throws Exception {
        LiveActivity room = goLive(false).get();
        String ch = "AstrologersLiveStreaming/" + room.channelName;
        room.pinnedButton.performClick();
        idle();
        ((TextView) room.pinDialog.findViewById(R.id.editTextMessage)).setText("Ask about careers");
        room.pinDialog.findViewById(R.id.buttonSend).performClick();
        idle();
        assertEquals("Ask about careers", read(ch + "/AstroDescription"));
        // Viewers get the bare text; the room shows it after the pin_symbol string and a space.
        assertEquals(room.getString(R.string.pin_symbol) + " Ask about careers", room.pinMessageText.getText().toString());
        // reopening offers the pinned description for editing
        room.pinnedButton.performClick();
        idle();
        assertEquals("Ask about careers", ((TextView) room.pinDialog.findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void goingLiveAgainAfterTheAppWasClosedWhileLiveStartsANewLive() throws Exception {
        String channel = goLive(false).get().channelName;
        // Matches the ongoing-live notification by its text, before and after the process ends.
        java.util.function.Predicate<Notification> ongoing = n -> "Ongoing Live Streaming".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(shadowOf(ChatTest.notifications()).getAllNotifications().stream().anyMatch(ongoing));
        // the astrologer closes the app while live (its process ends with it, and the live's notification), then opens it and goes live again
        LoginTest.newProcess(false);
        assertTrue(read("AstrologersLiveStreaming/" + channel + "/AppKillTime") instanceof Long);
        assertTrue(shadowOf(ChatTest.notifications()).getAllNotifications().stream().noneMatch(ongoing));
        // the server takes the kill time for the live's end
        LiveActivity room = goLive(openCameraCheck(liveOrSchedule(DashboardTest.reopen()))).get();
        assertFalse(room.isFinishing());
        assertEquals(View.VISIBLE, room.stopLiveButton.getVisibility());
        assertNotEquals(channel, room.channelName);
    }

    @Test
    public void pinnedLinkMustPointToTheOwnSite() throws Exception {
        LiveActivity room = goLive(false).get();
        room.pinnedButton.performClick();
        idle();
        room.pinDialog.findViewById(R.id.buttonLink).performClick();
        assertEquals(LinkSelectionActivity.class.getName(), shadowOf(room).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        LinkSelectionActivity links = LoginTest.started(LinkSelectionActivity.class).get();
        ((TextView) links.findViewById(R.id.enterText)).setText("My chart");
        ((TextView) links.findViewById(R.id.inputLink)).setText("https://elsewhere.example/x");
        links.findViewById(R.id.btnSubmitLink).performClick();
        // A link to another site is refused with the own_site_link toast, and the screen stays
        // open so the link can be corrected.
        assertEquals(links.getString(R.string.own_site_link), ShadowToast.getTextOfLatestToast());
        assertFalse(links.isFinishing());
        ((TextView) links.findViewById(R.id.inputLink)).setText("https://www.skychart.example/chart");
        links.findViewById(R.id.btnSubmitLink).performClick();
        assertTrue(links.isFinishing());
        LoginTest.runStarted();
        // The stored description joins "Visit : ", the title, "@@_-" and the URL.
        assertEquals("Visit : My chart@@_-https://www.skychart.example/chart", read("AstrologersLiveStreaming/" + room.channelName + "/AstroDescription"));
    }

    @Test
    public void goLiveWithAnExpiredSessionLogsInSilentlyAndRetries() throws Exception {
        LiveActivity room = goLive(true).get();
        assertFalse(room.isFinishing());
        assertEquals(View.VISIBLE, room.stopLiveButton.getVisibility());
    }

    @Test
    public void slowConnectionIsRefusedBeforeAnyToken() throws Exception {
        CameraCheckActivity check = openCameraCheck(false);
        // The speed is lowered after the check screen has opened, so the test on tapping btnCam
        // sees 800 kbps and refuses before any token is requested. videoSettings.token therefore
        // stays null.
        setDownstreamKbps(800);
        check.findViewById(R.id.btnCam).performClick();
        idle();
        assertEquals(check.getString(R.string.poor_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        assertNull(VartaAstrologerApplication.videoSettings.token);
    }

    @Test
    public void stopWithACallRunningAsksToDisconnectFirst() throws Exception {
        LiveActivity room = goLive(false).get();
        // Only the server knows about c5, and no Firebase call details are written. Stop still
        // asks to disconnect first, and the second confirmation forces the stop.
        viewerPost("/stub/live-call", "astrologerid=5101&callsid=c5");
        room.stopLiveButton.performClick();
        confirmLatestDialog(R.id.live_consultation_confirm_btn);
        runUntil(() -> room.stopLiveDialog != null && room.stopLiveDialog.isShowing());
        assertFalse(room.isFinishing());
        // the disconnect-and-stop dialog forces the stop
        confirmLatestDialog(R.id.live_consultation_confirm_btn);
        runUntil(room::isFinishing);
        assertTrue(room.isFinishing());
    }

    @Test
    public void stopDuringACallDisconnectsItAndTheNextSessionAsksToEndTheLive() throws Exception {
        LiveActivity room = goLive(false).get();
        viewerCalls("AstrologersLiveStreaming/" + room.channelName, "c8", 300L, "Asha", "u77", "audio");
        viewerPost("/stub/live-call", "astrologerid=5101&callsid=c8");
        idle();
        room.stopLiveButton.performClick();
        // With a call running, Stop at once shows stopLiveDialog, and one confirmation both
        // disconnects and ends the session.
        assertTrue(room.stopLiveDialog.isShowing());
        confirmLatestDialog(R.id.live_consultation_confirm_btn);
        runUntil(room::isFinishing);
        // the next session, without a call: Stop asks to end the live session
        LiveActivity next = goLive(openCameraCheck(liveOrSchedule(LoginTest.started(DashboardActivity.class).get()))).get();
        assertEquals(View.VISIBLE, next.stopLiveButton.getVisibility());
        next.stopLiveButton.performClick();
        // The next session, without a call, offers the plain end-session text
        // (consultation_end_txt) in its dialog.
        assertEquals(next.getString(R.string.consultation_end_txt), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvEndCallSessionTxt)).getText().toString());
    }

    /** Signs in and opens live scheduling from the dashboard; returns it once the list is loaded. */
    static ScheduleLiveActivity openSchedules(boolean sessionExpired) throws Exception {
        LiveOrScheduleActivity choice = liveOrSchedule(sessionExpired);
        choice.findViewById(R.id.lsSchedule).performClick();
        ScheduleLiveActivity schedules = LoginTest.started(ScheduleLiveActivity.class).get();
        // scheduleRecycler is only assigned once the list has loaded, so a non-null value marks
        // the list as ready.
        runUntil(() -> schedules.scheduleRecycler != null);
        return schedules;
    }

    static ScheduleAdapter adapter(ScheduleLiveActivity activity) {
        return (ScheduleAdapter) activity.scheduleRecycler.getAdapter();
    }

    /** Clicks a button of the schedule list's row {@code position}. */
    static void clickRow(ScheduleLiveActivity activity, int position, int buttonId) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows. Without
        // this, findViewHolderForAdapterPosition has no holder to return.
        activity.scheduleRecycler.measure(0, 0);
        activity.scheduleRecycler.layout(0, 0, 1080, 1920);
        activity.scheduleRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId).performClick();
        idle();
    }

    /** Picks the date and the time in the schedule dialog through its pickers and types the topic. */
    static void fillScheduleDialog(ScheduleLiveActivity activity, int year, int month, int day, int hour, int minute, String topic) {
        activity.dialogDateText.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so a month of 12 becomes 11.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.dialogStartTimeText.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes 24-hour values; 19:45 is then listed as 07:45 PM.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.topicInput.setText(topic);
        idle();
    }

    static String listed(ScheduleLiveActivity activity) {
        StringBuilder out = new StringBuilder();
        // Uses only the first schedule of each day and ends each entry with ';', giving "date time
        // topic;" per day in adapter order.
        for (DaySchedule day : adapter(activity).days) {
            out.append(day.getActualDate()).append(' ').append(day.getSchedules().get(0).getTime()).append(' ').append(day.getSchedules().get(0).getTopic()).append(';');
        }
        return out.toString();
    }

    @Test
    public void aScheduleAddedAfterAnEditIsClosedIsANewOne() throws Exception {
        ScheduleLiveActivity activity = openSchedules(false);
        // Opening an edit and closing it without saving must not leave that row as the edit
        // target; the next save has to add a second row.
        clickRow(activity, 0, R.id.ivLsListEdit);
        activity.dialog.findViewById(R.id.ivDialogClose).performClick();
        activity.addNewLayout.performClick();
        fillScheduleDialog(activity, 2030, 12, 25, 19, 45, "Tarot basics");
        activity.dialog.findViewById(R.id.btnDialogSave).performClick();
        runUntil(() -> adapter(activity).getItemCount() == 2);
        assertEquals("24-12-2026 06:30 PM Yearly horoscope;25-12-2030 07:45 PM Tarot basics;", listed(activity));
    }

    @Test
    public void scheduleLiveSessionsListAddEditDelete() throws Exception {
        // The server starts with one schedule, so the list shows one day and hides the empty-list
        // text.
        ScheduleLiveActivity activity = openSchedules(false);
        assertEquals("24-12-2026 06:30 PM Yearly horoscope;", listed(activity));
        assertEquals(View.GONE, activity.noScheduleText.getVisibility());

        activity.addNewLayout.performClick();
        fillScheduleDialog(activity, 2030, 12, 25, 19, 45, "Tarot basics");
        activity.dialog.findViewById(R.id.btnDialogSave).performClick();
        runUntil(() -> adapter(activity).getItemCount() == 2);
        assertEquals("24-12-2026 06:30 PM Yearly horoscope;25-12-2030 07:45 PM Tarot basics;", listed(activity));

        clickRow(activity, 0, R.id.ivLsListEdit);
        assertEquals("Yearly horoscope", activity.topicInput.getText().toString());
        assertEquals("06:30 PM", activity.dialogStartTimeText.getText().toString());
        activity.topicInput.setText("Yearly horoscope 2027");
        activity.dialog.findViewById(R.id.btnDialogSave).performClick();
        // The edit replaces the row in place: the list keeps two entries and only the topic
        // changes.
        runUntil(() -> listed(activity).contains("2027"));
        assertEquals("24-12-2026 06:30 PM Yearly horoscope 2027;25-12-2030 07:45 PM Tarot basics;", listed(activity));

        clickRow(activity, 1, R.id.ivLsListDelete);
        runUntil(() -> adapter(activity).getItemCount() == 1);
        assertEquals("24-12-2026 06:30 PM Yearly horoscope 2027;", listed(activity));
    }

    @Test
    public void scheduleWithoutTopicIsNotSent() throws Exception {
        ScheduleLiveActivity activity = openSchedules(false);
        activity.addNewLayout.performClick();
        fillScheduleDialog(activity, 2030, 1, 5, 10, 0, "");
        activity.dialog.findViewById(R.id.btnDialogSave).performClick();
        // An empty topic keeps the dialog open. The sleep and idle give any request time to
        // arrive, yet the server still holds its single schedule.
        assertTrue(activity.dialog.isShowing());
        Thread.sleep(300);
        idle();
        assertEquals(1, ChatTest.server("liveSchedules").length());
    }

    @Test
    public void savingWithAnExpiredSessionLogsInSilentlyAndRetries() throws Exception {
        ScheduleLiveActivity activity = openSchedules(true);
        // without a session the list comes back empty
        assertEquals(0, adapter(activity).getItemCount());
        activity.addNewLayout.performClick();
        fillScheduleDialog(activity, 2031, 3, 1, 9, 15, "Vastu");
        activity.dialog.findViewById(R.id.btnDialogSave).performClick();
        runUntil(() -> adapter(activity).getItemCount() == 2);
        assertEquals("24-12-2026 06:30 PM Yearly horoscope;01-03-2031 09:15 AM Vastu;", listed(activity));
    }

    @Test
    public void shareAScheduledLive() throws Exception {
        ScheduleLiveActivity activity = openSchedules(false);
        clickRow(activity, 0, R.id.ivLsListShare);
        assertEquals("Meera Joshi", ((TextView) activity.findViewById(R.id.profileNameTVShare)).getText().toString());
        // Advancing the clock by 300 ms lets the delayed chooser start. Its inner intent's text
        // must carry the time and the profile link with the partner id.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("06:30 PM") && text.contains("/astrologer/meera-joshi?prtnr_id=77"));
    }

    @Test
    public void forcedStopByTheServerEndsTheLive() throws Exception {
        LiveActivity room = goLive(false).get();
        // A "stoplive" push makes the room finish, start the dashboard and hide the call timer.
        PushMessageTest.deliver("Live", "Stop", "stoplive", "", "0");
        runUntil(room::isFinishing);
        assertTrue(room.isFinishing());
        LoginTest.started(DashboardActivity.class);
        assertEquals(View.GONE, room.timerLayout.getVisibility());
    }

    @Test
    public void liveEndsAfterAnHourUnlessTheAstrologerContinues() throws Exception {
        LiveActivity room = goLive(false).get();
        // The warning appears 55 minutes into the hour; 55 min 2 s is just past that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55).plusSeconds(2));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertTrue(warning.findViewById(R.id.live_confirm) != null);
        // continuing restarts the hour
        warning.findViewById(R.id.live_confirm).performClick();
        // Continuing restarts the hour, so 10 minutes later the room is still open. Another 45 min
        // 2 s makes 55 min 2 s since the restart, and the warning appears again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(room.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45).plusSeconds(2));
        // declining lets the hour run out, which stops the live
        ShadowDialog.getLatestDialog().findViewById(R.id.live_cancel).performClick();
        // Declining leaves the hour to run out; the last 5 minutes pass the 60-minute mark and the
        // live stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        runUntil(room::isFinishing);
        assertTrue(room.isFinishing());
        LoginTest.started(DashboardActivity.class);
    }

    @Test
    public void inPictureInPictureTheEndWarningIsANotificationWhoseYesRestartsTheHour() throws Exception {
        ActivityController<LiveActivity> controller = goLive(false);
        LiveActivity room = controller.get();
        // Home keeps the live out of picture-in-picture
        LoginTest.toBackground(false);
        assertFalse(room.isInPictureInPictureMode());
        LoginTest.toFront();
        // Back puts the live into picture-in-picture; the host reports the new mode and pauses the room
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        LoginTest.runStarted();
        assertTrue(room.isInPictureInPictureMode());
        assertFalse(LoginTest.isResumed(controller));
        assertTrue(room.inPip);
        // the room left its task: the Go live screen resumes behind the window, and Back on it the dashboard
        ActivityController<LiveOrScheduleActivity> goLive = ChatTest.front(LiveOrScheduleActivity.class);
        assertTrue(LoginTest.isResumed(goLive));
        goLive.get().onBackPressed();
        LoginTest.runStarted();
        assertTrue(LoginTest.isResumed(ChatTest.front(DashboardActivity.class)));
        assertTrue(LoginTest.isStarted(controller));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55).plusSeconds(2));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Outside the room, the 55-minute warning is a notification tagged live_end_notification
        // with id 1003 and two actions.
        Notification warning = shadowOf(nm).getNotification("live_end_notification", 1003);
        assertEquals(2, warning.actions.length);
        CountDownTimer before = room.endIntimationTimer;
        // Action 0, Yes, cancels the notification and replaces endIntimationTimer with a new
        // timer, which restarts the hour; 10 minutes later the room is still open.
        warning.actions[0].actionIntent.send();
        idle();
        assertNull(shadowOf(nm).getNotification("live_end_notification", 1003));
        assertTrue(before != room.endIntimationTimer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(room.isFinishing());
        // closing the window ends the live
        LoginTest.closePictureInPicture();
        assertTrue(room.isFinishing());
    }

    @Test
    public void aPhoneCallDuringLiveIsFlaggedForViewers() throws Exception {
        LiveActivity room = goLive(false).get();
        String flag = "AstrologersLiveStreaming/" + room.channelName + "/isOnPvtCall";
        assertEquals(Boolean.FALSE, read(flag));
        // Ringing and then off-hook set isOnPvtCall to true for viewers; an idle broadcast sets it
        // back to false.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            idle();
        }
        assertEquals(Boolean.TRUE, read(flag));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertEquals(Boolean.FALSE, read(flag));
    }

    @Test
    public void callersKundliFromThePushAndFromTheServer() throws Exception {
        LiveActivity room = goLive(false).get();
        // the push for a live call carries the caller's birth details in its link
        PushMessageTest.deliver("Live call", "Asha is calling", "https://www.portal.example/kundli?calltype=live"
                + "&placeval=Pune&dayval=5&monthval=6&yearval=1990&hrsval=10&minsval=20&secval=0&genderval=F&personname=Asha", "", "0");
        assertEquals(View.VISIBLE, room.kundaliLayout.getVisibility());
        assertEquals("Birth Details - 5/6/1990, 10:20:0, Pune", room.callerDetailsText.getText().toString());
        assertTrue(room.kundaliUrl, room.kundaliUrl.startsWith("https://www.kundli.example/virtual/openkundali?gender=F&name=Asha&place=Pune&day=5&month=6&year=1990"));

        // "Get kundli" before any private call
        room.getKundaliButton.performClick();
        // With no private call yet, the lookup ends with the no_recent_pvt_call toast once the
        // progress dialog is hidden.
        runUntil(() -> room.progressDialog != null && !room.progressDialog.isShowing());
        assertEquals(room.getString(R.string.no_recent_pvt_call), ShadowToast.getTextOfLatestToast());
        // after a private call the server has the caller's details
        viewerPost("/stub/live-call", "astrologerid=5101&callsid=p1&Name=Ravi&Gender=M&Day=12&Month=3&Year=1985&Hour=6&Minute=5&Second=0&Place=Delhi"
                + "&LatDeg=28&LatMin=39&LatNS=N&LongDeg=77&LongMin=13&LongEW=E&TimeZone=5.5&dst=0&Occupation=Teacher&MaritalStatus=Married");
        room.getKundaliButton.performClick();
        runUntil(() -> room.kundaliFragment != null && room.kundaliFragment.getView() != null);
        View dialog = room.kundaliFragment.getView();
        assertEquals("12/3/1985", ((TextView) dialog.findViewById(R.id.dobValTV)).getText().toString());
        assertEquals("Delhi", ((TextView) dialog.findViewById(R.id.pobValTV)).getText().toString());
        assertEquals("Teacher", ((TextView) dialog.findViewById(R.id.occupation_value_tv)).getText().toString());
    }

    @Test
    public void kundliPushTappedDuringTheLiveShowsTheKundliInTheSameRoom() throws Exception {
        LiveActivity room = goLive(false).get();
        viewerPost("/stub/live-call", "astrologerid=5101&callsid=p2&Name=Meher&Gender=F&Day=2&Month=9&Year=1994&Hour=7&Minute=30&Second=0&Place=Nagpur"
                + "&LatDeg=21&LatMin=8&LatNS=N&LongDeg=79&LongMin=5&LongEW=E&TimeZone=5.5&dst=0&Occupation=Artist&MaritalStatus=Single");
        PushMessageTest.deliver("Kundli", "Meher's kundli is ready", "https://www.portal.example/Kundli-for-astrologer", "", "0");
        // Tapping the posted Kundli notification must bring back the same room instance, not start
        // a new one, and the session stays live on the server.
        PushMessageTest.posted("Kundli").get(0).contentIntent.send();
        assertSame(room, LoginTest.started(LiveActivity.class).get());
        runUntil(() -> room.kundaliFragment != null && room.kundaliFragment.getView() != null);
        assertEquals("Nagpur", ((TextView) room.kundaliFragment.getView().findViewById(R.id.pobValTV)).getText().toString());
        String accounts = LoginTest.backendState(() -> String.valueOf(ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getField("accounts").get(null)));
        assertTrue(new JSONArray(accounts).getJSONObject(0).getBoolean("isLive"));
    }

    @Test
    public void callAvailabilityDialogSetsEachKindOfCall() throws Exception {
        LiveActivity room = goLive(false).get();
        String status = "AstrologersLiveStreaming/" + room.channelName + "/call_status/";
        room.availabilityText.performClick();
        idle();
        View dialog = room.detailsFragment.getView();
        androidx.appcompat.widget.SwitchCompat video = dialog.findViewById(R.id.switch_avl_for_call_video);
        androidx.appcompat.widget.SwitchCompat pvt = dialog.findViewById(R.id.switch_avl_for_call_private);
        // the switches show what the viewers see
        assertTrue(video.isChecked());
        assertEquals("Off", read(status + "AstroPrivateCallStatus"));
        assertFalse(pvt.isChecked());
        video.setChecked(false);
        // The switch is pressed before it is checked, as a user's touch would leave it.
        pvt.setPressed(true);
        pvt.setChecked(true);
        idle();
        assertEquals("Off", read(status + "AstroVideoStatus"));
        assertEquals("On", read(status + "AstroPrivateCallStatus"));
        // Audio calls stay on while video turns off and private calls turn on.
        assertEquals("On", read(status + "AstroAudioStatus"));
    }

    /** The host's answer to a permission request: the user's choice in the system's dialog. */
    static void answer(Activity screen, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchActivityResult", ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "permissions"));
        idle();
    }

    @Test
    public void goingLiveNeedsEveryPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LiveOrScheduleActivity choice = liveOrSchedule(false);
        choice.findViewById(R.id.lsGoLive).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(choice).getLastRequestedPermission();
        // Going live asks for three permissions with request code 16. Answering 0, 0 and -1 denies
        // the third, which shows need_necessary_permissions and keeps the camera check from
        // opening.
        assertEquals(16, asked.requestCode);
        assertEquals(3, asked.requestedPermissions.length);
        answer(choice, 0, 0, -1);
        assertEquals(choice.getString(R.string.need_necessary_permissions), ShadowToast.getTextOfLatestToast());
        LoginTest.runStarted();
        assertTrue(LoginTest.screens.stream().noneMatch(screen -> screen.get() instanceof CameraCheckActivity));
        // asked again, the astrologer allows the phone too
        choice.findViewById(R.id.lsGoLive).performClick();
        // The grant is also set on the application, so a later check of the permission passes
        // along with the answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answer(choice, 0, 0, 0);
        LoginTest.started(CameraCheckActivity.class);
    }

    @Test
    public void roomControlsReachTheEngineAndTheChat() throws Exception {
        LiveActivity room = goLive(false).get();
        RtcEngine engine = room.getRtcEngine();
        // The speaker starts on and the tap turns it off. Switching the camera flips frontCamera,
        // and the beauty button turns beauty off.
        assertTrue(engine.speakerphone);
        room.speakerButton.performClick();
        assertFalse(engine.speakerphone);
        boolean front = engine.frontCamera;
        room.switchCameraButton.performClick();
        assertEquals(!front, engine.frontCamera);
        room.findViewById(R.id.live_btn_beautification).performClick();
        assertFalse(engine.beautyEnabled);
        room.plusFontLayout.performClick();
        // The chat text size starts at 14: plus makes it 15, minus brings it back to 14.
        assertEquals(15, room.chatAdapter.textSize);
        room.minusFontLayout.performClick();
        assertEquals(14, room.chatAdapter.textSize);
        // the logs go out by e-mail
        room.findViewById(R.id.helpIV).performClick();
        Intent mail = DashboardTest.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("logs@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("LiveActivity onCreate()"));
    }

    @Test
    public void recommendAProductFromThePicker() throws Exception {
        LiveActivity room = goLive(false).get();
        room.pinnedButton.performClick();
        idle();
        room.pinDialog.findViewById(R.id.buttonRecommend).performClick();
        LinkSelectionActivity links = LoginTest.started(LinkSelectionActivity.class).get();
        ((TextView) links.findViewById(R.id.enterText)).setText("Gemstone guide");
        links.findViewById(R.id.btnSubmitLink).performClick();
        // Submitting a title without a picked product is refused with select_recommend_link, and
        // the screen stays open.
        assertEquals(links.getString(R.string.select_recommend_link), ShadowToast.getTextOfLatestToast());
        links.findViewById(R.id.btnRecommend).performClick();
        assertEquals(ProductAndServicesActivity.class.getName(), shadowOf(links).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // Picks the product matching "sapph" from the list. The stored description then joins
        // "Recommend : ", the title, "@@_-" and the product's URL, and the pin button switches to
        // tap_to_edit_desc.
        RatesTest.pickProduct("sapph");
        links.findViewById(R.id.btnSubmitLink).performClick();
        assertTrue(links.isFinishing());
        LoginTest.runStarted();
        assertEquals("Recommend : Gemstone guide@@_-https://www.portal.example/shop/yellow-sapphire", read("AstrologersLiveStreaming/" + room.channelName + "/AstroDescription"));
        assertEquals(room.getString(R.string.tap_to_edit_desc), room.pinnedButton.getText().toString());
    }
}
