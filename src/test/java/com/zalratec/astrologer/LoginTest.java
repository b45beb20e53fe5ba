package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.IntentService;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.dialog2.LogoutDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void serverAndDevice() throws Exception {
        host();
    }

    /**
     * What each test and the start begin from: the backend stand-in (state reset), a device id, the app
     * installed and its process started as Android does it (the package's signing certificate, and
     * the providers that the manifest declares created before any screen opens), and no snackbar
     * left current by an earlier test.
     */
    static void host() throws Exception {
        backend.BackendServer.start();
        com.google.firebase.database.FirebaseDatabase.resetForTest();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a")};
        createProviders();
        // a phone at rest: locked, its external storage mounted
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        screens.clear();
        forResult.clear();
        services.clear();
        ran.clear();
        pictureInPicture = null;
        clearSnackbars();
    }

    /**
     * Robolectric runs all tests in one JVM, where the process lifecycle's singleton would keep the
     * last test's screens and observers: each test starts it afresh, as a new process would.
     */
    public static class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            LifecycleOwner process = ProcessLifecycleOwner.get();
            ReflectionHelpers.setField(process, "mStartedCounter", 0);
            ReflectionHelpers.setField(process, "mResumedCounter", 0);
            ReflectionHelpers.setField(process, "mPauseSent", true);
            ReflectionHelpers.setField(process, "mStopSent", true);
            ReflectionHelpers.setField(process, "mRegistry", new LifecycleRegistry(process));
            app.constants.AppConstants.defaultIndex = 0;
            // nor would the last test's screens still get the app's local broadcasts
            ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
            // nor would it keep the app's Volley queue, whose disk cache lies in the last test's data
            if (app.network.ImageLoaderManager.instance != null) app.network.ImageLoaderManager.instance.requestQueue.stop();
            app.network.ImageLoaderManager.instance = null;
            // nor the last test's calls, live room and engine
            com.zalratec.astrologer.application.VartaAstrologerApplication.activeChannel = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.userId = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.topActivity = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.wasInBackground = false;
            com.zalratec.astrologer.application.VartaAstrologerApplication.isDashboardOpened = false;
            com.zalratec.astrologer.activity.DashboardActivity.takenChannelId = "";
            com.zalratec.astrologer.application.VartaAstrologerApplication.rtcEngine = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.liveChannelId = "";
            com.zalratec.astrologer.application.VartaAstrologerApplication.agoraToken = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.videoSettings.channelName = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.videoSettings.token = null;
            com.zalratec.astrologer.application.VartaAstrologerApplication.engineConfig.activities.clear();
            com.zalratec.astrologer.livestreaming.activities.RtcBaseActivity.channelId = null;
            com.zalratec.astrologer.livestreaming.activities.LiveActivity.callId = null;
            com.zalratec.astrologer.livestreaming.service.PhoneStateReceiver.lastCallState = android.telephony.TelephonyManager.CALL_STATE_IDLE;
            com.zalratec.astrologer.livestreaming.service.PhoneStateReceiver.inPvtCall = false;
            com.zalratec.astrologer.agoracall.activities.VoiceCallActivity.isRemoteUserJoined = false;
            com.zalratec.astrologer.agoracall.activities.VideoCallActivity.isRemoteUserJoined = false;
            io.agora.rtc.RtcEngine.destroy();
            app.util.AstroUtils.appSignature = "";
            // nor the last test's chat and its disconnect timer
            if (app.chat.ChatSession.instance != null) app.chat.ChatSession.instance.stopListening();
            app.chat.ChatSession.instance = null;
            // nor the FileProvider's roots, which lie in the last test's data folder, nor a request's ring
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
            app.util.AstroUtils.stopNotificationSound();
        }
    }

    static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * The app's process ends and starts again within a test: the task closes, its services end unstopped (Android
     * takes their foreground notifications from the tray), the listeners it registered with Firebase end,
     * {@link NewProcess} runs and the Application starts again; {@code afresh}, the host and its servers start
     * afresh too ({@link #host}), as between tests.
     */
    static void newProcess(boolean afresh) throws Exception {
        toBackground(true);
        com.google.firebase.database.FirebaseDatabase.endProcess();
        new NewProcess().onSetupApplicationState();
        // the new process's Application: none of the old one's activity callbacks or services, its providers created and its onCreate run
        ReflectionHelpers.<List<?>>getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks").clear();
        // the old services end with their process, unstopped, and Android removes their foreground notifications
        for (ServiceController<? extends Service> service : services.values()) {
            org.robolectric.shadows.ShadowService shadow = shadowOf(service.get());
            if (shadow.getLastForegroundNotification() != null && !shadow.isForegroundStopped()) ChatTest.notifications().cancel(shadow.getLastForegroundNotificationId());
        }
        services.clear();
        pictureInPicture = null;
        if (afresh) host(); else createProviders();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The screens this test opened with {@link #open}, oldest first, as the host's task holds them. */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Opens a screen as the host does (created, started and resumed) over the one in front, which pauses, and
     * keeps it in the task. The screens below stop (not one in the picture-in-picture window), unless the new one
     * floats or is translucent: Android keeps the screen under it visible, paused. A screen that finishes in its
     * onCreate is destroyed at once, never started, and the task's screen in front resumes ({@link #toFront}), also
     * when the app was in the background.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> front = front();
        if (front != null && isResumed(front)) {
            front.pause();
            // Android refuses picture-in-picture to a screen that asks for it as another screen opens over it
            ReflectionHelpers.setField(shadowOf(front.get()), "isInPictureInPictureMode", false);
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
        if (screen.get().isFinishing()) {
            // Android destroys a screen that finishes in onCreate at once, unstarted, and the task it was started in comes to the front
            screen.destroy();
            if (front != null) toFront();
            return screen;
        }
        screen.start().postCreate(null).resume().visible().topActivityResumed(true);
        if (!seeThrough(screen.get())) screens.stream().filter(open -> open != pictureInPicture && isStarted(open)).forEach(ActivityController::stop);
        screens.add(screen);
        return screen;
    }

    /** The task's screen in front: the newest one that is not in the picture-in-picture window (Android gives that one a task of its own), or null. */
    static ActivityController<? extends Activity> front() {
        for (int i = screens.size() - 1; i >= 0; i--) if (screens.get(i) != pictureInPicture) return screens.get(i);
        return null;
    }

    /** Closes a screen as Android does when its task is cleared: it finishes, pauses, stops and is destroyed. */
    static void close(ActivityController<? extends Activity> screen) {
        screens.remove(screen);
        screen.get().finish();
        if (isResumed(screen)) screen.pause();
        (isStarted(screen) ? screen.stop() : screen).destroy();
    }

    /**
     * Android's finishAffinity, which Robolectric takes for finish: the host also closes the screens below it in
     * its task ({@link #closeFinished}). robolectric.properties names this shadow.
     */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        static final java.util.Set<Activity> finishedAffinity = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

        @Implementation
        @Override
        protected void finishAffinity() {
            finishedAffinity.add(realActivity);
            super.finishAffinity();
        }
    }

    static boolean isStarted(ActivityController<? extends Activity> screen) {
        return !ReflectionHelpers.<Boolean>getField(screen.get(), "mStopped");
    }

    static boolean isResumed(ActivityController<? extends Activity> screen) {
        return ReflectionHelpers.<Boolean>getField(screen.get(), "mResumed");
    }

    /** Whether the screen's theme (the manifest's) floats or is translucent, so that the screen below shows through. */
    static boolean seeThrough(Activity screen) {
        android.content.res.TypedArray theme = screen.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean seeThrough = theme.getBoolean(0, false) || theme.getBoolean(1, false);
        theme.recycle();
        return seeThrough;
    }

    /** Brings the screen to the front: a stopped one starts again, then it resumes. */
    static void resume(ActivityController<? extends Activity> screen) {
        if (!isResumed(screen)) (isStarted(screen) ? screen : screen.restart()).resume();
    }

    /**
     * Closes the finishing screens; a screen of the task that called finishAffinity closes the task's screens
     * below it too (the app's screens share one affinity). When the task's screen in front closes while the app is
     * in front, the one below them resumes again (starting again if it was stopped).
     */
    static void closeFinished() {
        if (screens.isEmpty()) return;
        ActivityController<? extends Activity> front = front();
        boolean inFront = front != null && isStarted(front);
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i) != pictureInPicture && TaskShadow.finishedAffinity.remove(screens.get(i).get())) {
                for (int j = 0; j < i; j++) if (screens.get(j) != pictureInPicture) screens.get(j).get().finish();
            }
        }
        List<ActivityController<? extends Activity>> closing = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing()) closing.add(isResumed(screen) ? screen.pause() : screen);
        }
        if (closing.contains(pictureInPicture)) pictureInPicture = null;
        screens.removeAll(closing);
        for (ActivityController<? extends Activity> screen : closing) {
            java.util.Map.Entry<ActivityController<? extends Activity>, Intent> request = forResult.remove(screen.get());
            if (request != null && screens.contains(request.getKey())) {
                shadowOf(request.getKey().get()).receiveResult(request.getValue(), shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
            }
        }
        if (inFront && closing.contains(front) && front() != null) resume(front());
        for (ActivityController<? extends Activity> screen : closing) (isStarted(screen) ? screen.stop() : screen).destroy();
    }

    /**
     * Sends the app to the background: Home gives the screen in front its leaving step (which may take it into
     * picture-in-picture, {@link #enteredPictureInPicture}), stops the screens and keeps the whole task for
     * {@link #toFront}, closing the app ({@code close}) destroys every screen; a finished screen is
     * destroyed either way. 700 ms later the process lifecycle's ON_STOP follows.
     */
    static void toBackground(boolean close) {
        if (!close && front() != null && isResumed(front())) enteredPictureInPicture(front().userLeaving());
        for (ActivityController<? extends Activity> screen : screens) {
            if (isResumed(screen)) screen.pause();
            if (isStarted(screen) && (close || screen != pictureInPicture)) screen.stop();
            if (close || screen.get().isFinishing()) screen.destroy();
        }
        screens.removeIf(screen -> close || screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screens opened for a result, with the screen that asked and its start: the result goes back when they close. */
    static final java.util.Map<Activity, java.util.Map.Entry<ActivityController<? extends Activity>, Intent>> forResult = new java.util.HashMap<>();

    /** The services the app started and the host keeps running, by class name, until they stop. */
    static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    /** Every start that {@link #runStarted} ran for the app, services and screens, in order. */
    static final List<Intent> ran = new ArrayList<>();

    /**
     * Runs what the app asked the host to start, as Android does, until it asks nothing more (or 200 starts,
     * so that a loop ends): a started service is created the first time and then gets each start's command
     * (an IntentService handles the intent and ends), a stopped one is destroyed; a started screen of the
     * app opens, or, when singleTask or singleTop and already in the task, gets the intent and comes to the
     * front; a finishing screen closes. Returns the number of starts run.
     */
    static int runStarted() throws Exception {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        int count = 0;
        while (count < 200) {
            shadowOf(Looper.getMainLooper()).idle();
            closeFinished();
            // a screen in front that entered picture-in-picture leaves its task, whose next screen resumes behind the window
            if (front() != null && enteredPictureInPicture(front()) && front() != null) resume(front());
            Intent stopped = host.getNextStoppedService();
            if (stopped != null) {
                ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
                if (service != null) service.destroy();
                continue;
            }
            Intent start = host.getNextStartedService();
            if (start != null) {
                ran.add(start);
                count++;
                String name = start.getComponent().getClassName();
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(type)) {
                    ServiceController<? extends Service> service = Robolectric.buildService(type, start).create();
                    java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service.get(), start);
                    service.destroy();
                } else {
                    services.computeIfAbsent(name, n -> Robolectric.buildService(type, start).create()).withIntent(start).startCommand(0, count);
                }
                continue;
            }
            Intent screen = host.getNextStartedActivity();
            if (screen == null) return count;
            ran.add(screen);
            count++;
            if (screen.getComponent() == null || !screen.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) continue;
            int mode = pm.getActivityInfo(screen.getComponent(), 0).launchMode;
            ActivityController<? extends Activity> running = null;
            for (ActivityController<? extends Activity> open : screens) {
                if (open.get().getClass().getName().equals(screen.getComponent().getClassName())) running = open;
            }
            int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            if ((screen.getFlags() & clearTask) == clearTask) {
                // the task's screens close first
                for (ActivityController<? extends Activity> open : new ArrayList<>(screens)) if (open != pictureInPicture) close(open);
                running = null;
            }
            if (running != null && mode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // the screens above it close; one in the picture-in-picture window comes back with its own task
                if (running == pictureInPicture) expandPictureInPicture(); else while (front() != running) close(front());
            }
            if (running != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && running == front())) {
                running.newIntent(screen);
                resume(running);
            } else {
                ActivityController<? extends Activity> caller = front();
                boolean request = caller != null && shadowOf(caller.get()).peekNextStartedActivityForResult() != null
                        && shadowOf(caller.get()).peekNextStartedActivityForResult().intent == screen;
                if (request) shadowOf(caller.get()).getNextStartedActivityForResult();
                Activity opened = open(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).get();
                if (request) forResult.put(opened, java.util.Map.entry(caller, screen));
            }
        }
        return count;
    }

    /**
     * Runs what the app started, as the host does; returns the screen of {@code type} in front (a run
     * while the test waited may have opened it), or else the newest one that this run opened.
     */
    static <T extends Activity> ActivityController<T> started(Class<T> type) throws Exception {
        List<Object> before = new ArrayList<>(screens);
        runStarted();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if ((i == screens.size() - 1 || !before.contains(screens.get(i))) && screens.get(i).get().getClass() == type) return (ActivityController<T>) screens.get(i);
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    /** Signs in, the dashboard opens, and the astrologer closes the app: no screen is left, the app is in the background. */
    static void signInAndClose() throws Exception {
        DashboardTest.open(false);
        toBackground(true);
        runStarted();
    }

    /**
     * Returns to the app: the task's screen in front starts again (with the screens that show through it, which
     * stay paused) and resumes, and with it the process lifecycle (ON_START).
     */
    static void toFront() {
        List<ActivityController<? extends Activity>> task = new ArrayList<>(screens);
        task.remove(pictureInPicture);
        for (int i = task.size() - 1; i > 0 && seeThrough(task.get(i).get()) && !isStarted(task.get(i - 1)); i--) task.get(i - 1).restart();
        resume(task.get(task.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown in the picture-in-picture window, or null (Android shows one at a time). */
    static ActivityController<? extends Activity> pictureInPicture;

    /**
     * When the screen in front has entered picture-in-picture (asked for while in front, or on its leaving step),
     * Android tells it so and pauses it: it shows in the window, apart from the task, until the user expands
     * ({@link #expandPictureInPicture}) or closes ({@link #closePictureInPicture}) the window.
     */
    static boolean enteredPictureInPicture(ActivityController<? extends Activity> screen) {
        if (!isResumed(screen) || !screen.get().isInPictureInPictureMode()) return false;
        pictureInPicture = screen;
        pictureInPictureChanged(true);
        screen.pause();
        return true;
    }

    /**
     * The user expands the picture-in-picture window: its task comes in front of the app's, whose screens stop, and
     * Android tells the screen it left picture-in-picture and resumes it.
     */
    static void expandPictureInPicture() {
        ActivityController<? extends Activity> screen = pictureInPicture;
        for (ActivityController<? extends Activity> open : screens) {
            if (open != screen && isResumed(open)) open.pause();
            if (open != screen && isStarted(open)) open.stop();
        }
        screens.remove(screen);
        screens.add(screen);
        pictureInPictureChanged(false);
        resume(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user closes the picture-in-picture window: Android stops the screen, tells it it left picture-in-picture, and destroys it. */
    static void closePictureInPicture() {
        ActivityController<? extends Activity> screen = pictureInPicture;
        screen.stop();
        pictureInPictureChanged(false);
        screen.destroy();
        screens.remove(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pictureInPictureChanged(boolean in) {
        Activity screen = pictureInPicture.get();
        ReflectionHelpers.setField(shadowOf(screen), "isInPictureInPictureMode", in);
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchPictureInPictureModeChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, in), ReflectionHelpers.ClassParameter.from(android.content.res.Configuration.class, screen.getResources().getConfiguration()));
        if (!in) pictureInPicture = null;
    }

    /**
     * Types the e-mail and password, taps Sign in and waits for the server's answer. The login screen's
     * snackbars are then forgotten (as when Android closes the screen), so that the next screen's show at once.
     */
    static LoginActivity signIn(String email, String password) throws Exception {
        return signIn(open(LoginActivity.class, null).get(), email, password);
    }

    /** Signs in on this sign-in form, as {@link #signIn(String, String)}. */
    static LoginActivity signIn(LoginActivity activity, String email, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.edtMailId)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && activity.progressDialog != null && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        clearSnackbars();
        return activity;
    }

    /** The newest snackbar's text on the screen, or null; the snackbars so far are then forgotten, so the next one shows at once. */
    static String snackbarText(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        clearSnackbars();
        return found.isEmpty() ? null : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    static void collect(android.view.View view, java.util.List<android.view.View> found) {
        if (view.getId() == R.id.snackbar_text) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Forgets the current and queued snackbars. The manager holds a queued one only weakly: one that waits
     * for an earlier one to slide out is lost if the garbage collector runs meanwhile.
     */
    static void clearSnackbars() {
        try {
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void seededAccountSignsInAndOpensTheDashboard() throws Exception {
        LoginActivity activity = signIn("meera.joshi@mail.example", "Tara#2024");
        started(DashboardActivity.class);
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("VartaAstrologerPref", 0);
        assertTrue(prefs.getBoolean("IsLogin", false));
        assertEquals("5101", prefs.getString("ProfileId", ""));
        assertEquals("Meera Joshi", prefs.getString("ProfileName", ""));
        assertEquals("meera.joshi@mail.example", prefs.getString("emailid", ""));
    }

    /**
     * Lets Volley's answers and the services the app started run, as the host would, until {@code done}. The
     * snackbars shown so far are forgotten after each turn (they stay on screen), so that a later one shows at once.
     */
    static void runUntil(java.util.function.BooleanSupplier done) throws Exception {
        runStarted();
        clearSnackbars();
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            runStarted();
            clearSnackbars();
        }
    }

    /** Runs {@code read} on the backend stand-in's state (served from the system class loader) while it handles no request. */
    static <T> T backendState(java.util.concurrent.Callable<T> read) {
        try {
            synchronized (ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer")) {
                return read.call();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in, opens the dashboard and confirms "Log out"; returns the dashboard. */
    static DashboardActivity logOutFromDashboard(boolean sessionExpired) throws Exception {
        DashboardActivity dashboard = DashboardTest.open(false);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (sessionExpired) backend.BackendServer.start();
        logOut(dashboard);
        return dashboard;
    }

    /** Confirms "Log out" on the dashboard, which then closes. */
    static void logOut(DashboardActivity dashboard) throws Exception {
        dashboard.findViewById(R.id.logoutTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LogoutDialog dialog = (LogoutDialog) dashboard.getSupportFragmentManager().findFragmentByTag("LOGOUT_DIALOG");
        dialog.getDialog().findViewById(R.id.btnPopupGetRashi).performClick();
        runUntil(dashboard::isFinishing);
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
        DashboardActivity dashboard = logOutFromDashboard(false);
        assertTrue(screens.get(screens.size() - 1).get() instanceof LoginActivity);
        SharedPreferences prefs = dashboard.getSharedPreferences("VartaAstrologerPref", 0);
        assertFalse(prefs.getBoolean("IsLogin", false));
        assertTrue(prefs.getBoolean("shortcut_save", false));
    }

    @Test
    public void expiredSessionIsRenewedSilentlyBeforeLogOut() throws Exception {
        // status 100: LogoutDialog starts Loginservice (the silent re-login), whose success broadcast retries the log-out.
        DashboardActivity dashboard = logOutFromDashboard(true);
        assertTrue(dashboard.isFinishing());
        assertFalse(dashboard.getSharedPreferences("VartaAstrologerPref", 0).getBoolean("IsLogin", false));
    }

    @Test
    public void returningToTheAppRenewsAnExpiredSession() throws Exception {
        DashboardTest.open(false);
        toBackground(false);
        // meanwhile the server ends the session
        backend.BackendServer.start();
        java.util.Set<?> sessions = (java.util.Set<?>) ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getField("sessions").get(null);
        toFront();
        runUntil(() -> backendState(() -> sessions.contains("meera.joshi@mail.example")));
        assertTrue(backendState(() -> sessions.contains("meera.joshi@mail.example")));
    }

    @Test
    public void reLoginThatTheServerRefusesLogsOutLocally() throws Exception {
        DashboardTest.open(false);
        toBackground(false);
        // meanwhile the password is changed on the server
        backendState(() -> {
            Object account = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getMethod("account", String.class).invoke(null, "meera.joshi@mail.example");
            return account.getClass().getMethod("put", String.class, Object.class).invoke(account, "password", "Changed#2025");
        });
        toFront();
        runStarted();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VartaAstrologerPref", 0);
        runUntil(() -> !prefs.getBoolean("IsLogin", false));
        runStarted();
        assertFalse(prefs.getBoolean("IsLogin", false));
        assertTrue(screens.get(screens.size() - 1).get() instanceof LoginActivity);
        // the form cleared the task: Back on it leaves the app
        screens.get(screens.size() - 1).get().onBackPressed();
        runStarted();
        assertTrue(screens.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswerAndStays() throws Exception {
        LoginActivity activity = signIn("meera.joshi@mail.example", "wrong");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        String shown = snackbarText(activity);
        assertTrue(shown, shown.startsWith(activity.getString(R.string.sign_up_validation_authentication_failed) + " ("));
        assertFalse(activity.getSharedPreferences("VartaAstrologerPref", 0).getBoolean("IsLogin", false));
    }

    @Test
    public void emptyFieldsAreStoppedBeforeAnyRequest() throws Exception {
        LoginActivity activity = signIn("", "Tara#2024");
        assertEquals(activity.getString(R.string.email_one_v), snackbarText(activity));
        assertNull(activity.progressDialog);
        activity = signIn("meera.joshi@mail.example", " ");
        assertEquals(activity.getString(R.string.enter_password), snackbarText(activity));
        assertNull(activity.progressDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
