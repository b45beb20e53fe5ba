/*
 * Runs when a lost connection has not come back within the delay posted by
 * VideoConnectivityListener. It resets callAccepted and clears pendingHandler and pendingRunnable
 * so the next drop can start a new timeout, then logs.
 */
package app.call.handlers;

import android.content.Context;

import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import app.util.AstroUtils;

public class VideoConnectivityTimeout implements Runnable {
    public final VideoCallActivity activity;
    public VideoConnectivityTimeout(VideoCallActivity videoCallActivity) {
        this.activity = videoCallActivity;
    }

    @Override
    public void run() {
        this.activity.callAccepted = false;
        this.activity.pendingHandler = null;
        this.activity.pendingRunnable = null;
        Context context = this.activity.appContext;

        AstroUtils.appendDebugLog("ConnectivityStatus TimerFinished");
    }
}
