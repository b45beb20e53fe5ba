package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.CancelChatNotification;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.ProductAndServicesActivity;
import com.zalratec.astrologer.agoracall.activities.AcceptRejcetCallActivity;
import com.zalratec.astrologer.application.ChatInviteFirebaseService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;

import app.chat.ChatSession;
import app.dialog.MessageDialog;
import app.listeners.ChatMenuItemClickListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Incoming chats: the invite watch, accept/reject, the chat window and the chat kept alive in the background. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    static final String CH = "FCH9001";

    @Before
    public void serverDeviceAndDatabase() throws Exception {
        // the phone is locked when a chat comes: the chat window shows over the lock screen
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LoginTest.host();
        FirebaseDatabase.resetForTest();
        VartaAstrologerApplication.userId = "";
        ChatSession.instance = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at a path of the database stand-in. */
    static Object db(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    /** The user's app writing a value. */
    static void userWrites(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static void userSends(String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("From", "User");
        m.put("To", "Astrologer");
        m.put("Text", text);
        m.put("MsgTime", ServerValue.TIMESTAMP);
        m.put("isSeen", false);
        FirebaseDatabase.getInstance().getReference("Channels/" + CH + "/Messages").push().setValue(m);
        idle();
    }

    /** What the backend stand-in recorded for the seeded account under {@code key}. */
    static JSONArray server(String key) throws Exception {
        String accounts = LoginTest.backendState(() -> String.valueOf(ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getField("accounts").get(null)));
        JSONArray list = new JSONArray(accounts).getJSONObject(0).optJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    /** Signs in and forgets what the login screen started. */
    static void signIn() throws Exception {
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
    }

    /** Lets the app's requests run until the backend stand-in has recorded something under {@code key}. */
    static void awaitServer(String key) throws Exception {
        LoginTest.runUntil(() -> { try { return server(key).length() > 0; } catch (Exception e) { return false; } });
    }

    static <T extends Activity> T open(Class<T> type, Intent started) {
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return LoginTest.open(type, started).get();
    }

    static ActivityController<DashboardActivity> dashboard;

    /** Signs in, opens the dashboard with an invite link for CH and returns the request dialog it opens. */
    static ChatAcceptRejectActivity chatRequest() throws Exception {
        signIn();
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("request_for_invite&&" + CH));
        dashboard = LoginTest.open(DashboardActivity.class, invite);
        Intent started = shadowOf(dashboard.get()).getNextStartedActivity();
        assertEquals(CH, started.getStringExtra("channelid"));
        return open(ChatAcceptRejectActivity.class, started);
    }

    /** Accepts the request and opens the chat window it starts. */
    static ChatWindowActivity acceptedChat() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        request.findViewById(R.id.accept_button).performClick();
        LoginTest.runUntil(request::isFinishing);
        return open(ChatWindowActivity.class, shadowOf(request).getNextStartedActivity());
    }

    @Test
    public void inviteWhileInBackgroundOpensTheDashboardAndTheRequest() throws Exception {
        LoginTest.signInAndClose();
        Robolectric.buildService(ChatInviteFirebaseService.class).create().startCommand(0, 1);

        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        Intent dashboardIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("request_for_invite&&" + CH, dashboardIntent.getDataString());
        assertEquals(CH, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("receivedchannelid", ""));
        assertTrue(VartaAstrologerApplication.isDashboardOpened);
        DashboardActivity dashboard = open(DashboardActivity.class, dashboardIntent);
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ChatAcceptRejectActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(CH, request.getStringExtra("channelid"));
    }

    @Test
    public void inviteWatchLeavesTheFrontAppAloneAndClearsAnEndedInvite() throws Exception {
        signIn();
        Robolectric.buildService(ChatInviteFirebaseService.class).create().startCommand(0, 1);
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "NA"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("receivedchannelid", "x"));
    }

    @Test
    public void invitesWithTheDashboardInFrontOpenTheirScreens() throws Exception {
        signIn();
        DashboardActivity dashboard = LoginTest.open(DashboardActivity.class, null).get();
        Robolectric.buildService(ChatInviteFirebaseService.class).create().startCommand(0, 1);
        LoginTest.runUntil(() -> dashboard.astroNodeReference != null);
        while (DashboardTest.nextStarted(dashboard) != null) ;

        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        Intent request = DashboardTest.nextStarted(dashboard);
        assertEquals(ChatAcceptRejectActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(CH, request.getStringExtra("channelid"));

        // the invite settled: the invite watch asks the dashboard (verifyFirebaseAuthIntent) to renew its sign-in and listener
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "NA"));
        assertTrue(DashboardTest.startedService(ChatInviteFirebaseService.class));
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "IVC5101A7##006tok##90417##Ravi Kumar"));
        Intent call = DashboardTest.nextStarted(dashboard);
        assertEquals(AcceptRejcetCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("IVC5101A7", call.getStringExtra("channelid"));
        assertEquals("90417", call.getStringExtra("userid"));
    }

    @Test
    public void inviteInTheBackgroundAfterOneSettledOpensTheDashboardAgain() throws Exception {
        LoginTest.signInAndClose();
        Robolectric.buildService(ChatInviteFirebaseService.class).create().startCommand(0, 1);
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        ActivityController<DashboardActivity> dashboard = LoginTest.open(DashboardActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        open(ChatAcceptRejectActivity.class, DashboardTest.nextStarted(dashboard.get())).findViewById(R.id.reject_button).performClick();
        LoginTest.toBackground(false);

        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "FCH9002"));
        Intent again = DashboardTest.nextStarted(dashboard.get());
        assertEquals("request_for_invite&&FCH9002", again.getDataString());
        dashboard.newIntent(again);
        LoginTest.toFront();
        assertEquals("FCH9002", DashboardTest.nextStarted(dashboard.get()).getStringExtra("channelid"));
    }

    @Test
    public void userCancellingTheRequestClosesTheRequestScreen() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        userWrites("Channels/" + CH, Map.of("UserAccepted", "Cancelled", "EndChat", true));
        assertTrue(request.isFinishing());
        assertEquals(Map.of("ChannelId", "NA"), db("Astrologers/ASTRO_5101"));
    }

    @Test
    public void acceptMarksTheChannelAndOpensTheChatWindow() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        assertEquals(Map.of("ChannelId", "NA"), db("Astrologers/ASTRO_5101"));
        assertEquals("true", db("Channels/" + CH + "/AstrologerAccepted"));
        assertEquals(CH, VartaAstrologerApplication.userId);
        assertFalse(chat.isFinishing());
        assertEquals(CH, chat.channelId);
        assertNotNull(shadowOf(notifications()).getNotification("ongoing_notification", 1001));
    }

    @Test
    public void acceptWithAnExpiredSessionLogsInAgainAndRetries() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        backend.BackendServer.start();
        request.findViewById(R.id.accept_button).performClick();
        LoginTest.runUntil(request::isFinishing);
        assertTrue(request.isFinishing());
        assertEquals(ChatWindowActivity.class.getName(), shadowOf(request).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", db("Channels/" + CH + "/AstrologerAccepted"));
    }

    @Test
    public void acceptThatTheServerRefusesShowsTheCodeAndKeepsTheRequest() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        RuntimeEnvironment.getApplication().getSharedPreferences("VartaAstrologerPref", 0).edit().putString("ProfileId", "9999").commit();
        request.findViewById(R.id.accept_button).performClick();
        LoginTest.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(request.getString(R.string.something_wrong_error) + " (2)", ShadowToast.getTextOfLatestToast());
        assertFalse(request.isFinishing());
        assertNull(db("Channels/" + CH + "/AstrologerAccepted"));
        assertEquals("", VartaAstrologerApplication.userId);
    }

    @Test
    public void rejectAndCloseEndTheChannelAsRejected() throws Exception {
        for (int button : new int[]{R.id.reject_button, R.id.cross_btn}) {
            FirebaseDatabase.resetForTest();
            backend.BackendServer.start();
            ChatAcceptRejectActivity request = chatRequest();
            request.findViewById(button).performClick();
            assertTrue(request.isFinishing());
            assertEquals("Astrologer-Rejected", db("Channels/" + CH + "/EndChatStatus"));
            assertEquals(true, db("Channels/" + CH + "/EndChat"));
            assertEquals("false", db("Channels/" + CH + "/AstrologerAccepted"));
            assertEquals(Map.of("ChannelId", "NA"), db("Astrologers/ASTRO_5101"));
            awaitServer("chatEnds");
            JSONObject end = server("chatEnds").getJSONObject(0);
            assertEquals(CH, end.getString("channelid"));
            assertEquals("astrologer-busy", end.getString("status"));
            assertEquals("Astrologer-Rejected", end.getString("remarks"));
            assertNotNull(DashboardActivity.activeInstance.getSupportFragmentManager().findFragmentByTag("CALL_MSG_DIALOG"));
        }
    }

    @Test
    public void endMessageForAStoppedDashboardShowsWhenItResumes() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        dashboard.pause().stop();
        request.findViewById(R.id.reject_button).performClick();
        dashboard.restart().resume();
        assertNotNull(dashboard.get().getSupportFragmentManager().findFragmentByTag("CALL_MSG_DIALOG"));
    }

    @Test
    public void chatWindowShowsTheUsersMessagesAndSendsTheAstrologers() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        userSends("Hello, I was born on 12 May 1990");
        assertEquals("Hello, I was born on 12 May 1990", chat.chatAdapter.messageList.get(chat.chatAdapter.messageList.size() - 1).getText());
        Map<?, ?> messages = (Map<?, ?>) db("Channels/" + CH + "/Messages");
        assertEquals(true, ((Map<?, ?>) messages.values().iterator().next()).get("isSeen"));

        userWrites("Channels/" + CH + "/isTypingUser", Map.of("From", "User", "isTyping", true));
        assertEquals(chat.getString(R.string.user_typing), chat.typingText.getText().toString());

        EditText box = chat.findViewById(R.id.editTextMessage);
        box.setText("/");
        assertEquals(View.VISIBLE, chat.shortcutRecycler.getVisibility());
        assertTrue(chat.shortcutRecycler.getAdapter().getItemCount() > 0);
        box.setText("N");
        assertEquals(View.INVISIBLE, chat.shortcutRecycler.getVisibility());
        assertEquals(true, db("Channels/" + CH + "/isTypingAstrologer/isTyping"));
        box.append("amaste");
        chat.findViewById(R.id.buttonSend).performClick();
        idle();
        assertEquals("", box.getText().toString());
        assertEquals(false, db("Channels/" + CH + "/isTypingAstrologer/isTyping"));
        messages = (Map<?, ?>) db("Channels/" + CH + "/Messages");
        assertEquals(2, messages.size());
        Map<?, ?> sent = (Map<?, ?>) messages.values().toArray()[1];
        assertEquals("Astrologer", sent.get("From"));
        assertEquals("Namaste", sent.get("Text"));
        assertNotNull(db("Channels/" + CH + "/LastMsgTime"));
    }

    @Test
    public void connectionRegainedIsRecordedInTheChannel() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        FirebaseDatabase.getInstance().goOffline();
        idle();
        assertTrue(chat.endChatPending);
        assertNull(db("Channels/" + CH + "/AstroConnRegainTime"));
        FirebaseDatabase.getInstance().goOnline();
        idle();
        assertFalse(chat.endChatPending);
        assertNotNull(db("Channels/" + CH + "/AstroConnRegainTime"));
    }

    @Test
    public void contactDataIsReportedButStillSent() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        for (String text : new String[]{"Your Venus is strong", "write to me at meera@mail.example"}) {
            ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
            chat.findViewById(R.id.buttonSend).performClick();
        }
        awaitServer("disclosures");
        assertEquals(1, server("disclosures").length());
        JSONObject reported = server("disclosures").getJSONObject(0);
        assertEquals("write to me at meera@mail.example", reported.getString("message"));
        assertEquals(CH, reported.getString("channelid"));
        assertEquals("chat", reported.getString("sharedSource"));
        assertEquals(2, ((Map<?, ?>) db("Channels/" + CH + "/Messages")).size());
    }

    @Test
    public void astrologerEndsTheChatAndSendsTheResponseTime() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        userSends("Will I get the job?");
        chat.findViewById(R.id.endChatBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.end_chat_yes).performClick();
        assertTrue(chat.isFinishing());
        assertEquals("", VartaAstrologerApplication.userId);
        assertNull(shadowOf(notifications()).getNotification("ongoing_notification", 1001));
        assertEquals("Astrologer-Ended", db("Channels/" + CH + "/EndChatStatus"));
        assertEquals(true, db("Channels/" + CH + "/EndChat"));
        awaitServer("chatEnds");
        awaitServer("responseTimes");
        assertEquals("astrologer-ended", server("chatEnds").getJSONObject(0).getString("status"));
        assertEquals(CH, server("responseTimes").getJSONObject(0).getString("channelid"));
        assertEquals("2", server("responseTimes").getJSONObject(0).getString("consultationmode"));
        assertNull(db("Channels/" + CH + "/ChatTransactionsOver"));
        MessageDialog shown = (MessageDialog) DashboardActivity.activeInstance.getSupportFragmentManager().findFragmentByTag("CALL_MSG_DIALOG");
        assertNotNull(shown);
    }

    @Test
    public void endThatTheServerDoesNotConfirmMarksTheTransactionsOver() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        backend.BackendServer.start();
        chat.findViewById(R.id.endChatBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.end_chat_yes).performClick();
        LoginTest.runUntil(() -> db("Channels/" + CH + "/ChatTransactionsOver") != null);
        assertEquals(true, db("Channels/" + CH + "/ChatTransactionsOver"));
    }

    @Test
    public void userEndingOrNeverWritingEndsTheChat() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        userWrites("Channels/" + CH + "/EndChat", true);
        assertTrue(chat.isFinishing());
        assertEquals("", VartaAstrologerApplication.userId);

        FirebaseDatabase.resetForTest();
        backend.BackendServer.start();
        chat = acceptedChat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(chat.isFinishing());
        assertEquals("Astrologer-Ended", db("Channels/" + CH + "/EndChatStatus"));
    }

    @Test
    public void menuBlocksTheUserAndPutsASuggestionInTheMessageBox() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        new ChatMenuItemClickListener(chat).onMenuItemClick(new RoboMenuItem(R.id.block_user));
        Dialog block = ShadowDialog.getLatestDialog();
        block.findViewById(R.id.block_user_confirm_btn).performClick();
        awaitServer("blockedUsers");
        JSONObject blocked = server("blockedUsers").getJSONObject(0);
        assertEquals(CH, blocked.getString("channelid"));
        assertEquals("10", blocked.getString("consultationtype"));
        assertEquals("BLOCK_ON_CHAT", blocked.getString("remarks"));

        new ChatMenuItemClickListener(chat).onMenuItemClick(new RoboMenuItem(R.id.suggest_user));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ProductAndServicesActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(11, pick.requestCode);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, RatesTest.pickProduct(pick.intent, "sapph"));
        assertEquals("https://www.portal.example/shop/yellow-sapphire", ((TextView) chat.findViewById(R.id.editTextMessage)).getText().toString());
    }

    /** Accepts a chat, and the astrologer leaves the chat window with Home. */
    static void chatInBackground() throws Exception {
        acceptedChat();
        LoginTest.toBackground(false);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void backgroundChatNotifiesUserMessagesWarnsAndEndsAfterNinetySeconds() throws Exception {
        chatInBackground();
        userSends("Are you there?");
        userSends("Please reply");
        userSends("9876543210");
        String body = shadowOf(notifications()).getNotification("chat_notification", 1002).extras.getCharSequence("android.text").toString();
        assertTrue(body, body.contains("Are you there?"));
        assertTrue(body, body.contains("**********") && !body.contains("9876543210"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull(shadowOf(notifications()).getNotification("remaining_30sec_notification", ChatSession.instance.notificationId));
        assertEquals(CH, VartaAstrologerApplication.userId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("", VartaAstrologerApplication.userId);
        assertEquals("Astrologer-Background", db("Channels/" + CH + "/EndChatStatus"));
        assertEquals(true, db("Channels/" + CH + "/EndChat"));
        awaitServer("chatEnds");
        assertEquals("Astrologer-Background", server("chatEnds").getJSONObject(0).getString("remarks"));
    }

    @Test
    public void returningToTheAppKeepsTheChat() throws Exception {
        chatInBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        LoginTest.toFront();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(CH, VartaAstrologerApplication.userId);
        assertNull(db("Channels/" + CH + "/EndChat"));
    }

    @Test
    public void cancelFromTheNotificationEndsTheChat() throws Exception {
        chatInBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent cancel = new Intent(RuntimeEnvironment.getApplication(), CancelChatNotification.class);
        CancelChatNotification activity = Robolectric.buildActivity(CancelChatNotification.class, cancel).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("", VartaAstrologerApplication.userId);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Astrologer-Background", db("Channels/" + CH + "/EndChatStatus"));
        assertEquals(true, db("Channels/" + CH + "/EndChat"));
        awaitServer("chatEnds");
        assertEquals(CH, server("chatEnds").getJSONObject(0).getString("channelid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, server("chatEnds").length());
    }
}
