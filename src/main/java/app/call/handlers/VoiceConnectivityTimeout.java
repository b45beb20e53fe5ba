/*
 * Runs when a lost connection has not come back within the delay posted by
 * VoiceConnectivityListener. It resets isDisconnecting and clears callbackHandler and
 * callbackRunnable so the next drop can start a new timeout, then logs.
 */
package app.call.handlers;

import android.content.Context;

import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;

import app.util.AstroUtils;

public class VoiceConnectivityTimeout implements Runnable {

    public final VoiceCallActivity activity;


    public VoiceConnectivityTimeout(VoiceCallActivity voiceCallActivity) {
        this.activity = voiceCallActivity;
    }

    @Override
    public void run() {
        this.activity.isDisconnecting = false;
        this.activity.callbackHandler = null;
        this.activity.callbackRunnable = null;
        Context context = this.activity.activityContext;
        AstroUtils.appendDebugLog("ConnectivityStatus TimerFinished");
    }
}
