/*
 * Base screen for the live streaming activities. It sets up a transparent status bar, font,
 * locale, display metrics and status bar height in onCreate. It fires a one-time onLayoutReady
 * hook after the first layout, and it supplies empty defaults for every RTC event callback. The
 * RTC engine, stats and video settings come from static fields on the application class, so every
 * subclass shares one engine and one configuration.
 */
package app.live.chat;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.live.rtc.LiveEventListener;
import app.live.config.VideoConfig;
import app.live.stats.StatsConfig;
import app.util.AstroUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public abstract class BaseLiveActivity extends AppCompatActivity implements LiveEventListener {

    /**
     * Filled with the default display's size and density in onCreate, so it is only valid once
     * onCreate has run.
     */
    public DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Pixel height of the system status bar, or 0 when the platform exposes no such dimension;
     * subclasses can use it to pad content drawn behind the transparent bar.
     */
    public int statusBarHeight;
    /**
     * Left for subclasses to create and show; dismissProgress only closes it.
     */
    public ProgressDialog progressDialog;

    /**
     * Shows a long snackbar with a dark purple background and 16sp white text; any failure, such
     * as the text view lookup returning null, is logged instead of thrown.
     */
    public void showSnackbar(View view, String msg) {
        try {
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_purple));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16f);
            snackbar.show();
        } catch (Exception e) {
            Log.e("Exceptionsnackbar", " : " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transparent status bar with the layout drawn behind it
        Window window = getWindow();
        // Lollipop and later can colour the status bar directly, so the translucent flag is
        // replaced by a transparent colour; older versions fall back to the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Uses the language index held by the application object, so every live screen follows the
        // same locale and the "Regular" font.
        AstroUtils.applyFontAndLocale(this, getVartaApp().languageIndex,
                "Regular");

        View view = findViewById(android.R.id.content);
        // The listener unregisters itself on the first global layout and then calls onLayoutReady,
        // so view sizes are known when subclasses handle that hook.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this, view));

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing, so the fallback branch stores 0;
        // for example, an id of 0 gives a height of 0, while a valid id gives that resource's
        // pixel size.
        statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : statusBarId;
    }

    /**
     * All the LiveEventListener callbacks below are empty defaults, so a subclass overrides only
     * the events it needs.
     */
    @Override
    public void onUserOfflineEvent(int uid, int reason) {
    }

    @Override
    public void onUserJoinedEvent(int uid, int elapsed) {
    }

    @Override
    public void onJoinChannelSuccessEvent(String channel, int uid, int elapsed) {
    }

    @Override
    public void onRemoteStateChange(int state) {
    }

    @Override
    public void onRtcStatsReport(IRtcEngineEventHandler.RtcStats stats) {
    }

    @Override
    public void onAudioVolumeReport(int volume, int totalVolume, int uid) {
    }

    @Override
    public void onConnectionStateChange(int state) {
    }

    @Override
    public void onNetworkQualityEvent(int uid, int txQuality, int rxQuality) {
    }

    @Override
    public void onLastmileProbeReport(IRtcEngineEventHandler.LastmileProbeResult result) {
    }

    @Override
    public void onLeaveChannelStats(IRtcEngineEventHandler.RtcStats stats) {
    }

    @Override
    public void onLocalVideoStatsReport(IRtcEngineEventHandler.LocalVideoStats stats) {
    }

    @Override
    public void onRemoteAudioStatsReport(IRtcEngineEventHandler.RemoteAudioStats stats) {
    }

    @Override
    public void onRemoteVideoStatsReport(IRtcEngineEventHandler.RemoteVideoStats stats) {
    }

    /**
     * Called once, after the content view's first global layout; override it for work that needs
     * measured views.
     */
    public void onLayoutReady() {
    }

    /**
     * Only dismisses when the dialog exists and is showing, so it can be called repeatedly or
     * before any dialog was made; exceptions from dismiss are printed and not rethrown.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These getters return static fields of the application class, so they are shared across
     * activities rather than owned by this screen.
     */
    public StatsConfig getCallManager() {
        return VartaAstrologerApplication.statsConfig;
    }

    public RtcEngine getRtcEngine() {
        return VartaAstrologerApplication.rtcEngine;
    }

    public VideoConfig getDataStore() {
        return VartaAstrologerApplication.videoSettings;
    }

    public VartaAstrologerApplication getVartaApp() {
        return (VartaAstrologerApplication) getApplication();
    }
}
