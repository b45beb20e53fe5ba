/*
 * Robolectric tests that drive the dashboard activity end to end against a local backend and
 * Firebase, from sign-in and the terms dialog through permissions, in-app updates, server banners,
 * chat requests, availability, sharing, profile boost and language. Each test builds its flow from
 * the static helpers here, which in turn use LoginTest's host: it signs in, starts activities,
 * runs what the app launched and waits with runUntil. Server state is read and changed by
 * reflection on the backend class in the system class loader. The server's seed is swapped through
 * the backend.seed system property, which is reset after each test.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;
import com.zalratec.astrologer.application.ChatInviteFirebaseService;

import app.constants.AppConstants;
import app.dialog.MessageDialog;
import app.dialog.TermsDialogFragment;
import app.dialog2.AlertPopupDialog;
import app.listeners.TermsClickableSpan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Runs before every test: LoginTest.host() sets up the shared host, and the Firebase sign-out
     * makes each test start with no current user, so the dashboard's own Firebase sign-in path
     * runs each time instead of reusing a user left by an earlier test.
     */
    @Before
    public void serverDeviceFirebase() throws Exception {
        LoginTest.host();
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void seedBack() {
        // Stops a seed written by serveAds from reaching later tests; for tests that never set the
        // property, clearing an unset key does nothing.
        System.clearProperty("backend.seed");
    }

    /** Signs in from the login form, the dashboard opens and, if {@code terms}, the astrologer accepts the terms on its dialog. */
    static DashboardActivity open(boolean terms) throws Exception {
        // Uses the seeded account's credentials; LoginTest.started then returns the controller of
        // the DashboardActivity that the login opened.
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        DashboardActivity dashboard = LoginTest.started(DashboardActivity.class).get();
        if (terms) {
            ((TermsDialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("TERMS_DIALOG")).getView().findViewById(R.id.accept).performClick();
            LoginTest.runStarted();
        }
        return dashboard;
    }

    /** The astrologer closes the app and starts it again from the launcher: the dashboard opens anew. */
    static DashboardActivity reopen() throws Exception {
        // Passing true closes the app, unlike the false that requested uses for going Home; the
        // launch then runs through StartTest's launcher path, so the dashboard returned is a new
        // instance, not the one from open.
        LoginTest.toBackground(true);
        StartTest.launch();
        return LoginTest.started(DashboardActivity.class).get();
    }

    /** The server (its seed) serves the dashboard's ad slots changed by {@code change}, from now on. */
    static void serveAds(java.util.function.UnaryOperator<String> change) throws Exception {
        // Each call reads the untouched stub seed, so changes don't stack: in
        // noBannersForTheScreen..., the second call moves screen "1" to "9" on the original seed,
        // where IsShowBanner is still "1", not on the seed from the first call. The backend is
        // pointed at the temp file through the property.
        java.nio.file.Path seed = java.nio.file.Files.createTempFile("seed", ".json");
        java.nio.file.Files.writeString(seed, change.apply(java.nio.file.Files.readString(java.nio.file.Paths.get("stubs/server/seed.json"))));
        System.setProperty("backend.seed", seed.toString());
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value out of the callback,
        // since a local variable captured by an inner class must be effectively final.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // Idling the main looper delivers the single-value event before returning; if it hasn't
        // arrived by then, or the read is cancelled, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** The seeded profile as the server holds it (the server runs from the system class loader). */
    static Object serverProfile() throws Exception {
        // A class loaded through the test's own class loader would be a separate class with its
        // own static state, so the server's class is taken from the system class loader and every
        // call on it goes through reflection.
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer");
        // account is a static method, so it is invoked with a null receiver; the profile it
        // returns is the server's own object, so a put on it, as in boostThatTheServerRefuses...,
        // changes what the server serves.
        Object account = server.getMethod("account", String.class).invoke(null, "meera.joshi@mail.example");
        return account.getClass().getMethod("getJSONObject", String.class).invoke(account, "profile");
    }

    static JSONObject profile() throws Exception {
        // Converting the server's profile to text and parsing it again gives a JSONObject of the
        // test's own classes, which the assertions can call directly without reflection.
        return new JSONObject(LoginTest.backendState(() -> serverProfile().toString()));
    }

    /** Runs what the app started, as the host does; returns the first screen of another app (the browser, the share sheet) that it asked for, other than the permission request. */
    static Intent nextStarted() throws Exception {
        // Only intents added to LoginTest.ran after this point are scanned, so screens started
        // earlier in the test are never returned.
        int from = LoginTest.ran.size();
        LoginTest.runStarted();
        for (Intent next : LoginTest.ran.subList(from, LoginTest.ran.size())) {
            // An intent with a component opens a screen of this app; of those without one, the
            // permission request is skipped and the first other is taken, such as a browser view
            // or a chooser.
            if (next.getComponent() == null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) return next;
        }
        return null;
    }

    @Test
    public void termsAreAskedUntilAcceptedThenOverlayAndAudioPermissions() throws Exception {
        DashboardActivity dashboard = open(false);
        TermsDialogFragment terms = (TermsDialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("TERMS_DIALOG");
        assertEquals("https://www.legal-pages.example/terms-and-conditions.asp", shadowOf(terms.termsWebView).getLastLoadedUrl());
        // Back leaves them open: they are accepted or declined
        terms.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        terms.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(terms.getDialog().isShowing());
        terms.getView().findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This flag in VartaAstrologerPref is what lets reopen skip the terms dialog later in this
        // test.
        assertTrue(dashboard.getSharedPreferences("VartaAstrologerPref", 0).getBoolean("TAndCStatus", false));
        // Accepting the terms asks for audio recording first; the overlay rationale dialog checked
        // next is then the latest dialog.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        Dialog permission = ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.overlay_permission_msg), ((TextView) permission.findViewById(R.id.msg_txt)).getText().toString());
        permission.findViewById(R.id.accept_button).performClick();
        // The rationale's accept button starts the system overlay settings screen for a result
        // with request code 22 and closes the rationale.
        org.robolectric.shadows.ShadowActivity.IntentForResult overlay = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        assertEquals(22, overlay.requestCode);
        assertFalse(permission.isShowing());

        // Accepted terms are not asked again; the dashboard's terms link opens the terms page.
        DashboardActivity again = reopen();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("TERMS_DIALOG"));
        Spanned link = (Spanned) again.termsText.getText();
        // Calling the first TermsClickableSpan's onClick follows the link as a tap on it would;
        // nextStarted then returns the browser intent it started.
        link.getSpans(0, link.length(), TermsClickableSpan.class)[0].onClick(again.termsText);
        assertEquals(Uri.parse("https://www.terms-portal.example/astro/terms-and-conditions.asp"), nextStarted().getData());
    }

    @Test
    public void termsAcceptedOnEachDialogOfARecreatedDashboardAskForAudio() throws Exception {
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        ActivityController<DashboardActivity> controller = LoginTest.started(DashboardActivity.class);
        // The terms dialog is already showing when the activity is recreated, so after recreation
        // more than one TermsDialogFragment may be attached, and the loop accepts each one it
        // finds.
        controller.recreate();
        DashboardActivity dashboard = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = new ArrayList<>(dashboard.getSupportFragmentManager().getFragments());
        // getFragments lists fragments in the order they were added; reversing it accepts the most
        // recently added dialog first.
        Collections.reverse(shown);
        for (Fragment terms : shown) {
            if (!(terms instanceof TermsDialogFragment)) continue;
            terms.getView().findViewById(R.id.accept).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void overlayAlreadyAllowedAsksNothing() throws Exception {
        // Both the overlay permission and audio recording are granted before the dashboard opens,
        // so no permission request and no rationale with an accept button may appear.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DashboardActivity dashboard = open(true);
        assertNull(shadowOf(dashboard).getLastRequestedPermission());
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or some other dialog; only a dialog carrying accept_button
        // would be the overlay rationale.
        assertTrue(latest == null || latest.findViewById(R.id.accept_button) == null);
    }

    @Test
    public void inAppUpdateWithoutPlayStoreShowsNothing() throws Exception {
        DashboardActivity dashboard = open(true);
        // The update check completes asynchronously, so ten rounds of a 50 ms sleep followed by a
        // looper idle give it about half a second to report before the banner and the shown flag
        // are checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, dashboard.dashboardUpdateLayout.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(dashboard).getBoolean("update_dialog_shown", false));
    }

    /** Play (the library's own fake) offers an update to the open dashboard. */
    static FakeAppUpdateManager offerUpdate(DashboardActivity dashboard) {
        // Play Core's FakeAppUpdateManager is put into the activity's appUpdateManager field and
        // setupInAppUpdate runs again, so the dashboard queries the fake, which reports 129 as the
        // available version code.
        FakeAppUpdateManager play = new FakeAppUpdateManager(dashboard);
        play.setUpdateAvailable(129);
        dashboard.appUpdateManager = play;
        dashboard.setupInAppUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        return play;
    }

    @Test
    public void offeredUpdateIsDownloadedFromTheDialogAndInstalledFromTheBanner() throws Exception {
        DashboardActivity dashboard = open(true);
        FakeAppUpdateManager play = offerUpdate(dashboard);
        assertEquals(View.VISIBLE, dashboard.dashboardUpdateLayout.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's update button closes it and starts the update flow, which the fake shows as
        // its confirmation dialog.
        dialog.findViewById(R.id.btnUpdateDialogUpdate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(play.isConfirmationDialogVisible());
        // Each fake step sends an install state update; the banner text follows them, showing the
        // downloading text and then the install prompt once the download completes.
        play.userAcceptsUpdate();
        play.downloadStarts();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dashboard.getString(R.string.downloading), dashboard.updateClickText.getText().toString());
        play.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dashboard.getString(R.string.click_here_to_install), dashboard.updateClickText.getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(dashboard).getBoolean("update_dialog_shown", false));
        // Tapping the banner completes the update, which the fake reports as its install splash
        // screen.
        dashboard.updateClickText.performClick();
        assertTrue(play.isInstallSplashScreenVisible());
    }

    @Test
    public void declinedUpdateDialogIsNotOfferedAgainButTheBannerStays() throws Exception {
        DashboardActivity dashboard = open(true);
        FakeAppUpdateManager play = offerUpdate(dashboard);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnUpdateDialogNo).performClick();
        assertFalse(dialog.isShowing());
        // Running setup again with the update still offered must not show a new dialog, so the
        // latest dialog is still the declined one, while the banner stays visible.
        dashboard.setupInAppUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, dashboard.dashboardUpdateLayout.getVisibility());
        assertFalse(play.isConfirmationDialogVisible());
    }

    @Test
    public void bannersComeFromTheServerAndOpenTheirLinkWithThePartnerId() throws Exception {
        DashboardActivity dashboard = open(true);
        // Banners arrive from the server asynchronously; runUntil waits for the pager, which the
        // seed fills with two ads, and the ads are cached as text in CUSTOMADDS.
        LoginTest.runUntil(() -> dashboard.customAdsPager.getVisibility() == View.VISIBLE);
        assertEquals(2, dashboard.customAdsPager.getAdapter().getCount());
        assertTrue(cachedAds(dashboard).contains("consult-week"));
        Fragment page = dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.dialog2.CustomAddFragment).findFirst().get();
        page.getView().performClick();
        // The partner id is added to the ad's link as a query parameter; the second ad's link
        // already has a query, so it is joined with "&": "?src=panel" becomes
        // "?src=panel&prtnr_id=S0IND".
        assertEquals(Uri.parse("https://www.portal.example/offer/consult-week?prtnr_id=S0IND"), nextStarted().getData());
        dashboard.customAdsPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After moving to page 1 and idling, the pager has created the second page, found as the
        // CustomAddFragment that is not the first.
        Fragment second = dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.dialog2.CustomAddFragment && f != page).findFirst().get();
        second.getView().performClick();
        assertEquals(Uri.parse("https://www.portal.example/offer/live-tips?src=panel&prtnr_id=S0IND"), nextStarted().getData());
    }

    @Test
    public void noBannersForTheScreenClearsTheCacheAndHidesThePager() throws Exception {
        DashboardActivity dashboard = open(true);
        // Waiting until the first ads are cached makes the later changes to the cache observable.
        LoginTest.runUntil(() -> !cachedAds(dashboard).isEmpty());
        // the server stops showing the dashboard's slot, then serves none for it
        serveAds(seed -> seed.replace("{\"adscreenname\": \"1\", \"slot\": \"top\", \"IsShowBanner\": \"1\"", "{\"adscreenname\": \"1\", \"slot\": \"top\", \"IsShowBanner\": \"0\""));
        DashboardActivity hidden = reopen();
        // The cache holds the served record compactly, without spaces after colons, so the match
        // has none; the record is kept with the banner off and the pager is hidden.
        LoginTest.runUntil(() -> cachedAds(hidden).contains("\"IsShowBanner\":\"0\""));
        assertEquals(View.GONE, hidden.customAdsPager.getVisibility());
        serveAds(seed -> seed.replace("\"adscreenname\": \"1\"", "\"adscreenname\": \"9\""));
        DashboardActivity none = reopen();
        // With no slot for screen "1", the cache is cleared; cachedAds falls back to "" when the
        // key is absent, so both an emptied value and a removed key satisfy the wait.
        LoginTest.runUntil(() -> cachedAds(none).isEmpty());
        assertEquals("", cachedAds(none));
    }

    @Test
    public void firebaseSignInFromTheServerStartsTheRequestListener() throws Exception {
        DashboardActivity dashboard = open(true);
        // astroNodeReference is set once the dashboard's Firebase sign-in with the server's token
        // has finished; runStarted then runs the services it started, which LoginTest.services
        // records by class name.
        LoginTest.runUntil(() -> dashboard.astroNodeReference != null);
        LoginTest.runStarted();
        assertEquals("ASTRO_5101", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(LoginTest.services.containsKey(ChatInviteFirebaseService.class.getName()));
        // Signed in already: the user's token is checked and the listener started without the server.
        DashboardActivity again = reopen();
        LoginTest.runUntil(() -> again.astroNodeReference != null);
        assertNotNull(again.astroNodeReference);
    }

    @Test
    public void firebaseTokenWithAnExpiredSessionLogsInSilentlyAndRetries() throws Exception {
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        // Restarting the backend after sign-in and before the token request runs is the
        // expired-session case named by the test; reaching a Firebase user with the server's uid
        // shows the silent login and retry went through.
        backend.BackendServer.start();
        LoginTest.runStarted();
        LoginTest.runUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals("ASTRO_5101", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The astrologer, signed in, goes Home; the user's app writes a chat request to the astrologer's node: the dashboard takes it. */
    static DashboardActivity requested(String channel) throws Exception {
        DashboardActivity dashboard = open(true);
        // Passing false goes Home without closing the app, so the dashboard and its node listener
        // stay alive while the user's side writes the request.
        LoginTest.toBackground(false);
        ChatTest.userChat("invite", channel);
        // The user's app first sets up the channel through ChatTest, then writes its id into the
        // astrologer's node; runStarted runs what the dashboard launched in response.
        FirebaseDatabase.getInstance().getReference("Astrologers/ASTRO_5101/ChannelId").setValue(channel);
        LoginTest.runStarted();
        return dashboard;
    }

    @Test
    public void chatRequestCancelledByTheUserClearsTheChannelAndTellsTheAstrologer() throws Exception {
        DashboardActivity dashboard = requested("FCH42");
        // A channel that is neither accepted nor ended leaves the astrologer's ChannelId in place.
        Map<String, Object> channel = new HashMap<>();
        channel.put("UserAccepted", "");
        channel.put("EndChat", false);
        FirebaseDatabase.getInstance().getReference("Channels/FCH42").setValue(channel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FCH42", read("Astrologers/ASTRO_5101/ChannelId"));
        // The cancel is written as UserAccepted "Cancelled" with EndChat true, after the user's
        // side ends the chat; the dashboard then resets ChannelId to "NA" and shows the cancel
        // message.
        channel.put("UserAccepted", "Cancelled");
        channel.put("EndChat", true);
        ChatTest.userChat("end", "FCH42");
        FirebaseDatabase.getInstance().getReference("Channels/FCH42").setValue(channel);
        LoginTest.runStarted();
        assertEquals("NA", read("Astrologers/ASTRO_5101/ChannelId"));
        MessageDialog shown = (MessageDialog) dashboard.getSupportFragmentManager().findFragmentByTag("chatReqCancledialog");
        assertEquals(dashboard.getString(R.string.chat_cancel_by_user), shown.txtMeesage.getText().toString());
        // Exactly one MessageDialog shows, even though the channel write may fire the listener
        // more than once.
        assertEquals(1, dashboard.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MessageDialog).count());
        // After OK it shows no more: not on the return from Home, nor on Back from the consultation history.
        shown.btnOk.performClick();
        LoginTest.toBackground(false);
        LoginTest.toFront();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("chatReqCancledialog"));
        dashboard.findViewById(R.id.callHistoryTV).performClick();
        LoginTest.started(com.zalratec.astrologer.activity.CallDetailsActivity.class).get().onBackPressed();
        LoginTest.runStarted();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("chatReqCancledialog"));
        // The listener is gone: a later write to the channel leaves the astrologer's node alone.
        FirebaseDatabase.getInstance().getReference("Astrologers/ASTRO_5101/ChannelId").setValue("FCH43");
        FirebaseDatabase.getInstance().getReference("Channels/FCH42/UserAccepted").setValue("false");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FCH43", read("Astrologers/ASTRO_5101/ChannelId"));
    }

    @Test
    public void userAcceptedChatStopsWatchingWithoutClearingTheChannel() throws Exception {
        DashboardActivity dashboard = requested("FCH7");
        Map<String, Object> channel = new HashMap<>();
        channel.put("UserAccepted", "true");
        channel.put("EndChat", false);
        FirebaseDatabase.getInstance().getReference("Channels/FCH7").setValue(channel);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the user has accepted, a later change to "false" with EndChat true must neither
        // clear ChannelId nor show the cancel message.
        FirebaseDatabase.getInstance().getReference("Channels/FCH7").updateChildren(Map.of("UserAccepted", "false", "EndChat", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FCH7", read("Astrologers/ASTRO_5101/ChannelId"));
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("chatReqCancledialog"));
    }

    static void confirm(DashboardActivity dashboard) {
        // Idling first commits the AVAILABILITY_DIALOG fragment so the lookup finds it;
        // btnPopupGetRashi is the popup's confirm button, also used for boost and language.
        shadowOf(Looper.getMainLooper()).idle();
        AlertPopupDialog dialog = (AlertPopupDialog) dashboard.getSupportFragmentManager().findFragmentByTag("AVAILABILITY_DIALOG");
        dialog.getDialog().findViewById(R.id.btnPopupGetRashi).performClick();
    }

    @Test
    public void chatAndCallGoOnlineAfterConfirmingAndOfflineAtOnce() throws Exception {
        DashboardActivity dashboard = open(true);
        // Going online needs a confirmation; going offline happens at once, with no dialog.
        assertEquals(dashboard.getString(R.string.chat_unavailable), dashboard.chatAvailabilityText.getText().toString());
        dashboard.chatAvailabilityText.performClick();
        confirm(dashboard);
        LoginTest.runUntil(() -> dashboard.chatAvailabilityText.getText().toString().equals(dashboard.getString(R.string.chat_available)));
        // profile() reads the server's stored value, so this checks what was saved, not only the
        // label.
        assertEquals("1", profile().optString("ChatAvailability"));
        dashboard.callAvailabilityText.performClick();
        confirm(dashboard);
        LoginTest.runUntil(() -> dashboard.callAvailabilityText.getText().toString().equals(dashboard.getString(R.string.call_available)));
        assertEquals("1", profile().optString("CallAvailability"));
        dashboard.chatAvailabilityText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("AVAILABILITY_DIALOG"));
        LoginTest.runUntil(() -> dashboard.chatAvailabilityText.getText().toString().equals(dashboard.getString(R.string.chat_unavailable)));
        assertEquals("0", profile().optString("ChatAvailability"));
        assertEquals("1", profile().optString("CallAvailability"));
        // log out takes her offline on the server; signing in again on the form it opened, she is offline
        LoginTest.logOut(dashboard);
        assertEquals("0", profile().optString("CallAvailability"));
        LoginTest.signIn((LoginActivity) LoginTest.front().get(), "meera.joshi@mail.example", "Tara#2024");
        DashboardActivity next = LoginTest.started(DashboardActivity.class).get();
        assertEquals(next.getString(R.string.call_unavailable), next.callAvailabilityText.getText().toString());
    }

    @Test
    public void availabilityWithAnExpiredSessionIsSavedAfterTheSilentLogin() throws Exception {
        DashboardActivity dashboard = open(true);
        // Waiting for the Firebase user first means the session is in place before the backend
        // restarts, so the availability request meets an expired session and must be retried after
        // the silent login.
        LoginTest.runUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        backend.BackendServer.start();
        dashboard.chatAvailabilityText.performClick();
        confirm(dashboard);
        LoginTest.runUntil(() -> dashboard.chatAvailabilityText.getText().toString().equals(dashboard.getString(R.string.chat_available)));
        assertEquals("1", profile().optString("ChatAvailability"));
    }

    @Test
    public void shareSendsTheProfileLinkWithThePartnerId() throws Exception {
        DashboardActivity dashboard = open(true);
        dashboard.shareProfileText.performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent, whose text is the share text,
        // a space and the profile link ending in the partner id.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(dashboard.getString(R.string.share_astrologer_text) + " "));
        assertTrue(text, text.endsWith("/astrologer/meera-joshi?prtnr_id=77"));
        // with the profile's picture, which the app's provider opens as a PNG
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is served by the app's content provider; opening the stream and decoding it
        // proves it is a readable image.
        assertEquals("content://com.zalratec.astrologer/shared/share_media.png", String.valueOf(picture));
        try (java.io.InputStream png = dashboard.getContentResolver().openInputStream(picture)) {
            assertNotNull(android.graphics.BitmapFactory.decodeStream(png));
        }
    }

    @Test
    public void boostIsConfirmedAndCancelOrCloseReenablesTheEntry() throws Exception {
        DashboardActivity dashboard = open(true);
        // Tapping boost disables the entry until the dialog is cancelled or closed with its cross.
        dashboard.boostProfileText.performClick();
        assertFalse(dashboard.boostProfileText.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.msg_txt)).getText().toString().contains("20%"));
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(dashboard.boostProfileText.isEnabled());
        assertFalse(dialog.isShowing());
        dashboard.boostProfileText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cross_btn).performClick();
        assertTrue(dashboard.boostProfileText.isEnabled());

        dashboard.boostProfileText.performClick();
        // Confirming sends the boost to the server; its reply is shown in BOOST_MSG_DIALOG, and on
        // success the entry reads profile_boosted and stays disabled while the server profile
        // gains BoostedOn.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupGetRashi).performClick();
        LoginTest.runUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("BOOST_MSG_DIALOG") != null);
        assertEquals(dashboard.getString(R.string.profile_boosted), dashboard.boostProfileText.getText().toString());
        assertFalse(dashboard.boostProfileText.isEnabled());
        assertTrue(profile().has("BoostedOn"));
    }

    @Test
    public void boostThatTheServerRefusesIsToldAndReenablesTheEntry() throws Exception {
        DashboardActivity dashboard = open(true);
        // backendState runs this on the server's side: setting IsProfileBoost to "0" on its live
        // profile makes the server refuse the boost with its own message.
        LoginTest.backendState(() -> {
            Object profile = serverProfile();
            return profile.getClass().getMethod("put", String.class, Object.class).invoke(profile, "IsProfileBoost", "0");
        });
        dashboard.boostProfileText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPopupGetRashi).performClick();
        LoginTest.runUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("BOOST_MSG_DIALOG") != null);
        MessageDialog refused = (MessageDialog) dashboard.getSupportFragmentManager().findFragmentByTag("BOOST_MSG_DIALOG");
        assertEquals("Profile boost is not available for your account", refused.txtMeesage.getText().toString());
        assertFalse(profile().has("BoostedOn"));
        assertTrue(dashboard.boostProfileText.isEnabled());
    }

    @Test
    public void changedLanguageIsSavedAndTheDashboardRestarts() throws Exception {
        DashboardActivity dashboard = open(true);
        dashboard.languageText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.languageGroup);
        // The current language is confirmed: nothing restarts.
        dialog.findViewById(R.id.btnPopupGetRashi).performClick();
        assertFalse(dashboard.isFinishing());
        dashboard.languageText.performClick();
        dialog = ShadowDialog.getLatestDialog();
        group = dialog.findViewById(R.id.languageGroup);
        ((RadioButton) group.getChildAt(1)).performClick();
        dialog.findViewById(R.id.btnPopupGetRashi).performClick();
        assertEquals(1, dashboard.getSharedPreferences("KundliLanguagePref2", 0).getInt("LT", 0));
        assertEquals(1, AppConstants.defaultIndex);
        assertTrue(dashboard.isFinishing());
        assertNotSame(dashboard, LoginTest.started(DashboardActivity.class).get());
        assertFalse(dialog.isShowing());
    }

    static String cachedAds(DashboardActivity dashboard) {
        // Returns "" when nothing is cached, so isEmpty means no ads are held.
        return PreferenceManager.getDefaultSharedPreferences(dashboard).getString("CUSTOMADDS", "");
    }
}
