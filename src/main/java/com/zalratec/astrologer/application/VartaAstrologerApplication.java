/*
 * Holds process-wide static state and sets it up when the process starts. onCreate records the
 * instance first, registers it as a process lifecycle observer, then on a one-shot worker thread
 * loads the language index, installs a cookie manager and wraps the default crash handler. ON_STOP
 * and ON_START flip the static wasInBackground flag, which the chat invite service reads, and
 * start or stop the chat session and login service. loadPreferences fills the static Agora config
 * objects.
 */
package com.zalratec.astrologer.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zalratec.astrologer.util.Loginservice;

import app.chat.ChatSession;
import app.live.config.EngineConfig;
import app.live.config.VideoConfig;
import app.live.stats.StatsConfig;
import app.constants.AppConstants;
import app.util.AstroUtils;
import app.util.PersistentCookieStore;

import io.agora.rtc.RtcEngine;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VartaAstrologerApplication extends Application implements LifecycleObserver {
    /**
     * Set by ChatInviteFirebaseService.openDashboard; while it is true no further invite opens the
     * dashboard.
     */
    public static boolean isDashboardOpened;
    /**
     * True between ON_START and ON_STOP and false otherwise, including before the first ON_START;
     * the invite service acts only while it is false.
     */
    public static boolean wasInBackground;
    public static String defaultValue = "";
    public static String agoraAppId;
    public static String agoraToken;
    public static Activity topActivity;
    public static boolean debugFlag = false;
    public static boolean featureEnabled = true;
    public static VartaAstrologerApplication instance;
    public static VideoConfig videoSettings = new VideoConfig();
    public static EngineConfig engineConfig = new EngineConfig();
    public static StatsConfig statsConfig = new StatsConfig();
    public static RtcEngine rtcEngine;
    public static String activeChannel, userId;
    public static String debugLog = "", liveChannelId = "";
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public int languageIndex = 0;
    public Activity lastActivity = null;
    /**
     * Swallows one crash, matched by both its message and a top stack frame in the tag manager
     * package, and passes every other throwable, a null one included, to the handler captured in
     * onCreate.
     */
    public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable ex) {
            try {
                String cls = null;
                if (ex != null && ex.getStackTrace().length > 0) {
                    cls = ex.getStackTrace()[0].toString();
                }

                if (cls != null && ex.getMessage() != null && ex.getMessage().contains("Results have already been set")
                        && cls.contains("com.google.android.gms.tagmanager")) {
                    // known tag manager crash is ignored
                } else {
                    defaultExceptionHandler.uncaughtException(t, ex);
                }

            } catch (Exception e) {
            }
        }
    };


    public static VartaAstrologerApplication getInstance() {
        return instance;
    }

    /**
     * Needs instance set by onCreate. Absent keys fall back to profile index 2, stats off and
     * mirror indexes 0; on an exception it logs and leaves the fields not yet read unchanged.
     */
    public static void loadPreferences() {
        try {
            SharedPreferences pref = instance.getSharedPreferences("io.agora.openlive", MODE_PRIVATE);
            videoSettings.videoDimenIndex = pref.getInt("pref_profile_index", 2);
            statsConfig.enabled = pref.getBoolean("pref_enable_stats", false);
            videoSettings.mirrorLocalIndex = pref.getInt("pref_mirror_local", 0);
            videoSettings.mirrorRemoteIndex = pref.getInt("pref_mirror_remote", 0);
            videoSettings.mirrorEncodeIndex = pref.getInt("pref_mirror_encode", 0);
        } catch (Exception e) {
            AstroUtils.appendLiveStreamingLog(instance, "VartaAstrologerApplication initConfig() Exception= " + e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        wasInBackground = false;
        AstroUtils.appendDebugLog("onMoveToBackground() wasInBackground=" + wasInBackground);

        if (!TextUtils.isEmpty(userId)) {
            ChatSession.getInstance(VartaAstrologerApplication.instance).startChatSession();
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        wasInBackground = true;
        AstroUtils.appendDebugLog("onMoveToForeground() wasInBackground=" + wasInBackground);

        try {
            if (!TextUtils.isEmpty(userId)) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The tag and the session's notificationId together select the one notification to
                // cancel.
                mNotificationManager.cancel("remaining_30sec_notification", ChatSession.getInstance(VartaAstrologerApplication.instance).notificationId);
                ChatSession.getInstance(VartaAstrologerApplication.instance).stopListening();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs whether or not a user id is set, outside the try above.
        AstroUtils.clearChatNotification(VartaAstrologerApplication.instance);


        startLoginServiceIfLoggedIn();

    }


    /* start Loginservice only if user is logged in */
    public final void startLoginServiceIfLoggedIn() {
        try {
            if (AstroUtils.isLoggedIn(this)) {
                Intent loginserviceIntent = new Intent(VartaAstrologerApplication.instance, Loginservice.class);
                startService(loginserviceIntent);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the lifecycle callbacks, loadPreferences and the invite service
        // all reach the application through this static field.
        instance = this;
        try {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (Exception e) {

        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = getSharedPreferences("KundliLanguagePref2", MODE_PRIVATE);
                    languageIndex = prefs.getInt("LT", 0);
                    // On failure languageIndex falls back to 0, while AppConstants.defaultIndex
                    // keeps whatever value it already held.
                    AppConstants.defaultIndex = languageIndex;
                } catch (Exception ex) {
                    languageIndex = 0;

                }

                try {
                    // ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the server
                    // that sent them.
                    CookieManager manager = new CookieManager(
                            new PersistentCookieStore(VartaAstrologerApplication.this), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
                    CookieHandler.setDefault(manager);
                } catch (Exception ex) {

                }

                try {
                    // The old handler is captured before the swap so crashHandler can delegate to
                    // it; because this runs on the worker, a crash before it runs reaches the old
                    // handler directly.
                    defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                } catch (Exception ex) {
                }
            }
        });
        // Lets the one queued task finish, then ends the thread; the executor takes no new tasks.
        executor.shutdown();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the static Agora engine.
        RtcEngine.destroy();
    }


}
