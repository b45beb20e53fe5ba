/*
 * Robolectric tests of how the app starts: from the launcher, when already signed in, and from a
 * tapped tray notification that carries extras. Each test begins with LoginTest.host preparing the
 * device and server. launch then resolves the package's MAIN/LAUNCHER activity and opens it
 * through LoginTest.open, adding notification extras when given. Assertions read the intents that
 * were started, whether the activity is finishing, and what the app wrote to its SQLite tables and
 * shared preferences.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;

import app.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test, so each one starts from the host state that LoginTest.host sets up.
     */
    @Before
    public void serverAndDevice() throws Exception {
        LoginTest.host();
    }

    static Activity launch() throws Exception {
        return launch(null);
    }

    /** Starts the launcher activity as the launcher, or a tapped tray notification with these extras, would. */
    static Activity launch(Bundle extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is found by resolving the intent rather than by name, so the test
        // follows whatever activity the manifest declares.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // Extras go onto the same launcher intent, so the activity sees an ordinary launch plus
        // the notification's fields. With null extras this is a plain launcher start.
        if (extras != null) launcher.putExtras(extras);
        return LoginTest.open(Class.forName(name).asSubclass(Activity.class), launcher).get();
    }

    /**
     * android.title and android.text are the keys Notification stores a notification's title and
     * text under. The link is added alongside them, as a tapped tray notification would deliver
     * it.
     */
    static Bundle trayNotification(String link) {
        Bundle extras = new Bundle();
        extras.putString("link", link);
        extras.putString("android.title", "New article");
        extras.putString("android.text", "Read the weekly forecast");
        return extras;
    }

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        for (int id : new int[]{R.id.edtMailId, R.id.edtPassword, R.id.btnSignIn, R.id.textViewForgetPass}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void signedInStartGoesStraightToTheDashboard() throws Exception {
        LoginTest.signInAndClose();
        Activity activity = launch();
        // Expects the dashboard to have been started, while the launcher screen itself finishes,
        // as checked next.
        LoginTest.started(DashboardActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trayNotificationIsSavedUnlessItIsAnInvite() throws Exception {
        launch(trayNotification("https://www.portal.example/blog/weekly"));
        // This second link contains request_for_invite. Only the first notification is expected as
        // a row, so invite links are not stored.
        launch(trayNotification("https://www.portal.example/request_for_invite&&CH1"));
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT title, message, link FROM NOTIFICATION", null)) {
            // Exactly one row, holding the first notification's title, text and link in that
            // column order.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("New article", c.getString(0));
            assertEquals("Read the weekly forecast", c.getString(1));
            assertEquals("https://www.portal.example/blog/weekly", c.getString(2));
        }
    }

    /** The astrologer taps a pushed article's tray notification (its own intent), with the app closed, then in the background. */
    @Test
    public void signedInTrayLinkOpensOnceFromTheDashboard() throws Exception {
        String blog = "https://www.portal.example/blog/weekly";
        LoginTest.signInAndClose();
        // The same check is run twice. After the first pass, toBackground at the end of the loop
        // leaves the app in the background for the second pass.
        for (String app : new String[]{"closed", "in the background"}) {
            PushMessageTest.deliver(app, "Read the weekly forecast", blog, "", "0");
            // ran is cleared before the tap, so the count below covers only the intents this tap
            // caused.
            LoginTest.ran.clear();
            PushMessageTest.posted(app).get(0).contentIntent.send();
            LoginTest.runStarted();
            // Counts implicit VIEW intents (no component) for the blog link. Exactly 1 means the
            // link opened once, not once per screen on the way. The first argument names the pass
            // that failed.
            assertEquals(app, 1, LoginTest.ran.stream().filter(i -> i.getComponent() == null && Intent.ACTION_VIEW.equals(i.getAction()) && blog.equals(i.getDataString())).count());
            assertTrue(LoginTest.screens.get(LoginTest.screens.size() - 1).get() instanceof DashboardActivity);
            LoginTest.toBackground(false);
        }
    }

    @Test
    public void playStoreLinkOpensOutsideTheAppAndCloses() throws Exception {
        // A store link is handed to an outside app: the launcher screen starts a VIEW intent for
        // the same URL and finishes without opening its own screens.
        Activity activity = launch(trayNotification("https://play.google.com/store/apps/details?id=com.zalratec.astrologer"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zalratec.astrologer", next.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartSeedsShortcutsOnce() throws Exception {
        // Each entry is split on '-' into head and content, e.g. "abc-text" gives head "/abc" and
        // content "text". For an entry with more dashes, only the second piece is compared.
        String[] entries = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.shortcut_list);
        launch();
        // The second launch must add no rows. A row count equal to entries.length shows the
        // seeding ran only once.
        launch();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT head, content FROM SHORTCUTS ORDER BY id", null)) {
            assertEquals(entries.length, c.getCount());
            for (String entry : entries) {
                c.moveToNext();
                String[] parts = entry.split("-");
                assertEquals("/" + parts[0], c.getString(0));
                assertEquals(parts[1], c.getString(1));
            }
        }
        // The shortcut_save flag in VartaAstrologerPref records that seeding was done. It defaults
        // to false when it is absent.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE)
                .getBoolean("shortcut_save", false));
    }
}
