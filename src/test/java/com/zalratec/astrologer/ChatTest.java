/*
 * Robolectric tests that drive the astrologer app through incoming chats end to end, playing the
 * user's side with HTTP posts to the backend and writes to the Firebase Realtime Database. The
 * app's reactions are then read back from the database, the backend's recorded account state,
 * started intents, notifications, dialogs and toasts. The helpers build on each other: signIn
 * opens the dashboard, chatRequest adds an invite and returns the request screen, acceptedChat
 * accepts it and returns the chat window, and chatInBackground then sends the app Home. Every
 * database write is followed by idling the main looper so listeners have fired before anything is
 * asserted.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.ProductAndServicesActivity;
import com.zalratec.astrologer.agoracall.activities.AcceptRejcetCallActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;

import app.chat.ChatSession;
import app.dialog.MessageDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Incoming chats: the invite watch, accept/reject, the chat window and the chat kept alive in the background. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * CH is the chat channel most tests invite to, and USER is the user id sent with every invite;
     * both appear in backend requests and database paths.
     */
    static final String CH = "FCH9001", USER = "90611";

    /**
     * Runs before each test and delegates all setup to LoginTest.host, so every test starts from
     * the state that call builds.
     */
    @Before
    public void serverDeviceAndDatabase() throws Exception {
        LoginTest.host();
    }

    static void idle() {
        // Runs the tasks already queued on the main looper without moving the clock, so callbacks
        // caused by a preceding write run now, while delayed tasks stay queued until a test calls
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at a path of the database stand-in. */
    static Object db(String path) {
        // A one-element array lets the anonymous listener hand its value out, since it may only
        // capture effectively final locals; the result stays null if the path holds nothing or the
        // callback never runs.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // The single-value callback is delivered through the main looper, so idling here is what
        // fills out[0] before it is returned.
        idle();
        return out[0];
    }

    /** The user's app writing a value. */
    static void userWrites(String path, Object value) {
        // setValue replaces the whole node at the path, so writing Map.of("ChannelId", CH) to
        // Astrologers/ASTRO_5101 leaves only that one key there.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The user's app tells the backend stand-in (as CallsTest.userCall): "invite" places a chat on the channel for USER, "end" ends it. */
    static void userChat(String what, String channel) throws Exception {
        // The endpoint is chosen by what: "invite" and "end" each select their own chat action on
        // the backend.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.host.example/stub/chat-" + what).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The form body names astrologer 5101, matching the ASTRO_5101 node the tests write,
        // together with the channel and USER.
        c.getOutputStream().write(("astrologerid=5101&channelid=" + channel + "&userid=" + USER + "&username=Asha+Rao").getBytes());
        // Reading the response code sends the request; any answer other than 200 fails the test
        // here rather than at a later, less clear assertion.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    static void userSends(String text) {
        // Builds a message with the fields the chat window reads: sender, receiver, text, time and
        // seen flag.
        Map<String, Object> m = new HashMap<>();
        m.put("From", "User");
        m.put("To", "Astrologer");
        m.put("Text", text);
        // ServerValue.TIMESTAMP is replaced by the database's own time when the write is applied,
        // so the message carries no device clock value.
        m.put("MsgTime", ServerValue.TIMESTAMP);
        // Messages start unseen; the chat window is expected to flip isSeen to true once it shows
        // them.
        m.put("isSeen", false);
        // push() stores each message under a new generated child key, so repeated calls add
        // messages instead of overwriting one.
        FirebaseDatabase.getInstance().getReference("Channels/" + CH + "/Messages").push().setValue(m);
        idle();
    }

    /** What the backend stand-in recorded for the seeded account under {@code key}. */
    static JSONArray server(String key) throws Exception {
        // Loads backend.BackendServer through the system class loader rather than this test's own
        // loader, reads its static accounts field reflectively, and turns it into JSON text.
        String accounts = LoginTest.backendState(() -> String.valueOf(ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getField("accounts").get(null)));
        // Only the first account, the seeded one, is read; a missing key yields an empty array, so
        // callers can test length() without a null check.
        JSONArray list = new JSONArray(accounts).getJSONObject(0).optJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    /** Signs in: the dashboard opens, signs in to Firebase and starts the invite watch. */
    static void signIn() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(false);
        // The wait ends once the dashboard has set astroNodeReference, which follows its Firebase
        // sign-in.
        LoginTest.runUntil(() -> dashboard.astroNodeReference != null);
    }

    /** The newest open screen of this type. */
    static <T extends Activity> ActivityController<T> front(Class<T> type) {
        // Scans from the newest screen backwards, so when several instances of one type are open
        // the most recent one is returned.
        for (int i = LoginTest.screens.size() - 1; i >= 0; i--) {
            // The unchecked cast rests on the isInstance check made on the controller's activity
            // just before it.
            if (type.isInstance(LoginTest.screens.get(i).get())) return (ActivityController<T>) LoginTest.screens.get(i);
        }
        // Throwing AssertionError makes a missing screen fail the test with the type's name in the
        // message.
        throw new AssertionError(type.getSimpleName() + " is not open");
    }

    /** Lets the app's requests run until the backend stand-in has recorded something under {@code key}. */
    static void awaitServer(String key) throws Exception {
        // An exception while reading the backend's state counts as "not yet", so the wait keeps
        // polling instead of failing on a read made too early.
        LoginTest.runUntil(() -> { try { return server(key).length() > 0; } catch (Exception e) { return false; } });
    }

    /** Signs in, the user's app invites to CH, and the dashboard in front opens the request dialog. */
    static ChatAcceptRejectActivity chatRequest() throws Exception {
        signIn();
        // An invite takes two steps: the backend records the chat, and the ChannelId written under
        // the astrologer's node is what the app's watch reacts to.
        userChat("invite", CH);
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        // Starts what the watch asked for, which in turn opens the request screen.
        LoginTest.runStarted();
        ChatAcceptRejectActivity request = front(ChatAcceptRejectActivity.class).get();
        // Makes sure the request on top belongs to this invite and not to an earlier one.
        assertEquals(CH, request.channelId);
        return request;
    }

    /** Accepts the request and the chat window it starts opens. */
    static ChatWindowActivity acceptedChat() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        request.findViewById(R.id.accept_button).performClick();
        // Waiting for the request screen to finish means the accept has gone through before the
        // chat window is looked for.
        LoginTest.runUntil(request::isFinishing);
        LoginTest.runStarted();
        return front(ChatWindowActivity.class).get();
    }

    /** How many times the app started the invite watch since {@code from} in {@link LoginTest#ran}. */
    static long watchStarts(int from) {
        // Counts intents in LoginTest.ran from index from onward whose component contains
        // ChatInviteFirebaseService; callers record from = ran.size() before acting, so only
        // starts caused by that action are counted.
        return LoginTest.ran.subList(from, LoginTest.ran.size()).stream().filter(i -> String.valueOf(i.getComponent()).contains("ChatInviteFirebaseService")).count();
    }

    @Test
    public void invitesInTheBackgroundOpenTheDashboardAndTheRequest() throws Exception {
        signIn();
        LoginTest.toBackground(true);
        userChat("invite", CH);
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", CH));
        LoginTest.runStarted();
        // With the app in the background the invite reaches the app as an intent whose data string
        // is "request_for_invite&&" followed by the channel id.
        assertTrue(LoginTest.ran.stream().anyMatch(i -> ("request_for_invite&&" + CH).equals(i.getDataString())));
        // The invited channel is also kept in default preferences under receivedchannelid.
        assertEquals(CH, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("receivedchannelid", ""));
        front(ChatAcceptRejectActivity.class).get().findViewById(R.id.reject_button).performClick();
        LoginTest.runStarted();
        // The default "x" tells an emptied entry from a missing one: the reject must leave the key
        // present and set to "".
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("receivedchannelid", "x"));

        // Home, and the next invite brings the dashboard back with its request
        LoginTest.toBackground(false);
        // A different channel, FCH9002, makes sure the screen found next comes from the new invite
        // and not the first one.
        userChat("invite", "FCH9002");
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "FCH9002"));
        LoginTest.runStarted();
        assertEquals("FCH9002", front(ChatAcceptRejectActivity.class).get().channelId);
    }

    @Test
    public void invitesWithTheDashboardInFrontOpenTheirScreens() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        userChat("end", CH);
        // The user cancelling is written as UserAccepted "Cancelled" plus EndChat true; the open
        // request must finish, and the app resets its node's ChannelId to "NA".
        userWrites("Channels/" + CH, Map.of("UserAccepted", "Cancelled", "EndChat", true));
        assertTrue(request.isFinishing());
        assertEquals(Map.of("ChannelId", "NA"), db("Astrologers/ASTRO_5101"));

        // the settled invite makes the watch ask the dashboard (verifyFirebaseAuthIntent) to renew its sign-in and listeners once
        int from = LoginTest.ran.size();
        LoginTest.runStarted();
        // Moves the clock 5 s forward so tasks the settled invite delayed can run; the runStarted
        // that follows starts whatever they asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginTest.runStarted();
        // Exactly one start is expected, which catches a missing renewal as well as a duplicated
        // one.
        assertEquals(1, watchStarts(from));
        // A ChannelId made of ##-separated fields is taken as a call invite: its first field
        // becomes the channelid extra and its third the userid extra of the call screen.
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "IVC5101A7##006tok##90417##Ravi Kumar"));
        LoginTest.runStarted();
        Intent call = front(AcceptRejcetCallActivity.class).get().getIntent();
        assertEquals("IVC5101A7", call.getStringExtra("channelid"));
        assertEquals("90417", call.getStringExtra("userid"));
    }

    @Test
    public void acceptMarksTheChannelAndOpensTheChatWindow() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        // After an accept the astrologer's node is reset to "NA", and AstrologerAccepted is stored
        // as the string "true", not a boolean.
        assertEquals(Map.of("ChannelId", "NA"), db("Astrologers/ASTRO_5101"));
        assertEquals("true", db("Channels/" + CH + "/AstrologerAccepted"));
        // VartaAstrologerApplication.userId holds the active chat's channel id while a chat runs.
        assertEquals(CH, VartaAstrologerApplication.userId);
        assertFalse(chat.isFinishing());
        assertEquals(CH, chat.channelId);
        // The running chat is shown as the notification tagged ongoing_notification with id 1001.
        assertNotNull(shadowOf(notifications()).getNotification("ongoing_notification", 1001));
    }

    @Test
    public void acceptWithAnExpiredSessionLogsInAgainAndRetries() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        // the server ends the session (and keeps the chat placed)
        LoginTest.backendState(() -> ((java.util.Set<?>) ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getField("sessions").get(null)).remove("meera.joshi@mail.example"));
        // The accept's first request meets the ended session; the checks below expect the app to
        // sign in again and repeat it, so the request screen still finishes and the chat window
        // opens.
        request.findViewById(R.id.accept_button).performClick();
        LoginTest.runUntil(request::isFinishing);
        assertTrue(request.isFinishing());
        assertFalse(front(ChatWindowActivity.class).get().isFinishing());
        assertEquals("true", db("Channels/" + CH + "/AstrologerAccepted"));
    }

    @Test
    public void acceptThatTheServerRefusesShowsTheCodeAndKeepsTheRequest() throws Exception {
        ChatAcceptRejectActivity request = chatRequest();
        // the server no longer knows the astrologer
        LoginTest.backendState(() -> {
            // Reflectively calls put on the backend's profile object, setting ProfileId to 9999, a
            // value the backend no longer matches to this astrologer.
            Object profile = DashboardTest.serverProfile();
            return profile.getClass().getMethod("put", String.class, Object.class).invoke(profile, "ProfileId", "9999");
        });
        request.findViewById(R.id.accept_button).performClick();
        LoginTest.runUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the generic error text followed by the server's code in parentheses,
        // here " (2)".
        assertEquals(request.getString(R.string.something_wrong_error) + " (2)", ShadowToast.getTextOfLatestToast());
        // A refused accept changes nothing: the request stays open, AstrologerAccepted is never
        // written and userId stays null.
        assertFalse(request.isFinishing());
        assertNull(db("Channels/" + CH + "/AstrologerAccepted"));
        assertNull(VartaAstrologerApplication.userId);
    }

    @Test
    public void rejectAndCloseEndTheChannelAsRejected() throws Exception {
        // The reject button and the close cross must leave the same state behind;
        // LoginTest.newProcess(true) gives each pass a fresh app before it invites again.
        for (int button : new int[]{R.id.reject_button, R.id.cross_btn}) {
            LoginTest.newProcess(true);
            ChatAcceptRejectActivity request = chatRequest();
            request.findViewById(button).performClick();
            assertTrue(request.isFinishing());
            // A rejection writes EndChatStatus "Astrologer-Rejected", EndChat as boolean true and
            // AstrologerAccepted as the string "false".
            assertEquals("Astrologer-Rejected", db("Channels/" + CH + "/EndChatStatus"));
            assertEquals(true, db("Channels/" + CH + "/EndChat"));
            assertEquals("false", db("Channels/" + CH + "/AstrologerAccepted"));
            assertEquals(Map.of("ChannelId", "NA"), db("Astrologers/ASTRO_5101"));
            awaitServer("chatEnds");
            JSONObject end = server("chatEnds").getJSONObject(0);
            assertEquals(CH, end.getString("channelid"));
            // The backend records the end with status "astrologer-busy" and remarks
            // "Astrologer-Rejected".
            assertEquals("astrologer-busy", end.getString("status"));
            assertEquals("Astrologer-Rejected", end.getString("remarks"));
            // The dashboard shows the outcome as a message dialog tagged CALL_MSG_DIALOG.
            assertNotNull(DashboardActivity.activeInstance.getSupportFragmentManager().findFragmentByTag("CALL_MSG_DIALOG"));
        }
    }

    @Test
    public void chatWindowShowsTheUsersMessagesAndSendsTheAstrologers() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        userSends("Hello, I was born on 12 May 1990");
        // The user's message ends up as the last entry of the chat adapter's list.
        assertEquals("Hello, I was born on 12 May 1990", chat.chatAdapter.messageList.get(chat.chatAdapter.messageList.size() - 1).getText());
        Map<?, ?> messages = (Map<?, ?>) db("Channels/" + CH + "/Messages");
        // Only one message exists at this point, so the first value read is that message, now
        // marked seen by the window.
        assertEquals(true, ((Map<?, ?>) messages.values().iterator().next()).get("isSeen"));

        userWrites("Channels/" + CH + "/isTypingUser", Map.of("From", "User", "isTyping", true));
        // A typing flag under isTypingUser makes the window show the user_typing text.
        assertEquals(chat.getString(R.string.user_typing), chat.typingText.getText().toString());

        EditText box = chat.findViewById(R.id.editTextMessage);
        // A leading "/" opens the list of shortcut replies, and any other first character hides it
        // again as INVISIBLE.
        box.setText("/");
        assertEquals(View.VISIBLE, chat.shortcutRecycler.getVisibility());
        assertTrue(chat.shortcutRecycler.getAdapter().getItemCount() > 0);
        box.setText("N");
        assertEquals(View.INVISIBLE, chat.shortcutRecycler.getVisibility());
        // Typing in the box sets the astrologer's own typing flag in the channel.
        assertEquals(true, db("Channels/" + CH + "/isTypingAstrologer/isTyping"));
        // Appending to "N" gives the text "Namaste", which is then sent.
        box.append("amaste");
        chat.findViewById(R.id.buttonSend).performClick();
        idle();
        // Sending empties the box, clears the typing flag and adds the second message, sent by
        // "Astrologer", along with LastMsgTime.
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
        // Losing the database connection sets endChatPending; nothing is recorded in the channel
        // while offline.
        assertTrue(chat.endChatPending);
        assertNull(db("Channels/" + CH + "/AstroConnRegainTime"));
        FirebaseDatabase.getInstance().goOnline();
        idle();
        // Reconnecting clears endChatPending and writes AstroConnRegainTime.
        assertFalse(chat.endChatPending);
        assertNotNull(db("Channels/" + CH + "/AstroConnRegainTime"));
    }

    @Test
    public void contactDataIsReportedButStillSent() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        // The first text has no contact data and the second carries an e-mail address; both are
        // sent through the same button.
        for (String text : new String[]{"Your Venus is strong", "write to me at meera@mail.example"}) {
            ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
            chat.findViewById(R.id.buttonSend).performClick();
        }
        awaitServer("disclosures");
        // Only the message with contact data is reported, with sharedSource "chat", and the count
        // of 2 messages shows it was sent all the same.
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
        // The end button first asks for confirmation in a dialog; nothing ends until end_chat_yes
        // is tapped.
        assertEquals(chat.getString(R.string.end_chat_confirm), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.end_chat_confirm_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.end_chat_yes).performClick();
        assertTrue(chat.isFinishing());
        // Ending resets userId to "", unlike the null it holds before any chat is accepted.
        assertEquals("", VartaAstrologerApplication.userId);
        // The ongoing notification (tag ongoing_notification, id 1001) is cancelled at the end.
        assertNull(shadowOf(notifications()).getNotification("ongoing_notification", 1001));
        assertEquals("Astrologer-Ended", db("Channels/" + CH + "/EndChatStatus"));
        assertEquals(true, db("Channels/" + CH + "/EndChat"));
        awaitServer("chatEnds");
        awaitServer("responseTimes");
        // The backend receives the end with status "astrologer-ended" and a response time for the
        // channel with consultationmode "2".
        assertEquals("astrologer-ended", server("chatEnds").getJSONObject(0).getString("status"));
        assertEquals(CH, server("responseTimes").getJSONObject(0).getString("channelid"));
        assertEquals("2", server("responseTimes").getJSONObject(0).getString("consultationmode"));
        // When the backend confirms the end, ChatTransactionsOver is never written; the next test
        // covers the case where it is.
        assertNull(db("Channels/" + CH + "/ChatTransactionsOver"));
        // the end's message, sent to the dashboard stopped under the chat window, shows once it resumes
        MessageDialog shown = (MessageDialog) DashboardActivity.activeInstance.getSupportFragmentManager().findFragmentByTag("CALL_MSG_DIALOG");
        // The dialog exists once the dashboard has resumed after the chat window closed.
        assertNotNull(shown);
    }

    @Test
    public void endThatTheServerDoesNotConfirmMarksTheTransactionsOver() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        // Calls BackendServer.start directly from the test before the end is requested; the test
        // expects the end to go unconfirmed after this.
        backend.BackendServer.start();
        chat.findViewById(R.id.endChatBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.end_chat_yes).performClick();
        // Polls because the flag is written only after the end request has been answered, not when
        // the button is tapped.
        LoginTest.runUntil(() -> db("Channels/" + CH + "/ChatTransactionsOver") != null);
        assertEquals(true, db("Channels/" + CH + "/ChatTransactionsOver"));
    }

    @Test
    public void userEndingOrNeverWritingEndsTheChat() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        userChat("end", CH);
        // An end from the user is the backend end plus EndChat true; the open window finishes and
        // userId is reset.
        userWrites("Channels/" + CH + "/EndChat", true);
        assertTrue(chat.isFinishing());
        assertEquals("", VartaAstrologerApplication.userId);

        LoginTest.newProcess(true);
        chat = acceptedChat();
        // With no message from the user, 121 s of main looper time are enough for the window to
        // end the chat itself, recorded as Astrologer-Ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(chat.isFinishing());
        assertEquals("Astrologer-Ended", db("Channels/" + CH + "/EndChatStatus"));
    }

    @Test
    public void aNewProcessKeepsNoChatNorWatchOfTheOldOne() throws Exception {
        acceptedChat();
        // newProcess(false) throws away the process holding the accepted chat; StartTest.launch
        // and LoginTest.started bring a fresh one up to the dashboard.
        LoginTest.newProcess(false);
        StartTest.launch();
        LoginTest.started(DashboardActivity.class);
        // Home: no chat of the old process runs out in the background
        LoginTest.toBackground(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        LoginTest.runStarted();
        // After 100 s in the background no end status appears for CH, so no timer of the old chat
        // was carried into the new process.
        assertNull(db("Channels/" + CH + "/EndChatStatus"));
        // the new process's request, once rejected, renews the invite watch once
        LoginTest.toFront();
        int from = LoginTest.ran.size();
        userChat("invite", "FCH9002");
        userWrites("Astrologers/ASTRO_5101", Map.of("ChannelId", "FCH9002"));
        LoginTest.runStarted();
        front(ChatAcceptRejectActivity.class).get().findViewById(R.id.reject_button).performClick();
        LoginTest.runStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LoginTest.runStarted();
        // The rejected request of the new process must start the invite watch exactly once.
        assertEquals(1, watchStarts(from));
    }

    @Test
    public void menuBlocksTheUserAndPutsASuggestionInTheMessageBox() throws Exception {
        ChatWindowActivity chat = acceptedChat();
        tapMenuItem(chat, R.id.block_user);
        Dialog block = ShadowDialog.getLatestDialog();
        block.findViewById(R.id.block_user_confirm_btn).performClick();
        awaitServer("blockedUsers");
        JSONObject blocked = server("blockedUsers").getJSONObject(0);
        assertEquals(CH, blocked.getString("channelid"));
        // Blocking sends the channel with consultationtype "10" and remarks "BLOCK_ON_CHAT" to the
        // backend.
        assertEquals("10", blocked.getString("consultationtype"));
        assertEquals("BLOCK_ON_CHAT", blocked.getString("remarks"));

        tapMenuItem(chat, R.id.suggest_user);
        // Suggesting opens the product picker for a result with request code 11.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).peekNextStartedActivityForResult();
        assertEquals(ProductAndServicesActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(11, pick.requestCode);
        // RatesTest.pickProduct searches with "sapph" and picks a result, whose link the chat
        // window then puts in the message box.
        RatesTest.pickProduct("sapph");
        assertEquals("https://www.portal.example/shop/yellow-sapphire", ((TextView) chat.findViewById(R.id.editTextMessage)).getText().toString());

        // the picker opened again shows the last search's answer
        tapMenuItem(chat, R.id.suggest_user);
        // The picker opened again keeps the previous search's single result.
        ProductAndServicesActivity again = LoginTest.started(ProductAndServicesActivity.class).get();
        assertEquals(1, again.recyclerView.getAdapter().getItemCount());
        assertEquals("Yellow sapphire gemstone", ((TextView) RatesTest.row(again.recyclerView, 0).itemView.findViewById(R.id.astrologer_name_txt)).getText().toString());
    }

    /** Taps the chat window's menu button and the item of the menu that drops down. */
    static void tapMenuItem(ChatWindowActivity chat, int item) {
        // The more-options button opens a popup whose content is a ListView of MenuItems.
        chat.findViewById(R.id.more_options).performClick();
        idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is compared by menu item id; if none matches, nothing is clicked and the
            // method returns without failing.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) list.performItemClick(null, i, list.getAdapter().getItemId(i));
        }
        // Lets the click's handler run before the caller checks its effects.
        idle();
    }

    /** 61 s after the chat went to the background, the astrologer taps {@code button} on the 30 s warning's notification. */
    static void tapWarning(int button) throws Exception {
        // The 30 s warning shows about 60 s into the background, so 61 s is the first whole second
        // at which it exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The warning's notification id comes from ChatSession.instance, the session the
        // background chat runs in.
        android.app.Notification countdown = shadowOf(notifications()).getNotification("remaining_30sec_notification", ChatSession.instance.notificationId);
        // Inflates the notification's RemoteViews and clicks the button on the inflated view,
        // which sends the click's PendingIntent.
        countdown.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(button).performClick();
        // Starts whatever the tapped button asked for.
        LoginTest.runStarted();
    }

    /** Accepts a chat, and the astrologer leaves the chat window with Home. */
    static void chatInBackground() throws Exception {
        acceptedChat();
        // false is the same flag the other tests pass when they send the app Home.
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
        // Digits that look like a phone number are replaced by asterisks in the notification text,
        // while plain text shows as sent.
        assertTrue(body, body.contains("**********") && !body.contains("9876543210"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // At 61 s the warning exists but the chat is still running.
        assertNotNull(shadowOf(notifications()).getNotification("remaining_30sec_notification", ChatSession.instance.notificationId));
        assertEquals(CH, VartaAstrologerApplication.userId);
        // 61 + 30 = 91 s in the background ends the chat, recorded as "Astrologer-Background" in
        // the channel and in the backend's remarks.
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
        // Returns after 30 s, before the warning; 70 s more brings the total to 100 s, past the 91
        // s end, and the chat still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        LoginTest.toFront();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals(CH, VartaAstrologerApplication.userId);
        assertNull(db("Channels/" + CH + "/EndChat"));
    }

    @Test
    public void continueFromTheNotificationReturnsToTheOpenChat() throws Exception {
        chatInBackground();
        tapWarning(R.id.ctnContinue);
        // Continue brings back the existing chat window rather than opening a second one.
        assertEquals(1, LoginTest.screens.stream().filter(s -> s.get() instanceof ChatWindowActivity).count());
        assertFalse(front(ChatWindowActivity.class).get().isFinishing());
        // 40 s more makes 101 s since the app went to the background, past the 91 s mark, and the
        // chat is still active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(CH, VartaAstrologerApplication.userId);
        assertNull(db("Channels/" + CH + "/EndChat"));
    }

    @Test
    public void continueAfterTheUserEndedTheChatShowsTheEndOnTheDashboardInFront() throws Exception {
        chatInBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The warning's view is inflated while the chat runs; the user's end arrives before the
        // button on it is tapped.
        View warning = shadowOf(notifications()).getNotification("remaining_30sec_notification", ChatSession.instance.notificationId).contentView.apply(RuntimeEnvironment.getApplication(), null);
        userChat("end", CH);
        userWrites("Channels/" + CH + "/EndChat", true);
        // the chat window opens and closes at once: the app comes to the front with the end's message
        warning.findViewById(R.id.ctnContinue).performClick();
        LoginTest.runStarted();
        DashboardActivity dashboard = (DashboardActivity) LoginTest.front().get();
        // The dashboard must be on top and resumed, and its CALL_MSG_DIALOG must carry
        // chat_end_by_user.
        assertTrue(LoginTest.isResumed(LoginTest.front()));
        MessageDialog shown = (MessageDialog) dashboard.getSupportFragmentManager().findFragmentByTag("CALL_MSG_DIALOG");
        assertEquals(dashboard.getString(R.string.chat_end_by_user), shown.messageText);
    }

    @Test
    public void cancelFromTheNotificationEndsTheChat() throws Exception {
        chatInBackground();
        tapWarning(R.id.ctnCancel);
        // Cancel is handled by the CancelChatNotification component.
        assertTrue(LoginTest.ran.stream().anyMatch(i -> String.valueOf(i.getComponent()).contains("CancelChatNotification")));
        // the app stays in the background: no re-login
        assertTrue(LoginTest.ran.stream().noneMatch(i -> String.valueOf(i.getComponent()).contains("Loginservice")));
        assertEquals("", VartaAstrologerApplication.userId);
        // Every notification of the chat is cleared, not only the warning.
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Astrologer-Background", db("Channels/" + CH + "/EndChatStatus"));
        assertEquals(true, db("Channels/" + CH + "/EndChat"));
        awaitServer("chatEnds");
        assertEquals(CH, server("chatEnds").getJSONObject(0).getString("channelid"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Another 40 s, past the 91 s mark, adds no second end to the backend, so the background
        // timeout does not fire after a cancel.
        assertEquals(1, server("chatEnds").length());
    }
}
