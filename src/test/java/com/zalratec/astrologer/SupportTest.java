/*
 * Robolectric tests of the support area reached from the dashboard: the Support hub, raising a
 * ticket, live chat in a WebView, tutorial and learning videos, and help. The file also covers
 * screens from the library package that are opened directly by intent. The navigation helpers
 * build on each other. openFromDashboard signs in if needed and backs out to the dashboard,
 * openFromSupport goes through the Support hub, and submitTicket and openLearn drive a screen
 * until its request finishes. LoginTest supplies the shared state: the list of open screens,
 * runStarted for queued starts, and runUntil for waiting on network answers.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.android.ui.ActDisclaimer;
import com.zalralor.android.ui.ActInternetOnOffInformation;
import com.zalralor.android.ui.LibActAstroShop;
import com.zalralor.android.ui.LibActCallUs;
import com.zalralor.android.ui.LibActChooseLanguage;
import com.zalralor.android.ui.LibActConfigArticleNotification;
import com.zalratec.astrologer.activity.ActLearnAstrology;
import com.zalratec.astrologer.activity.ActPlayVideo;
import com.zalratec.astrologer.activity.ChatSupportActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.HelpActivity;
import com.zalratec.astrologer.activity.RaiseTicketActivity;
import com.zalratec.astrologer.activity.SupportActivity;
import com.zalratec.astrologer.activity.TutorialVideoActivity;
import com.zalratec.astrologer.model.SliderModal;

import app.constants.AppConstants;
import app.constants.NotificationConstants;
import app.dialog2.SliderItemFragment;
import app.network.ImageLoaderManager;
import d.c.a.b.h.f.FontUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The support hub from the dashboard, raising a ticket, live chat with support, tutorial videos, help. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Runs before each test, so every test starts from the host state LoginTest.host prepares.
     */
    @Before
    public void serverAndDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginTest.host();
        // no answer cached by an earlier test, as on a fresh install
        ImageLoaderManager.getInstance(app).requestQueue.getCache().clear();
    }

    /**
     * Signs in (unless the dashboard is open; else Back on each screen above it returns to it), and on the
     * dashboard taps the entry; returns the screen it starts.
     */
    static <T extends Activity> T openFromDashboard(int entry, Class<T> screen) throws Exception {
        // Sign-in is skipped when a dashboard is already among the open screens, so one test can
        // call this several times in the same session.
        if (LoginTest.screens.stream().noneMatch(open -> open.get() instanceof DashboardActivity)) {
            LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        }
        // Runs the starts queued by sign-in or by an earlier tap, so the screen list is current
        // before the front screen is read.
        LoginTest.runStarted();
        Activity front;
        // Backs out one screen at a time, refreshing the list after each Back press, until the
        // dashboard is in front. This relies on each Back press closing the front screen.
        while (!((front = LoginTest.screens.get(LoginTest.screens.size() - 1).get()) instanceof DashboardActivity)) {
            front.onBackPressed();
            LoginTest.runStarted();
        }
        front.findViewById(entry).performClick();
        // started expects this class to be the screen the tap opened and gives its controller,
        // whose get returns the activity.
        return LoginTest.started(screen).get();
    }

    /** From the dashboard's Support entry, taps the hub's entry; returns the screen it starts. */
    static <T extends Activity> T openFromSupport(int entry, Class<T> screen) throws Exception {
        // Each call goes dashboard, then Support hub, then the entry, so every support screen is
        // opened from a fresh hub.
        openFromDashboard(R.id.supportTV, SupportActivity.class).findViewById(entry).performClick();
        return LoginTest.started(screen).get();
    }

    static String snackbarText(Activity activity) {
        return LoginTest.snackbarText(activity);
    }

    /** The tickets the backend stand-in (served from the system class loader) keeps for the seeded account. */
    static JSONArray tickets() throws Exception {
        // BackendServer is loaded from the system class loader, where the comment above says the
        // server runs. Its static account data is therefore read from the class the server uses,
        // not from a second copy in the test's sandboxed loader. The account's toString is parsed
        // as JSON.
        JSONObject copy = new JSONObject(LoginTest.backendState(() -> ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getMethod("account", String.class).invoke(null, "meera.joshi@mail.example").toString()));
        // An account with no tickets has no tickets key. That case becomes an empty array, so
        // length() gives 0 instead of throwing.
        return copy.has("tickets") ? copy.getJSONArray("tickets") : new JSONArray();
    }

    /**
     * Fills subject and description and submits. When validation stops the request, progressDialog
     * stays null, so the wait below ends at once.
     */
    static RaiseTicketActivity submitTicket(String subject, String message) throws Exception {
        RaiseTicketActivity activity = openFromSupport(R.id.ticketRaise, RaiseTicketActivity.class);
        ((EditText) activity.findViewById(R.id.subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.description)).setText(message);
        activity.findViewById(R.id.submitButton).performClick();
        // Idling before the wait lets the click's posted work begin the request. Idling after it
        // lets the snackbar and field updates run.
        shadowOf(Looper.getMainLooper()).idle();
        LoginTest.runUntil(() -> activity.progressDialog == null || !activity.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void supportHubOpensTicketChatAndLearnScreens() throws Exception {
        SupportActivity support = openFromDashboard(R.id.supportTV, SupportActivity.class);
        assertEquals("Support", ((TextView) support.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // entries and screens are parallel arrays: tapping entries[i] must open the activity whose
        // simple name is screens[i].
        int[] entries = {R.id.ticketRaise, R.id.chatSupport, R.id.tutorialVideos};
        String[] screens = {"RaiseTicketActivity", "ChatSupportActivity", "ActLearnAstrology"};
        for (int i = 0; i < entries.length; i++) {
            support.findViewById(entries[i]).performClick();
            LoginTest.runStarted();
            Activity opened = LoginTest.screens.get(LoginTest.screens.size() - 1).get();
            assertEquals("com.zalratec.astrologer.activity." + screens[i], opened.getClass().getName());
            // Back after each opened screen returns to the hub, so the next entry can be tapped on
            // the same hub instance.
            opened.onBackPressed();
            LoginTest.runStarted();
        }
        support.findViewById(R.id.ivBack).performClick();
        // The hub's back arrow finishes the hub itself.
        assertTrue(support.isFinishing());
    }

    @Test
    public void ticketIsSentAndTheFormCleared() throws Exception {
        RaiseTicketActivity activity = submitTicket("Payout missing", "My payout for last week has not arrived.");
        assertEquals(activity.getString(R.string.feedback_sent), snackbarText(activity));
        assertEquals("", activity.subjectInput.getText().toString());
        assertEquals("", activity.descriptionInput.getText().toString());
        // Besides the screen's message, the server's record is checked: the first stored ticket
        // carries the submitted subject.
        assertEquals("Payout missing", tickets().getJSONObject(0).getString("subject"));
    }

    @Test
    public void serverRefusalIsShownAndTheFormKept() throws Exception {
        // a subject over the ticket server's limit (code 2)
        RaiseTicketActivity activity = submitTicket(new String(new char[101]).replace('\0', 'a'), "It has not arrived.");
        assertEquals(activity.getString(R.string.please_try_again), snackbarText(activity));
        // After a refusal the description is kept. Only a successful send clears the form.
        assertEquals("It has not arrived.", activity.descriptionInput.getText().toString());
        // Nothing was stored for the account.
        assertEquals(0, tickets().length());
    }

    @Test
    public void emptySubjectOrDescriptionIsStoppedBeforeAnyRequest() throws Exception {
        // Each submitTicket opens a new ticket screen through openFromSupport, so the second case
        // starts from its own form.
        RaiseTicketActivity activity = submitTicket("", "Something");
        assertEquals(activity.getString(R.string.subject_empty), snackbarText(activity));
        assertTrue(activity.subjectInput.hasFocus());
        // A null progressDialog shows that no request was begun. Focus moves to the empty field.
        assertNull(activity.progressDialog);
        activity = submitTicket("Subject", "");
        assertEquals(activity.getString(R.string.descrption_empty), snackbarText(activity));
        assertTrue(activity.descriptionInput.hasFocus());
        assertNull(activity.progressDialog);
    }

    @Test
    public void chatSupportLoadsTheSupportPage() throws Exception {
        ChatSupportActivity activity = openFromSupport(R.id.chatSupport, ChatSupportActivity.class);
        // The WebView must have been given exactly this URL with its two query values as written.
        assertEquals("https://service.example/tawkapi.jsp?uname=username&upho=userphone", shadowOf(activity.webView).getLastLoadedUrl());
        // what the WebView is given answers with a page
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(activity.webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        // startsWith allows a charset suffix after the media type, e.g. "text/html;
        // charset=utf-8".
        assertTrue(page.getContentType().startsWith("text/html"));
        // Robolectric's WebView does not fetch pages, so onPageFinished is called by hand.
        // Advancing the looper 3 seconds then lets delayed work hide the progress bar.
        activity.webView.getWebViewClient().onPageFinished(activity.webView, activity.chatUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /**
     * FileChooserParams with only the accept types varying. The rest is fixed: single-file open
     * mode, no capture, and no title, file name hint or intent.
     */
    static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void chatFileChooserAsksForStorageThenHandsThePickedFileToThePage() throws Exception {
        ChatSupportActivity activity = openFromSupport(R.id.chatSupport, ChatSupportActivity.class);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // A one-slot array lets the callback lambda store the delivered URIs where the test can
        // read them.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> page = value -> received[0] = value;
        // Without the permissions, the chooser call returns false and a permission request is made
        // instead of opening a picker.
        assertFalse(chrome.onShowFileChooser(activity.webView, page, accepting("image/*")));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Once storage and camera are granted, the same call returns true and starts a chooser
        // that wraps a GET_CONTENT intent.
        assertTrue(chrome.onShowFileChooser(activity.webView, page, accepting("image/*")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/7");
        // The result comes back with request code 1, and the picked URI reaches the page's
        // callback as a one-element array.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received[0][0]);

        // A cancelled pick must still call back, with null.
        assertTrue(chrome.onShowFileChooser(activity.webView, page, accepting("*/*")));
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    static ActLearnAstrology openLearn() throws Exception {
        ActLearnAstrology activity = openFromSupport(R.id.tutorialVideos, ActLearnAstrology.class);
        // allVideos is set once the video list has arrived. The extra idle lets the slider and
        // grid adapters fill from it.
        LoginTest.runUntil(() -> activity.allVideos != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void learnShowsFeaturedSliderAndGridAndPlaysATappedVideo() throws Exception {
        ActLearnAstrology activity = openLearn();
        assertEquals(2, activity.pagerAdapter.getCount());
        // ViewPager builds its page fragments during measure. Exact 1080 by 600 specs give it a
        // size, so fragment 0, the first slide, exists next.
        activity.viewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();
        SliderItemFragment slide = (SliderItemFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Getting started with the panel", slide.titleView.getText().toString());
        slide.itemView.performClick();
        ActPlayVideo featured = LoginTest.started(ActPlayVideo.class).get();
        // The slide's model travels as a Serializable under the key DATA, inside a bundle extra
        // that is also named DATA.
        assertEquals("vid01", ((SliderModal) featured.getIntent().getBundleExtra("DATA").getSerializable("DATA")).getVideo_url());
        featured.backButton.performClick();
        LoginTest.runStarted();
        // The grid starts with 10 items and a visible load button. One tap shows 12 and hides the
        // button, so all 12 videos are then listed.
        assertEquals(10, activity.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.loadButton.getVisibility());
        activity.loadButton.performClick();
        assertEquals(12, activity.gridView.getAdapter().getCount());
        assertEquals(View.GONE, activity.loadButton.getVisibility());

        // Position 3 is the fourth video, "Going live", whose id vid04 must appear in the embed
        // address.
        activity.gridView.performItemClick(null, 3, 3);
        ActPlayVideo player = LoginTest.started(ActPlayVideo.class).get();
        assertEquals("Going live", player.titleText.getText().toString());
        // The player loads HTML with loadData rather than a URL, so the loaded data is searched
        // for the embed address with autoplay on.
        assertTrue(shadowOf(player.webView).getLastLoadData().data.contains("https://www.youtube.com/embed/vid04?autoplay=1"));
        player.backButton.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void learnShowsSavedVideosNewestFirstAndTheCachedListAtOnce() throws Exception {
        // Two saved videos in stored order. The screen is expected to show the last one, "Chat
        // shortcuts", first.
        String saved = "[{\"title\":\"Setting your rates\",\"video_url\":\"vid05\"},{\"title\":\"Chat shortcuts\",\"video_url\":\"vid08\"}]";
        // commit writes synchronously, so the value is in place before the screen reads
        // SAVEDVIDEOS0.
        RuntimeEnvironment.getApplication().getSharedPreferences("VartaAstrologerPref", 0).edit().putString("SAVEDVIDEOS0", saved).commit();
        // The first open fetches the list. The second open below must use it at once, with
        // allVideos set and no progress dialog.
        openLearn();
        ActLearnAstrology activity = openFromSupport(R.id.tutorialVideos, ActLearnAstrology.class);
        assertNotNull(activity.allVideos);
        assertNull(activity.progressDialog);
        assertEquals(View.VISIBLE, activity.savedVideosRecycler.getVisibility());
        // A RecyclerView creates its child views only after measure and layout. measure(0, 0)
        // passes UNSPECIFIED specs, and layout gives it a 1080 by 600 area.
        activity.savedVideosRecycler.measure(0, 0);
        activity.savedVideosRecycler.layout(0, 0, 1080, 600);
        View first = activity.savedVideosRecycler.getChildAt(0);
        assertEquals("Chat shortcuts", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        first.findViewById(R.id.card_view).performClick();
        // ISRESUME true marks playback started from the saved list.
        assertTrue(LoginTest.started(ActPlayVideo.class).get().getIntent().getBooleanExtra("ISRESUME", false));
    }

    @Test
    public void learnOfflineOnlyToastsAndRefusedListToastsTheFailure() throws Exception {
        // a build whose signature can't be read sends an empty key
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = null;
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        LoginTest.runStarted();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current wifi and active network infos are kept so they can be restored for the
        // second half.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), active = cm.getActiveNetworkInfo();
        // Clearing the active, wifi and mobile infos makes every connectivity check report
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ActLearnAstrology offline = openFromSupport(R.id.tutorialVideos, ActLearnAstrology.class);
        // The app's toast uses its own layout, so the message is read from its textMsg TextView.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.textMsg);
        assertEquals(offline.getString(R.string.no_internet), shown.getText().toString());
        // Offline, no request is begun, so no progress dialog exists.
        assertNull(offline.progressDialog);

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(active);
        // Connectivity is restored, so this open sends the request and the server refuses it.
        // allVideos stays null and a failure toast is shown.
        ActLearnAstrology refused = openFromSupport(R.id.tutorialVideos, ActLearnAstrology.class);
        // This wait requires that this open created a progress dialog.
        LoginTest.runUntil(() -> !refused.progressDialog.isShowing());
        shown = ShadowToast.getLatestToast().getView().findViewById(R.id.textMsg);
        assertEquals(refused.getString(R.string.sign_up_validation_authentication_failed), shown.getText().toString());
        assertNull(refused.allVideos);
    }

    @Test
    public void tutorialVideosFromTheDashboardFillTheGrid() throws Exception {
        TutorialVideoActivity activity = openFromDashboard(R.id.tutorialVideosTV, TutorialVideoActivity.class);
        // videoGrid is assigned once the videos arrive. By then the progress dialog must have been
        // dismissed.
        LoginTest.runUntil(() -> activity.videoGrid != null);
        assertFalse(activity.progressDialog.isShowing());
        // This screen lists all 12 videos at once, unlike the Learn screen's first 10.
        assertEquals(12, activity.videoGrid.getAdapter().getCount());
        assertEquals("Tutorial Videos", activity.txtViewToolBarTitle.getText().toString());
        activity.ivBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsTheMakersOverlayStepsAndMailsTheLogs() throws Exception {
        // The manufacturer selects which overlay-permission text and layout the help screen shows,
        // so it is set before the screen opens.
        ShadowBuild.setManufacturer("samsung");
        HelpActivity activity = openFromDashboard(R.id.helpTV, HelpActivity.class);
        assertEquals(activity.getString(R.string.samsung_please_allow_display_permission), activity.mTextViewpermission.getText().toString());
        assertEquals(View.GONE, activity.miPermissionLayout.getVisibility());
        // the app logs what it did meanwhile: here, a user's cancel pushed for chat 77
        PushMessageTest.deliver("Chat", "Cancelled", "chat_request_cancelled#FCH77", "", "0");
        // Send report starts a mailto SENDTO intent. Its body must begin with the astrologer id
        // and include the manufacturer and the chat id recorded by the cancel push.
        activity.mBtnSendReport.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("logs@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("ASTRO_ID=") && body.contains("MANUFACTURER=samsung") && body.contains("receivedChId=FCH77"));
        assertEquals("", AppConstants.placeholderOne);

        // With the other manufacturer, the generic permission text is shown and the extra
        // permission layout becomes visible.
        ShadowBuild.setManufacturer("Xiaomi");
        // openFromDashboard backs out of the first help screen before opening a new one from the
        // dashboard.
        activity = openFromDashboard(R.id.helpTV, HelpActivity.class);
        assertEquals(activity.getString(R.string.please_allow_display_permission), activity.mTextViewpermission.getText().toString());
        assertEquals(View.VISIBLE, activity.miPermissionLayout.getVisibility());
    }

    /** The library screens have no caller in the app; each is opened here as the host opens a screen, from an intent. */
    static <T extends Activity> ActivityController<T> library(Class<T> screen, Intent extras) {
        // setClass turns the given intent, keeping its extras, into an explicit intent for the
        // screen before LoginTest.open creates it.
        return LoginTest.open(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void disclaimerAnswerIsReturnedAndKept() {
        ActDisclaimer accept = library(ActDisclaimer.class, new Intent()).get();
        assertEquals(accept.getString(R.string.disclaimer_text), ((TextView) accept.findViewById(R.id.textDisclaimerText)).getText().toString());
        // Accepting returns RESULT_OK, finishes and stores 0 under DISCLAIMER_KEY. Declining
        // returns RESULT_CANCELED and overwrites it with 1 in the same preferences file.
        accept.findViewById(R.id.btnDisclaimerAccept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        assertTrue(accept.isFinishing());
        SharedPreferences prefs = accept.getSharedPreferences("OjasUserDisclamierPref", 0);
        assertEquals(0, prefs.getInt(NotificationConstants.DISCLAIMER_KEY, -1));
        ActDisclaimer decline = library(ActDisclaimer.class, new Intent()).get();
        decline.findViewById(R.id.btnDisclaimerDecline).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(decline).getResultCode());
        assertEquals(1, prefs.getInt(NotificationConstants.DISCLAIMER_KEY, -1));
    }

    @Test
    public void internetInfoCallUsAndLanguageScreensCloseFromTheirButtons() throws Exception {
        // Without INTERNET_STATUS the screen shows the not-working text. With it set to true, it
        // shows the internet_working string.
        Activity offline = library(ActInternetOnOffInformation.class, new Intent()).get();
        assertEquals("internet is not working", ((TextView) offline.findViewById(R.id.tvInternetInfo)).getText().toString());
        Activity online = library(ActInternetOnOffInformation.class,
                new Intent().putExtra(NotificationConstants.INTERNET_STATUS, true)).get();
        assertEquals(online.getString(R.string.internet_working), ((TextView) online.findViewById(R.id.tvInternetInfo)).getText().toString());
        online.findViewById(R.id.btnInternetInfoClose).performClick();
        assertTrue(online.isFinishing());

        Activity callUs = library(LibActCallUs.class, new Intent()).get();
        callUs.findViewById(R.id.btnCallUsCancel).performClick();
        assertTrue(callUs.isFinishing());

        Activity language = library(LibActChooseLanguage.class, new Intent()).get();
        language.findViewById(R.id.btnLanguageOk).performClick();
        assertTrue(language.isFinishing());
        // After OK, the settings JSON read by FontUtils must hold 0 for json_ulan.
        assertEquals(0, FontUtils.readSettingsJson().getInt("json_ulan"));
    }

    @Test
    public void astroShopLoadsTheChosenPageUntilItsFirstPageIsDone() {
        LibActAstroShop shop = library(LibActAstroShop.class,
                new Intent().putExtra("ASTRO_SHOP_PAGE_INDEX", 2)).get();
        // ASTRO_SHOP_PAGE_INDEX 2 selects the third URL in ASTRO_SHOP_URLS, loaded with "0"
        // appended.
        assertEquals(NotificationConstants.ASTRO_SHOP_URLS[2] + "0", shadowOf(shop.webView).getLastLoadedUrl());
        assertTrue(shop.progressDialog.isShowing());
        // The progress dialog stays up until the first page finishes. The callback is invoked by
        // hand because Robolectric's WebView loads nothing.
        shadowOf(shop.webView).getWebViewClient().onPageFinished(shop.webView, shop.pageUrl);
        assertFalse(shop.progressDialog.isShowing());
        // The back key sent through onKeyDown finishes the shop.
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void articleNotificationChoiceIsSavedAndShownNextTime() throws Exception {
        LibActConfigArticleNotification config = library(LibActConfigArticleNotification.class, new Intent()).get();
        // Many times is the default. Saving twice and then opening a new instance must show twice
        // checked, so the choice is kept between instances.
        assertTrue(config.manyTimesRadio.isChecked());
        config.twiceRadio.setChecked(true);
        config.findViewById(R.id.btnNotificationSave).performClick();
        // Saving does not finish the screen at once, so the test waits on isFinishing before
        // reading the result code.
        LoginTest.runUntil(config::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        config = library(LibActConfigArticleNotification.class, new Intent()).get();
        assertTrue(config.twiceRadio.isChecked());
        // Cancel leaves without saving and returns RESULT_CANCELED.
        config.findViewById(R.id.btnNotificationCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }
}
