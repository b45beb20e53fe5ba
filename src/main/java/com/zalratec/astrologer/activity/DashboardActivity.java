/*
 * Runs the signed-in astrologer's home screen. Each menu entry opens its screen or dialog.
 * Chat/call availability and profile-boost requests come back through onResult, told apart by
 * request code. The screen keeps a Firebase sign-in so it can watch the astrologer's node and the
 * Channels node of a taken request. Invites arrive as VIEW intents with data
 * "request_for_invite&&..." at onCreate or onNewIntent, or from the database listener through
 * takeInvite. A status "100" reply queues its request code and starts Loginservice once, and
 * reLoginReceiver replays the queue after a successful login.
 */
package com.zalratec.astrologer.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.agoracall.activities.AcceptRejcetCallActivity;
import com.zalratec.astrologer.application.ChatInviteFirebaseService;
import com.zalratec.astrologer.model.AdData;
import com.zalratec.astrologer.util.Loginservice;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;

import java.net.URLEncoder;

import app.adapters.CustomAddPagerAdapter;
import app.constants.AppConstants;
import app.dashboard.DashboardCallback;
import app.constants.NotificationConstants;
import app.dialog.MessageDialog;
import app.dialog.PermissionDialog;
import app.dialog.TermsDialogFragment;
import app.dialog2.AlertPopupDialog;
import app.dialog2.LogoutDialog;
import app.listeners.AdDataListType;
import app.listeners.AppUpdateSuccessListener;
import app.listeners.BaseActivity;
import app.listeners.ChatStatusListener;
import app.listeners.CustomAdsCallback;
import app.listeners.DashboardActionListener;
import app.listeners.DashboardAdRequest;
import app.listeners.DismissDialogClickListener;
import app.listeners.EnableButtonDismissListener;
import app.listeners.EnableButtonListener;
import app.listeners.ErrorLogListener;
import app.listeners.GoLiveClickListener;
import app.listeners.FirebaseTokenFailureListener;
import app.listeners.FirebaseTokenSuccessListener;
import app.listeners.LanguageConfirmClickListener;
import app.listeners.OverlayPermissionRunnable;
import app.listeners.ShareAstrologerRunnable;
import app.listeners.TermsClickableSpan;
import app.listeners.UpdateFailureListener;
import app.network.ImageLoaderManager;
import app.network.ResponseListener;
import app.util.AstroUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Home screen after sign-in. The screens it opens, and the listeners in app.listeners that take it
 * in their constructor, reach it through the members below.
 */
