/*
 * Tests that feed data messages to OjasFirebaseMessagingService under Robolectric and check what
 * each kind of link does: ordinary messages go to the tray and the NOTIFICATION table, control
 * links act without a tray entry, and invites start the dashboard. Each test runs after
 * LoginTest.host(). message() builds the payload, and deliver() hands it to a freshly created
 * service and then drains the main looper. posted() and saved() then read the tray and the
 * database. Tests that need the dashboard open it first, so its counter and channel state can be
 * checked after delivery.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;
import com.zalratec.astrologer.application.ChatInviteFirebaseService;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;
import com.zalratec.astrologer.fcmservice.OjasFirebaseMessagingService;

import app.constants.NotificationConstants;
import app.database.DatabaseHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Application context, set in host() before each test.
     */
    Context app;
    /**
     * System notification manager, used through its shadow to read every posted notification,
     * including ones with no title.
     */
    NotificationManager notifications;

    /**
     * Runs LoginTest.host() first and only then reads the application, so both fields come from
     * the environment that call prepared.
     */
    @Before
    public void host() throws Exception {
        LoginTest.host();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Packs the five fields into a Bundle under the data keys the service reads ("extradata" holds
     * the JSON for invites, "ntid" the id used to drop repeats) and wraps it as a RemoteMessage.
     */
    static RemoteMessage message(String title, String message, String link, String extra, String ntid) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("link", link);
        data.putString("extradata", extra);
        data.putString("ntid", ntid);
        return new RemoteMessage(data);
    }

    /** Delivers a data message to the app's messaging service as the host would. */
    static void deliver(String title, String message, String link, String extra, String ntid) {
        // Each call creates a new service instance, so a repeat can only be dropped through stored
        // state, not through fields of one service object.
        Robolectric.buildService(OjasFirebaseMessagingService.class).create().get().onMessageReceived(message(title, message, link, extra, ntid));
        // Idling the main looper runs any work the service posted, so the tray, database and
        // dashboard are updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the rows in the NOTIFICATION table, i.e. how many messages were kept for the
     * notification list.
     */
    int saved() {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT count(*) FROM NOTIFICATION", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The notifications in the tray with this title. */
    static java.util.List<Notification> posted(String title) {
        java.util.List<Notification> found = new java.util.ArrayList<>();
        // Reads every notification in the tray; ones whose EXTRA_TITLE differs or is absent are
        // skipped, since equals on the given title is false for null.
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) found.add(n);
        }
        return found;
    }

    /**
     * A plain message with a web link is posted with its text, opens LoginActivity with the link
     * as data, is stored once, raises the saved counter to 1 and updates the dashboard's label.
     */
    @Test
    public void generalMessageIsPostedSavedAndOpensTheApp() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(true);
        deliver("New offer", "Rates are up this week", "https://www.portal.example/offer", "", "501");
        Notification posted = posted("New offer").get(0);
        assertEquals("Rates are up this week", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.portal.example/offer", tap.getDataString());
        assertEquals(1, saved());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(NotificationConstants.COUNT_KEY, 0));
        assertEquals(dashboard.getString(R.string.dashboard_notifications, 1), dashboard.notificationsText.getText().toString());

        // the same ntid again is dropped
        deliver("New offer", "Rates are up this week", "https://www.portal.example/offer", "", "501");
        // Still one tray entry and one row: ntid "501" was seen before, so the repeat is neither
        // posted nor stored.
        assertEquals(1, posted("New offer").size());
        assertEquals(1, saved());
    }

    /**
     * Uses one service instance for both messages; ntid "0" after "501" must not be taken as a
     * repeat, so the table ends with 2 rows.
     */
    @Test
    public void aMessageWithoutAnIdAfterOneWithAnIdIsPostedAndSavedToo() throws Exception {
        DashboardTest.open(true);
        OjasFirebaseMessagingService service = Robolectric.buildService(OjasFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("New offer", "Rates are up this week", "https://www.portal.example/offer", "", "501"));
        service.onMessageReceived(message("Holiday", "Closed on Friday", "https://www.portal.example/holiday", "", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted("Holiday").size());
        assertEquals(2, saved());
    }

    /**
     * Links "stoplive", the terms page and the chat cancel are commands: none of them posts a
     * notification or stores a row.
     */
    @Test
    public void controlLinksActWithoutATrayEntry() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(true);
        // Checks that TAndCStatus starts true, so the later false reading shows the terms link
        // changed it.
        assertTrue(app.getSharedPreferences("VartaAstrologerPref", 0).getBoolean("TAndCStatus", false));
        deliver("Live", "Stop", "stoplive", "", "0");
        deliver("Terms", "Updated", "https://www.panel.example/astro/terms-and-conditions.asp", "", "0");
        // Default true here means the assertion passes only if false was actually stored, not if
        // the key was removed.
        assertFalse(app.getSharedPreferences("VartaAstrologerPref", 0).getBoolean("TAndCStatus", true));
        assertTrue(posted("Live").isEmpty());
        assertTrue(posted("Terms").isEmpty());
        assertEquals(0, saved());

        // a cancel for the chat the astrologer has accepted makes the app forget the chat's channel
        LoginTest.runUntil(() -> dashboard.astroNodeReference != null);
        ChatTest.userChat("invite", "FCH77");
        FirebaseDatabase.getInstance().getReference("Astrologers/ASTRO_5101").setValue(Map.of("ChannelId", "FCH77"));
        ChatAcceptRejectActivity request = LoginTest.started(ChatAcceptRejectActivity.class).get();
        request.findViewById(R.id.accept_button).performClick();
        LoginTest.runUntil(request::isFinishing);
        // Accepting the request sets VartaAstrologerApplication.userId to the chat's channel; the
        // cancel link naming that channel must reset it to "".
        assertEquals("FCH77", VartaAstrologerApplication.userId);
        ChatTest.userChat("end", "FCH77");
        deliver("Chat", "Cancelled", "chat_request_cancelled#FCH77", "", "0");
        assertEquals("", VartaAstrologerApplication.userId);
        assertEquals(0, saved());
    }

    /**
     * An invite link stores the channel from the extradata JSON, posts an ongoing notification
     * that is not saved, starts DashboardActivity with "request_for_invite&&<channel>" as data and
     * starts ChatInviteFirebaseService.
     */
    @Test
    public void inviteOpensTheDashboardWithTheChannel() throws Exception {
        LoginTest.signInAndClose();
        // Remembers how many intents LoginTest.ran held, so the assertions below look only at what
        // this invite started.
        int from = LoginTest.ran.size();
        deliver("Chat request", "A user wants to chat", "request_for_invite", "{\"channelid\":\"FCH9001\"}", "0");
        assertEquals("FCH9001", PreferenceManager.getDefaultSharedPreferences(app).getString("receivedchannelid", ""));
        // the invite's notification, beside the invite watch's own
        Notification posted = shadowOf(notifications).getAllNotifications().stream().filter(n -> !n.getChannelId().equals("ForegroundServiceChatInvite")).findFirst().get();
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, saved());
        assertEquals("request_for_invite&&FCH9001", LoginTest.started(DashboardActivity.class).get().getIntent().getDataString());
        assertEquals(ChatInviteFirebaseService.class.getName(), LoginTest.ran.get(from).getComponent().getClassName());

        // with the dashboard opened, the next invite opens no second one
        from = LoginTest.ran.size();
        deliver("Chat request", "A user wants to chat", "request_for_invite", "{\"channelid\":\"FCH9002\"}", "0");
        // Runs the started activities so the dashboard is open when the second invite is checked.
        LoginTest.runStarted();
        // None of the intents started after the second invite targets DashboardActivity.
        assertTrue(LoginTest.ran.subList(from, LoginTest.ran.size()).stream().noneMatch(i -> String.valueOf(i.getComponent()).contains(DashboardActivity.class.getName())));
    }
}
