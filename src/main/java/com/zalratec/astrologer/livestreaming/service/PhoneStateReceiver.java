/*
 * Watches phone call state broadcasts and marks the current live channel in Firebase as "on a
 * private call" while an incoming call is answered. onReceive maps the EXTRA_STATE string to a
 * TelephonyManager state and acts only when that state differs from lastCallState. It then chooses
 * a hook from the previous state and inPvtCall. Only onCallAnswered and onCallEnded write
 * anything, through updatePvtCallStatus. Both flags are static, so they persist across broadcasts
 * while the process lives.
 */
package com.zalratec.astrologer.livestreaming.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.database.FirebaseDatabase;
import com.zalratec.astrologer.livestreaming.activities.RtcBaseActivity;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Static so the previous state survives between broadcasts, which may each use a new receiver
     * instance.
     */
    public static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set at ringing and cleared by an outgoing OFFHOOK; on IDLE it decides whether a call that
     * began as incoming has ended.
     */
    public static boolean inPvtCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String phoneNr = bundle.getString(TelephonyManager.EXTRA_STATE);

            // An unrecognized state string leaves 0, which equals CALL_STATE_IDLE.
            int state = 0;
            if (phoneNr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (phoneNr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (phoneNr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            // Repeated broadcasts carrying the same state are ignored.
            if (lastCallState != state) {
                switch (state) {
                    // Example: RINGING then IDLE is a missed call; RINGING, OFFHOOK, IDLE sets
                    // isOnPvtCall true and then false.
                    case TelephonyManager.CALL_STATE_IDLE:
                        //call ended
                        if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
                            //Ring but no Pickup - a miss
                            onCallMissed();
                        } else if (inPvtCall) {
                            onCallEnded();
                        } else {
                            onIdle();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //call answered
                        if (lastCallState != TelephonyManager.CALL_STATE_RINGING) {
                            inPvtCall = false;
                            onOutgoingCall();
                        } else {
                            inPvtCall = true;
                            lastCallState = state;
                            onCallAnswered();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        //incoming call
                        inPvtCall = true;
                        onRinging();
                        break;
                }
                lastCallState = state;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onIdle, onOutgoingCall, onRinging and onCallMissed have empty bodies; only the answered and
     * ended hooks write to Firebase.
     */
    public final void onIdle() {

    }

    public final void onOutgoingCall() {

    }

    public final void onCallAnswered() {
        // incoming call was answered
        updatePvtCallStatus(true);
    }

    public final void onCallEnded() {
        updatePvtCallStatus(false);
    }

    public final void onRinging() {
        // incoming call is received
    }

    public final void onCallMissed() {
        // missed call
    }


    // Updates the private call flag of the current live channel on Firebase
    public void updatePvtCallStatus(boolean isPvtCall) {
        // The channel comes from RtcBaseActivity.channelId; when it is null or empty, nothing is
        // written, and Firebase errors are swallowed.
        try {
            String channelName = RtcBaseActivity.channelId;
            if (!TextUtils.isEmpty(channelName)) {
                FirebaseDatabase.getInstance().getReference("AstrologersLiveStreaming/" + channelName)
                        .child("isOnPvtCall").setValue(isPvtCall);
            }
        } catch (Exception e) {
        }
    }

}