public class DashboardActivity extends BaseActivity implements DashboardCallback, ResponseListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points here. The static
     * showCallMessageDialog reaches the open dashboard through it, and drops the message when it
     * is null.
     */
    public static DashboardActivity activeInstance;
    /** Response-time calculation state shared with ChatWindowActivity.sendResponseTime. */
    public static double storedLatitude, storedLongitude;
    public TextView profileNameText, logoutText;
    /** Promotional banners (adscreenname 1 is the dashboard). */
    public static final String customAdsUrl = "https://api.portal.example/sdk/astrologer-custom-ads";
    public static final String boostProfileUrl = "https://api.portal.example/sdk/astrologer-boost-profile";
    /**
     * These request codes are sent as the request id and come back as onResult's requestCode. They
     * also key retryRequests and pendingAvailabilities. The two availability codes also choose the
     * preference key, the URL and the confirmationType.
     */
    public static final int CHAT_AVAILABILITY = 1, CALL_AVAILABILITY = 2, FIREBASE_TOKEN = 3, BOOST_PROFILE = 4;
    /**
     * onCreate sets both to this activity.
     */
    public Context context, appContext;
    public String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    public TextView chatAvailabilityText, callAvailabilityText, shareProfileText, boostProfileText, languageText, termsText;
    public View dashboardUpdateLayout;
    public TextView updateText, updateClickText;
    /**
     * Created once in setupInAppUpdate and reused afterwards; startInAppUpdate assumes
     * setupInAppUpdate has already run.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Filled by the success listener of getAppUpdateInfo. While it is null, startInAppUpdate does
     * nothing unless updateType is 1.
     */
    public AppUpdateInfo appUpdateInfo;
    /**
     * When set, it is registered with appUpdateManager just before a flexible flow starts.
     */
    public InstallStateUpdatedListener updateOptions;
    /** 0: the banner offers the download; 1: the download is complete and the banner installs it. */
    public int updateType;
    public ViewPager customAdsPager;
    /**
     * Kept so the listener on the previous Channels node can be removed, both before another node
     * is watched and in onDestroy.
     */
    public DatabaseReference chatChannelReference;
    /**
     * closeAcceptRejectDialog dismisses chatRequestDialog and clears it.
     */
    public DialogFragment chatRequestDialog, chatEndDialog;
    /**
     * Holds the index string of the checked language in showLanguageDialog. It starts at
     * AppConstants.defaultIndex and follows each change of the check.
     */
    public String selectedLanguage;
    /** The requests retried after the silent re-login (Loginservice) reports back. */
    public final HashSet<Integer> retryRequests = new HashSet<>();
    /**
     * Only the first status-100 reply of a round registers it, and it unregisters itself on the
     * first broadcast, so each re-login is answered once.
     */
    public final BroadcastReceiver reLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(DashboardActivity.this).unregisterReceiver(this);
            // The set is copied, then cleared before any retry. A retried request that gets 100
            // again then finds the set empty and starts a new re-login round rather than joining
            // the finished one.
            ArrayList<Integer> retry = new ArrayList<>(retryRequests);
            retryRequests.clear();
            // On any status other than "success", the queued requests are dropped, because the set
            // is already empty.
            if (!"success".equals(intent.getStringExtra("status"))) return;
            for (int request : retry) {
                // Any code other than 3 or 4 is taken as an availability type and resent with its
                // last stored value. Example: the queue {1, 4} resends chat availability and the
                // boost request.
                if (request == FIREBASE_TOKEN) fetchFirebaseAuthTokenFromServer();
                else if (request == BOOST_PROFILE) requestBoostProfile();
                else sendAvailability(request, pendingAvailabilities.get(request));
            }
        }
    };
    /** The availability last sent for each request (chat or call), for its retry. */
    private final HashMap<Integer, Integer> pendingAvailabilities = new HashMap<>();
    public TextView bankDetailsText, addPanText, updateProfileText, applyLeaveText, myArticlesText, shortcutsText, notificationsText;
    /** Shows the unread count again when a saved notification raises it. */
    public final BroadcastReceiver notificationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in setupListeners for "UpdateNotificationCount" and removed in onDestroy.
            // It rereads the count from preferences and ignores the intent's contents.
            showNotificationCount();
        }
    };
    public TextView supportText, helpText, tutorialVideosText;
    public TextView goLiveText;
    /** A message (message, heading) that came while the dashboard was stopped; shown when it resumes. */
    public String[] pendingMessage;
    /** "verifyFirebaseAuthIntent": an invite came while the app is in front. */
    public final BroadcastReceiver verifyAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the sign-in check from setupData each time the broadcast arrives.
            verifyFirebaseAuth();
        }
    };
    /** The ChannelId of the invite taken last (for the life of the process), so each one opens once. */
    public static String takenChannelId = "";
    /**
     * Kept so setupAstroFirebaseListener and onDestroy can detach astroNodeListener from it.
     */
    public DatabaseReference astroNodeReference;
    /** With the app in front, a new ChannelId on Astrologers/ASTRO_<id> opens its request here (in the background ChatInviteFirebaseService opens the dashboard). */
    public final ValueEventListener astroNodeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A missing ChannelId child reads as null.
            String channelId = snapshot.child("ChannelId").getValue(String.class);
            // Skips an empty ChannelId, the "NA" that removeChannelIdFromAstroNodeFirebaseDB
            // writes, and the channel already taken. It acts only while
            // VartaAstrologerApplication.wasInBackground is true.
            if (!TextUtils.isEmpty(channelId) && !channelId.equalsIgnoreCase("NA") && !channelId.equals(takenChannelId)
                    && VartaAstrologerApplication.wasInBackground) {
                // Example: ChannelId "FCH12" becomes data "request_for_invite&&FCH12".
                // openChatRequest opens ChatAcceptRejectActivity for FCH12; openCallInvite finds
                // only one "##" part and returns; watchChatRequest takes FCH12 and watches
                // Channels/FCH12.
                takeInvite(new Intent(Intent.ACTION_VIEW, Uri.parse("request_for_invite&&" + channelId)));
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /** Shows a message dialog (message, heading) on the dashboard when it is open; a stopped dashboard shows it when it resumes. */
    public static void showCallMessageDialog(String message, String heading) {
        // With no open dashboard, the message is dropped.
        if (activeInstance != null && !activeInstance.isFinishing()) {
            // Once onSaveInstanceState has run, showing a DialogFragment would commit a
            // transaction on saved state and throw. So the message waits in pendingMessage until
            // onResume.
            if (activeInstance.getSupportFragmentManager().isStateSaved()) {
                activeInstance.pendingMessage = new String[]{message, heading};
            } else {
                new MessageDialog(message, heading, false).show(activeInstance.getSupportFragmentManager(), "CALL_MSG_DIALOG");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so static callers find this instance while it is still starting.
        activeInstance = this;
        context = this;
        appContext = this;
        setContentView(R.layout.activity_dashboard);
        // The invite-listening service is started as a foreground service on every creation.
        ContextCompat.startForegroundService(this, new Intent(this, ChatInviteFirebaseService.class));
        // The launching intent gets the chat, call and link checks here; watchChatRequest runs for
        // it later, in setupData.
        openChatRequest(getIntent());
        openCallInvite(getIntent());
        openLink(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes through all three invite steps, including watchChatRequest, and then
        // the link check.
        takeInvite(intent);
        openLink(intent);
    }

    /**
     * Used by onNewIntent and astroNodeListener. Each step ignores data it does not match. Because
     * FCH and IVC/IAC prefixes are distinct, one intent opens at most one of the chat and call
     * screens, and any invite link is watched.
     */
    public void takeInvite(Intent intent) {
        openChatRequest(intent);
        openCallInvite(intent);
        watchChatRequest(intent);
    }

    /** A VIEW link that is no invite (a tapped notification's blog or article) opens as LoginActivity opens it. */
    public void openLink(Intent intent) {
        String link = intent.getDataString();
        // Excludes the http and https forms of the chatInvite page, compared ignoring case. Any
        // other VIEW link that has data goes to AstroUtils.openInBrowser.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && link != null && !link.contains("request_for_invite&&")
                && !link.equalsIgnoreCase("http://web.host.example/chatInvite") && !link.equalsIgnoreCase("https://web.host.example/chatInvite")) {
            AstroUtils.openInBrowser(this, intent.getData());
        }
    }

    /** An invite link "request_for_invite&&FCH..." (a chat) opens the accept/reject dialog for its channel. */
    public void openChatRequest(Intent intent) {
        String link = intent == null ? null : intent.getDataString();
        // The channel is everything after the first "&&". Example: "request_for_invite&&FCH12"
        // opens ChatAcceptRejectActivity with channelid "FCH12", while a link to "IVC7##..." fails
        // the FCH test.
        if (link != null && link.startsWith("request_for_invite&&") && link.split("&&")[1].startsWith("FCH")) {
            startActivity(new Intent(this, ChatAcceptRejectActivity.class).putExtra("channelid", link.split("&&")[1]));
        }
    }

    /** A call invite link (request_for_invite&&IVC|IAC<channel>##<token>##<userid>##<user name>) opens the incoming call screen. */
    public void openCallInvite(Intent intent) {
        String link = intent.getDataString();
        if (link == null || !link.contains("request_for_invite&&")) return;
        // Example: "request_for_invite&&IVC42##tok##77##Name" splits into IVC42, tok, 77 and Name;
        // any parts after the fourth are ignored.
        String[] parts = link.split("&&")[1].split("##");
        // With fewer than four parts, or a prefix other than IVC or IAC (a chat's FCH, say), the
        // call screen is not opened.
        if (parts.length < 4 || !(parts[0].startsWith("IVC") || parts[0].startsWith("IAC"))) return;
        Intent call = new Intent(this, AcceptRejcetCallActivity.class);
        // IVC selects the video consultation type and IAC the voice one.
        call.putExtra(AppConstants.agoraConsultationTypeKey, parts[0].startsWith("IVC") ? AppConstants.agoraConsultationTypeVideo : AppConstants.agoraConsultationTypeVoice);
        call.putExtra("channelid", parts[0]);
        // The token is URL-encoded before it is passed on in the extra.
        call.putExtra("token", URLEncoder.encode(parts[1]));
        call.putExtra("userid", parts[2]);
        call.putExtra(AppConstants.agoraCallUserNameKey, parts[3]);
        startActivity(call);
    }

    @Override
    public void setupViews() {
        // dismissUpdateDialog writes its preference through hostActivity.
        hostActivity = this;
        profileNameText = (TextView) findViewById(R.id.profileNameTV);
        logoutText = (TextView) findViewById(R.id.logoutTV);
        chatAvailabilityText = (TextView) findViewById(R.id.chatAvailabilityTV);
        callAvailabilityText = (TextView) findViewById(R.id.callAvailabilityTV);
        shareProfileText = (TextView) findViewById(R.id.shareProfileTV);
        boostProfileText = (TextView) findViewById(R.id.boostProfileTV);
        languageText = (TextView) findViewById(R.id.languageTV);
        termsText = (TextView) findViewById(R.id.termsTV);
        dashboardUpdateLayout = findViewById(R.id.dashboardUpdateLayout);
        updateText = (TextView) findViewById(R.id.updateText);
        updateClickText = (TextView) findViewById(R.id.updateClickText);
        customAdsPager = (ViewPager) findViewById(R.id.customAdsPager);
        bankDetailsText = (TextView) findViewById(R.id.bankDetailsTV);
        addPanText = (TextView) findViewById(R.id.addPanTV);
        updateProfileText = (TextView) findViewById(R.id.updateProfileTV);
        applyLeaveText = (TextView) findViewById(R.id.applyLeaveTV);
        myArticlesText = (TextView) findViewById(R.id.myArticlesTV);
        shortcutsText = (TextView) findViewById(R.id.shortcutsTV);
        notificationsText = (TextView) findViewById(R.id.notificationsTV);
        supportText = (TextView) findViewById(R.id.supportTV);
        helpText = (TextView) findViewById(R.id.helpTV);
        tutorialVideosText = (TextView) findViewById(R.id.tutorialVideosTV);
        goLiveText = (TextView) findViewById(R.id.goLiveTV);
    }

    @Override
    public void setupData() {
        profileNameText.setText(AstroUtils.getProfileName(this));
        showAvailability();
        // The whole terms label is one ClickableSpan. LinkMovementMethod is what lets the span
        // receive taps.
        SpannableString terms = new SpannableString(getString(R.string.terms_and_conditions));
        terms.setSpan(new TermsClickableSpan(this), 0, terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(terms);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Permissions are asked for only when TAndCStatus is true. Otherwise the terms dialog,
        // built with this dashboard, comes first.
        if (getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).getBoolean("TAndCStatus", false)) {
            checkStartupPermissions();
        } else {
            new TermsDialogFragment(this).show(getSupportFragmentManager(), "TERMS_DIALOG");
        }
        setupInAppUpdate();
        // Cached banners show at once. The POST then fetches current ones; CustomAdsCallback gets
        // the reply and ErrorLogListener gets any error.
        String cachedAds = AstroUtils.getPreferenceString(this, "CUSTOMADDS", "");
        if (!cachedAds.isEmpty()) showCustomAds(cachedAds);
        ImageLoaderManager.getInstance(this).requestQueue.add(new DashboardAdRequest(this, Request.Method.POST, customAdsUrl, new CustomAdsCallback(this), new ErrorLogListener(this)));
        // The sign-in is checked on every setup, and then the launching intent's request, if any,
        // is watched.
        verifyFirebaseAuth();
        watchChatRequest(getIntent());
    }

    @Override
    public void setupListeners() {
        // The activity is the click handler for every entry, and onClick tells the entries apart
        // by view id.
        logoutText.setOnClickListener(this);
        chatAvailabilityText.setOnClickListener(this);
        callAvailabilityText.setOnClickListener(this);
        shareProfileText.setOnClickListener(this);
        boostProfileText.setOnClickListener(this);
        languageText.setOnClickListener(this);
        updateClickText.setOnClickListener(this);
        bankDetailsText.setOnClickListener(this);
        addPanText.setOnClickListener(this);
        updateProfileText.setOnClickListener(this);
        applyLeaveText.setOnClickListener(this);
        myArticlesText.setOnClickListener(this);
        shortcutsText.setOnClickListener(this);
        notificationsText.setOnClickListener(this);
        // Both local receivers registered here are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationCountReceiver, new IntentFilter("UpdateNotificationCount"));
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyAuthReceiver, new IntentFilter("verifyFirebaseAuthIntent"));
        findViewById(R.id.setRatesTV).setOnClickListener(this);
        findViewById(R.id.callHistoryTV).setOnClickListener(this);
        findViewById(R.id.paymentReportTV).setOnClickListener(this);
        findViewById(R.id.earningsTV).setOnClickListener(this);
        findViewById(R.id.performanceTV).setOnClickListener(this);
        findViewById(R.id.loginHoursTV).setOnClickListener(this);
        supportText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        tutorialVideosText.setOnClickListener(this);
        goLiveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goLiveTV:
                // A plain Dialog asks for confirmation. GoLiveClickListener handles its OK button
                // and DismissDialogClickListener its cancel button, each holding the dialog.
                Dialog goLiveDialog = new Dialog(this);
                goLiveDialog.setContentView(R.layout.lay_alert_pop_up);
                ((TextView) goLiveDialog.findViewById(R.id.tvPopupHeading)).setText(R.string.go_live_confirm);
                goLiveDialog.findViewById(R.id.btnPopupGetRashi).setOnClickListener(new GoLiveClickListener(this, goLiveDialog));
                goLiveDialog.findViewById(R.id.btnCancel).setOnClickListener(new DismissDialogClickListener(this, goLiveDialog));
                goLiveDialog.show();
                break;
            case R.id.logoutTV:
                // LogoutDialog reads its text from the "MsgKey" and "btnTxtKey" arguments.
                Bundle args = new Bundle();
                args.putString("MsgKey", getString(R.string.logout_confirm));
                args.putString("btnTxtKey", getString(R.string.ok_btn));
                LogoutDialog dialog = new LogoutDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "LOGOUT_DIALOG");
                break;
            case R.id.chatAvailabilityTV:
                // Each availability entry passes its request code and the confirmation text that
                // askAvailability shows when going online.
                askAvailability(CHAT_AVAILABILITY, R.string.chat_online_confirm);
                break;
            case R.id.callAvailabilityTV:
                askAvailability(CALL_AVAILABILITY, R.string.call_online_confirm);
                break;
            case R.id.shareProfileTV:
                // Sharing runs directly in the click, without being posted.
                new ShareAstrologerRunnable(this).run();
                break;
            case R.id.boostProfileTV:
                showBoostProfileDialog();
                break;
            case R.id.languageTV:
                showLanguageDialog();
                break;
            case R.id.updateClickText:
                startInAppUpdate();
                break;
            case R.id.bankDetailsTV:
                startActivity(new Intent(this, BankAccountDetailsActivity.class));
                break;
            case R.id.addPanTV:
                startActivity(new Intent(this, AddPANDetailsActivity.class));
                break;
            case R.id.updateProfileTV:
                startActivity(new Intent(this, UpdateProfileActivity.class));
                break;
            case R.id.applyLeaveTV:
                startActivity(new Intent(this, ApplyLeaveActivity.class));
                break;
            case R.id.myArticlesTV:
                startActivity(new Intent(this, MyArticleActivity.class));
                break;
            case R.id.shortcutsTV:
                startActivity(new Intent(this, ShortcutsActivity.class));
                break;
            case R.id.notificationsTV:
                startActivity(new Intent(this, NotificationCenterActivity.class));
                break;
            case R.id.setRatesTV:
                startActivity(new Intent(this, SetCallRateActivity.class));
                break;
            case R.id.callHistoryTV:
                startActivity(new Intent(this, CallDetailsActivity.class));
                break;
            case R.id.paymentReportTV:
                startActivity(new Intent(this, PaymentReportActivity.class));
                break;
            case R.id.earningsTV:
                startActivity(new Intent(this, EstimatdEarningActivity.class));
                break;
            case R.id.performanceTV:
                startActivity(new Intent(this, ResponseTimeActivity.class));
                break;
            case R.id.loginHoursTV:
                startActivity(new Intent(this, ShowLoginHoursActivity.class));
                break;
            case R.id.supportTV:
                startActivity(new Intent(this, SupportActivity.class));
                break;
            case R.id.helpTV:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.tutorialVideosTV:
                startActivity(new Intent(this, TutorialVideoActivity.class));
                break;
        }
    }

    /** After the server ended the session: forgets the sign-in (keeping the seeded shortcuts flag) and opens the login screen. */
    public void logout() {
        // The device leaves the VA_LOGGEDIN push topic before its session data is removed.
        AstroUtils.unsubscribeFromTopic("VA_LOGGEDIN");
        SharedPreferences.Editor editor = getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).edit();
        // clear removes every key in the file, so shortcut_save is written back in the same edit.
        // commit writes synchronously, before LoginActivity starts.
        editor.clear();
        editor.putBoolean("shortcut_save", true);
        editor.commit();
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and every other screen in the task, so Back
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Once the terms are accepted: the overlay and audio permissions calls and chats need. */
    public void checkStartupPermissions() {
        // Posted to the main looper, so the check runs after the current step, such as setupData,
        // has finished.
        new Handler(getMainLooper()).post(new OverlayPermissionRunnable(this));
    }

    /**
     * Shows the overlay explanation when drawing over other apps is not allowed. It then asks, in
     * one request with code 21, for only those given permissions not yet granted; when all are
     * granted, nothing is asked.
     */
    public static void checkOverLayPermission(DashboardActivity activity, String[] permissions) {
        if (!Settings.canDrawOverlays(activity)) {
            // One manufacturer gets its own message and a tag for PermissionDialog; all others get
            // the generic message and an empty tag.
            boolean xiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
            new PermissionDialog(activity, activity.getString(xiaomi ? R.string.xiaomi_permission_msg : R.string.overlay_permission_msg), "", xiaomi ? "xiaomi" : "").show();
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (!missing.isEmpty()) ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 21);
    }

    /** Asks Play for an update; a flexible one shows the dialog and the banner (AppUpdateSuccessListener). */
    public void setupInAppUpdate() {
        try {
            // The manager is created once, and startInAppUpdate reuses it.
            if (appUpdateManager == null) appUpdateManager = AppUpdateManagerFactory.create(this);
            Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
            // The info is kept so startInAppUpdate can start the flow later, from the banner.
            task.addOnSuccessListener(info -> appUpdateInfo = info);
            task.addOnSuccessListener(new AppUpdateSuccessListener(this));
            // A failed task and an exception thrown while asking both go to the shared
            // UpdateFailureListener.
            task.addOnFailureListener(UpdateFailureListener.INSTANCE);
        } catch (Exception e) {
            UpdateFailureListener.INSTANCE.onFailure(e);
        }
    }

    /** Downloads the offered update, or installs it once downloaded. */
    public void startInAppUpdate() {
        try {
            // updateType 1 means the download has finished, so completeUpdate installs it.
            // Otherwise a flexible download starts with request code 23, but only once update info
            // has arrived.
            if (updateType == 1) {
                appUpdateManager.completeUpdate();
            } else if (appUpdateInfo != null) {
                // Registered before the flow starts, so the listener is in place while the
                // download runs.
                if (updateOptions != null) appUpdateManager.registerListener(updateOptions);
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, this, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE), 23);
            }
        } catch (Exception e) {
            UpdateFailureListener.INSTANCE.onFailure(e);
        }
    }

    public void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /** Declined: the dialog is not offered again; the banner stays. */
    public void dismissUpdateDialog(Dialog dialog) {
        // The flag is written through hostActivity, which setupViews sets.
        AstroUtils.putPreferenceBoolean(hostActivity, "update_dialog_shown", true);
        dialog.dismiss();
    }

    /** Shows the banners of the first slot the server marks to show (IsShowBanner "1"). */
    public void showCustomAds(String customAds) {
        try {
            // AdDataListType supplies the generic list type that Gson needs to build AdData items.
            ArrayList<AdData> ads = new Gson().fromJson(customAds, new AdDataListType(this).getType());
            // Example: a list of one entry with IsShowBanner "0" and one with "1" and two images
            // gives a two-page pager from the second entry. A "1" entry with no images is passed
            // over.
            for (AdData ad : ads) {
                if ("1".equals(ad.getIsShowBanner()) && ad.getImageObj() != null && !ad.getImageObj().isEmpty()) {
                    customAdsPager.setAdapter(new CustomAddPagerAdapter(getSupportFragmentManager(), ad.getImageObj(), "dashboard"));
                    customAdsPager.setVisibility(View.VISIBLE);
                    return;
                }
            }
        } catch (Exception e) {
            // Bad JSON, or a null list that fails in the loop, ends up here, and the pager is
            // hidden below.
            e.printStackTrace();
        }
        // Reached when no entry matches and after any error.
        customAdsPager.setVisibility(View.GONE);
    }

    /** The request listener needs a Firebase sign-in: checked with the current user's token, else fetched from the server. */
    public void verifyFirebaseAuth() {
        // With no current user there is no token to check, so a custom token is requested from the
        // server.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            fetchFirebaseAuthTokenFromServer();
        } else {
            // getIdToken(true) forces a refresh, so an expired or revoked session shows up as a
            // failure.
            user.getIdToken(true).addOnSuccessListener(new FirebaseTokenSuccessListener(this)).addOnFailureListener(new FirebaseTokenFailureListener(this));
        }
    }

    public void fetchFirebaseAuthTokenFromServer() {
        // Also the retry target when a FIREBASE_TOKEN request was queued for re-login.
        AstroUtils.sendAutoLogin(this, FIREBASE_TOKEN);
    }

    /** Signed in: starts the service that listens for requests on Astrologers/ASTRO_<id>, and listens there itself while the app is in front. */
    public void setupAstroFirebaseListener() {
        try {
            // If starting the service throws, the error is printed and the database listener below
            // is still attached.
            startService(new Intent(this, ChatInviteFirebaseService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The old listener is removed first, so repeated sign-ins leave only one listener on the
        // node.
        if (astroNodeReference != null) astroNodeReference.removeEventListener(astroNodeListener);
        astroNodeReference = FirebaseDatabase.getInstance().getReference("Astrologers/" + AstroUtils.getAstroId(this));
        astroNodeReference.addValueEventListener(astroNodeListener);
    }

    /** Opened for a request (data "request_for_invite&&<channel>"): takes it, so the next invite opens the dashboard again, and follows the user's side of the channel. */
    public void watchChatRequest(Intent intent) {
        // Without data the link is empty and nothing changes.
        String link = intent == null || intent.getData() == null ? "" : intent.getData().toString();
        if (!link.contains("request_for_invite&&")) return;
        // The taken id is everything after the first "&&", "##" parts included. Example:
        // "request_for_invite&&IVC7##tok##9##Name" stores "IVC7##tok##9##Name", but the watched
        // node is Channels/IVC7.
        takenChannelId = link.split("&&")[1];
        VartaAstrologerApplication.isDashboardOpened = false;
        // The previous channel's listener is removed before the reference is replaced; otherwise
        // it would go on reporting for the old request.
        if (chatChannelReference != null) chatChannelReference.removeEventListener(chatStatusListener);
        chatChannelReference = FirebaseDatabase.getInstance().getReference("Channels/" + link.split("&&")[1].split("##")[0]);
        // Each watched channel gets a new ChatStatusListener, built with this dashboard and the
        // value 2.
        chatStatusListener = new ChatStatusListener(this, 2);
        chatChannelReference.addValueEventListener(chatStatusListener);
    }

    public ChatStatusListener chatStatusListener;

    public void closeAcceptRejectDialog(String reason) {
        // The reason is written to the debug log before anything is closed.
        AstroUtils.appendDebugLog("DashboardActivity closeAcceptRejectDialog() " + reason);
        // Dismissed once and then cleared, so a second call skips it.
        if (chatRequestDialog != null) {
            chatRequestDialog.dismiss();
            chatRequestDialog = null;
        }
        // The call screen's countdown is cancelled first, so it cannot act after that screen is
        // finished.
        if (VartaAstrologerApplication.topActivity instanceof AcceptRejcetCallActivity && ((AcceptRejcetCallActivity) VartaAstrologerApplication.topActivity).countDownTimer != null) {
            ((AcceptRejcetCallActivity) VartaAstrologerApplication.topActivity).countDownTimer.cancel();
        }
        // The top screen is finished only when it is one of the two accept/reject screens; any
        // other screen stays open.
        if (VartaAstrologerApplication.topActivity instanceof ChatAcceptRejectActivity || VartaAstrologerApplication.topActivity instanceof AcceptRejcetCallActivity) {
            VartaAstrologerApplication.topActivity.finish();
        }
    }

    public void removeChannelIdFromAstroNodeFirebaseDB() {
        // setValue replaces the whole node with a single ChannelId of "NA", which
        // astroNodeListener ignores. Any other children under the node are removed.
        HashMap<String, Object> channel = new HashMap<>();
        channel.put("ChannelId", "NA");
        FirebaseDatabase.getInstance().getReference("Astrologers/" + AstroUtils.getAstroId(this)).setValue(channel);
    }

    public void showAvailability() {
        // Only 1 counts as available; a missing key reads as 0 and shows as unavailable.
        chatAvailabilityText.setText(getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).getInt("ChatAvailability", 0) == 1 ? R.string.chat_available : R.string.chat_unavailable);
        callAvailabilityText.setText(getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).getInt("CallAvailability", 0) == 1 ? R.string.call_available : R.string.call_unavailable);
    }

    /** Going online is confirmed first (AlertPopupDialog); going offline is not. */
    public void askAvailability(int type, int confirmText) {
        // When the astrologer is online, this tap takes them offline, and 0 is sent at once.
        if (getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).getInt(type == CHAT_AVAILABILITY ? "ChatAvailability" : "CallAvailability", 0) == 1) {
            sendAvailability(type, 0);
            return;
        }
        Bundle args = new Bundle();
        args.putString("MsgKey", getString(confirmText));
        // The request code is carried in the dialog's arguments as confirmationType.
        args.putInt("confirmationType", type);
        AlertPopupDialog dialog = new AlertPopupDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "AVAILABILITY_DIALOG");
    }

    public void updateChatAvailability(int availability) {
        sendAvailability(CHAT_AVAILABILITY, availability);
    }

    public void updateCallAvailability(int availability) {
        sendAvailability(CALL_AVAILABILITY, availability);
    }

    public void sendAvailability(int type, int availability) {
        // The value is stored before sending, so reLoginReceiver can resend it after a status-100
        // reply.
        pendingAvailabilities.put(type, availability);
        Map<String, String> params = accountParams();
        params.put("availability", String.valueOf(availability));
        showProgress();
        // The type is also the request code, so onResult knows which preference to update.
        AstroUtils.sendRequest(this, type == CHAT_AVAILABILITY ? AppConstants.chatAvailabilityUrl : AppConstants.internetVideoCallAvailabilityUrl, params, type);
    }

    public Map<String, String> accountParams() {
        // Each call builds a new map, so callers can add fields such as availability without
        // touching other requests.
        Map<String, String> params = new HashMap<>();
        params.put("key", AstroUtils.getAppSignature(this));
        params.put("device_id", AstroUtils.getDeviceId(this));
        params.put("ma", AstroUtils.getMaParam(this));
        params.put("pw", AstroUtils.getPassword(this));
        params.put("astrologerid", AstroUtils.getProfileId(this));
        // lang is the code for AppConstants.defaultIndex.
        params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
        return params;
    }

    /** Asks before boosting; the entry stays disabled until the dialog is answered. */
    public void showBoostProfileDialog() {
        // Disabled here. onResult re-enables it after a failed boost and onError after any network
        // failure, while a successful boost leaves it disabled.
        boostProfileText.setClickable(false);
        boostProfileText.setEnabled(false);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.boost_profile_dialog);
        // Not cancelable, so neither Back nor a tap outside can close it while the entry is still
        // disabled.
        dialog.setCancelable(false);
        // A missing boostpercent shows as an empty string in the message.
        String percent = getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).getString("boostpercent", "");
        ((TextView) dialog.findViewById(R.id.msg_txt)).setText(getString(R.string.boost_profile_confirm, percent));
        ((Button) dialog.findViewById(R.id.btnPopupGetRashi)).setOnClickListener(new DashboardActionListener(this, dialog));
        ((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(new EnableButtonListener(this, dialog));
        ((ImageView) dialog.findViewById(R.id.cross_btn)).setOnClickListener(new EnableButtonDismissListener(this, dialog));
        dialog.show();
    }

    public void requestBoostProfile() {
        // The progress indicator is dismissed in onResult or onError.
        showProgress();
        AstroUtils.sendRequest(this, boostProfileUrl, accountParams(), BOOST_PROFILE);
    }

    public void showLanguageDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.language_dialog);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.languageGroup);
        // names and indexes are paired by position, and each button's tag holds its index string.
        String[] names = getResources().getStringArray(R.array.language_names);
        String[] indexes = getResources().getStringArray(R.array.language_indexes);
        // Starts from the current default, so confirming without a change keeps it.
        selectedLanguage = String.valueOf(AppConstants.defaultIndex);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setText(names[i]);
            button.setTag(indexes[i]);
            group.addView(button);
            // The check comes after addView because RadioGroup gives a child with no id an id when
            // it is added. The button whose index equals the default is preselected.
            if (indexes[i].equals(selectedLanguage)) group.check(button.getId());
        }
        // Each change stores the index string of the newly checked button.
        group.setOnCheckedChangeListener((g, id) -> selectedLanguage = (String) g.findViewById(id).getTag());
        ((Button) dialog.findViewById(R.id.btnPopupGetRashi)).setOnClickListener(new LanguageConfirmClickListener(this, dialog));
        ((Button) dialog.findViewById(R.id.btnCancel)).setOnClickListener(new DismissDialogClickListener(this, dialog));
        dialog.show();
    }

    /** Asks for the camera and microphone a live session needs, then opens the live / schedule choice. */
    public void checkLiveAndRequestPermissions(boolean goLive) {
        // Collects only the permissions not yet granted and asks for them in one request, with
        // code 24.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (!missing.isEmpty()) ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 24);
        // The permission request does not hold back the next step: with goLive, the choice screen
        // opens at once, whatever the answer.
        if (goLive) startActivity(new Intent(this, LiveOrScheduleActivity.class));
    }

    /** Opens the dashboard again so its texts take the new language. */
    public void restartActivity() {
        // The intent is built before finish. Starting a fresh instance loads every text again, and
        // onDestroy leaves activeInstance pointing at the new one.
        Intent intent = new Intent(this, DashboardActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    public void onResult(String response, int requestCode) {
        // The progress indicator is dismissed for every reply, before parsing.
        dismissProgress();
        try {
            JSONObject result = new JSONObject(response);
            String status = result.optString("status");
            // Status 100 means the session needs a re-login. Only a 100 that arrives while the
            // queue is empty registers reLoginReceiver and starts Loginservice; later ones just
            // join the queue. Example: when chat availability and boost both get 100, one login
            // runs and the queue holds {1, 4}.
            if (status.equals("100")) {
                if (retryRequests.isEmpty()) {
                    LocalBroadcastManager.getInstance(this).registerReceiver(reLoginReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));
                    startService(new Intent(this, Loginservice.class));
                }
                // The set holds each code once, however many times it fails.
                retryRequests.add(requestCode);
            } else if (requestCode == FIREBASE_TOKEN && status.equals("1")) {
                // A FIREBASE_TOKEN reply with status 1 carries a custom token, and
                // setupAstroFirebaseListener runs only after signing in with it succeeds. Other
                // statuses for this code do nothing.
                FirebaseAuth.getInstance().signInWithCustomToken(result.getString("token")).addOnSuccessListener(r -> setupAstroFirebaseListener());
            } else if (requestCode == CHAT_AVAILABILITY || requestCode == CALL_AVAILABILITY) {
                if (status.equals("1")) {
                    // Stores the availability the server returns, not the one requested, and then
                    // refreshes both labels.
                    getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).edit().putInt(requestCode == CHAT_AVAILABILITY ? "ChatAvailability" : "CallAvailability", result.getInt("availability")).commit();
                    showAvailability();
                } else {
                    // A refused change shows the server's msg and leaves the stored availability
                    // as it was.
                    showSnackbar(chatAvailabilityText, result.optString("msg"));
                }
            } else if (requestCode == BOOST_PROFILE) {
                // Success relabels the entry and keeps it disabled, while failure makes it usable
                // again. The server's msg is shown either way.
                if (status.equals("1")) {
                    boostProfileText.setText(R.string.profile_boosted);
                } else {
                    boostProfileText.setClickable(true);
                    boostProfileText.setEnabled(true);
                }
                new MessageDialog(result.optString("msg"), getString(R.string.boost_profile), false).show(getSupportFragmentManager(), "BOOST_MSG_DIALOG");
            }
        } catch (Exception e) {
            // Replies that cannot be parsed are printed and ignored; the progress indicator is
            // already dismissed.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Any network failure dismisses the progress indicator and re-enables the boost entry,
        // whichever request failed. The null check covers views that have not been found yet.
        dismissProgress();
        if (boostProfileText != null) {
            boostProfileText.setClickable(true);
            boostProfileText.setEnabled(true);
        }
    }

    /** The unread count on the notifications entry; opening the notification centre resets it. */
    public void showNotificationCount() {
        // Reads the count from the default preferences under COUNT_KEY, 0 if missing, and formats
        // it into the label.
        notificationsText.setText(getString(R.string.dashboard_notifications, AstroUtils.getPreferenceInt(this, NotificationConstants.COUNT_KEY, 0)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is reread on every resume, since it may have changed while the screen was
        // away.
        showNotificationCount();
        if (pendingMessage != null) {
            // Cleared before showing, so the message is shown only once; if the state were saved
            // again, showCallMessageDialog would queue it anew.
            String[] message = pendingMessage;
            pendingMessage = null;
            showCallMessageDialog(message[0], message[1]);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the two receivers registered in setupListeners and the re-login receiver, which
        // may still be waiting for a broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationCountReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyAuthReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reLoginReceiver);
        // Both database listeners are detached, so they stop calling into a finished screen.
        if (astroNodeReference != null) astroNodeReference.removeEventListener(astroNodeListener);
        if (chatChannelReference != null) chatChannelReference.removeEventListener(chatStatusListener);
        // Cleared only while it still points here: restartActivity starts a new dashboard whose
        // onCreate may set activeInstance before this one is destroyed.
        if (activeInstance == this) {
            activeInstance = null;
        }
        // The flag is cleared here, as it is when a request is watched.
        VartaAstrologerApplication.isDashboardOpened = false;
        super.onDestroy();
    }
}
