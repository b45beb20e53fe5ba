/*
 * Base for live-broadcast screens: it joins an Agora channel in onCreate and leaves it in
 * onDestroy, using an RtcEngine held statically on the application so one engine is created and
 * shared across screens. The token and channel name come from the application's video settings,
 * and the values saved in onSaveInstanceState are used when the settings have no channel name.
 * Each activity registers itself in engineConfig.activities for its lifetime. The Firebase helpers
 * write the broadcaster's status (mute state, availability, description, kill time) under
 * AstrologersLiveStreaming/<channelId>, and do nothing when the static channelId is empty. Two
 * nested receivers handle the live-end notification's actions.
 */
package com.zalratec.astrologer.livestreaming.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.CompoundButton;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.livestreaming.service.LiveInfoService;

import app.live.config.VideoConfig;
import app.live.chat.ActivityCompleteListener;
import app.live.chat.BaseLiveActivity;
import app.live.chat.TextSetCompleteListener;
import app.live.rtc.LiveEventListener;
import app.util.AstroUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Objects;

public abstract class RtcBaseActivity extends BaseLiveActivity implements
        LiveEventListener {
    /**
     * Static so the notification receivers, which hold no activity reference, can reach the
     * running screen; when it is null the "Yes" action only dismisses the notification.
     */
    public static LiveActivity liveActivity;
    /**
     * Every Firebase path in this class is built from this static value; when it is null or empty,
     * each status write is skipped.
     */
    public static String channelId;
    public String token;
    public String channelName;
    /**
     * Becomes true in onCreate whenever the settings lacked a channel name, even if the saved
     * state then supplies one.
     */
    public boolean isChannelMissing;

    /**
     * The tag "live_end_notification" and id 1003 must both match the posted notification for it
     * to be cancelled. The application instance supplies the context, so the receivers can call
     * this without an activity, and any exception is swallowed.
     */
    public static void cancelLiveEndNotification() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) VartaAstrologerApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.cancel("live_end_notification", 1003);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the video quality according to the selected values of resolution, frame rate, bit rate
     * and mirror mode.
     */
    public final void configureVideoEncoder() {
        getDataStore();
        // videoDimenIndex must be a valid index into VideoConfig.VIDEO_DIMENSIONS, or this throws.
        VideoEncoderConfiguration.VideoDimensions resolution = VideoConfig.VIDEO_DIMENSIONS[VartaAstrologerApplication.videoSettings.videoDimenIndex];
        // Frame rate (15 fps) and portrait orientation are fixed; only the resolution and the
        // mirror mode come from the settings.
        VideoEncoderConfiguration.FRAME_RATE frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        VideoEncoderConfiguration.ORIENTATION_MODE orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(resolution, frameRate, 0, orientationMode); // set integer for data bitrate based on resolution if using "STANDARD BITRATE", else use "OPTIMUM BITRATE"
        getDataStore();
        // mirrorEncodeIndex has the same bounds rule as videoDimenIndex, but for
        // VideoConfig.mirrorModes.
        configuration.mirrorMode = VideoConfig.mirrorModes[VartaAstrologerApplication.videoSettings.mirrorEncodeIndex]; // mirror
        getRtcEngine().setVideoEncoderConfiguration(configuration);
    }

    /**
     * A local view is bound with uid 0 and mirrorLocalIndex, a remote one with the given uid and
     * mirrorRemoteIndex. Both use hidden render mode, which fills the view and crops the overflow.
     * The caller must still add the returned view to a layout.
     */
    public SurfaceView createVideoView(int uid, boolean isLocal) {
        SurfaceView textureView = RtcEngine.CreateRendererView(getApplicationContext());
        if (isLocal) {
            getDataStore();
            getRtcEngine().setupLocalVideo(new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, 0, VideoConfig.mirrorModes[VartaAstrologerApplication.videoSettings.mirrorLocalIndex]));
        } else {
            getDataStore();
            getRtcEngine().setupRemoteVideo(new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, uid, VideoConfig.mirrorModes[VartaAstrologerApplication.videoSettings.mirrorRemoteIndex]));
        }
        return textureView;
    }

    /**
     * Stores a server timestamp under AppKillTime for the current channel and stops
     * LiveInfoService; onDestroy calls it. ServerValue.TIMESTAMP lets Firebase fill in the server
     * clock rather than the device time. With an empty channelId only the first logs are written.
     */
    public void updateAppKillStatus() {
        try {
            AstroUtils.appendLiveStreamingLog(this, "updateAppKillStatusInFirebaseDB() start");
            String channel = channelId;
            Log.e("LiveAstro", "onDestroy channelId="+channel);
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel);
                mAstrologerLiveStatus.child("AppKillTime").setValue(ServerValue.TIMESTAMP);

                try {
                    // Kept in its own try so that a failing stopService still lets the end log be
                    // written.
                    stopService(new Intent(RtcBaseActivity.this, LiveInfoService.class));
                } catch (Exception e1) {
                }
                Log.e("LiveAstro", "onDestroy AppKillTime="+channel);
                AstroUtils.appendLiveStreamingLog(this, "updateAppKillStatusInFirebaseDB() end");
            }

        } catch (Exception ex1) {
            AstroUtils.appendLiveStreamingLog(this, "updateAppKillStatusInFirebaseDB() Exception" + ex1.toString());
        }
    }
    /**
     * Notification "Yes" action. It dismisses the notification, then starts the end countdown on
     * the static liveActivity when one is assigned.
     */
    public static class LiveEndYesBtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LiveEndAction", "Yes Clicked");
            cancelLiveEndNotification();
            LiveActivity activity = liveActivity;
            if (activity != null) {
                activity.startEndIntimationTimer();
            }
            Log.d("LiveEndAction", "end");

        }
    }

    /**
     * The "No" action only dismisses the notification and leaves the stream running.
     */
    public static class LiveEndNoBtnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LiveEndAction", "No Clicked");
            cancelLiveEndNotification();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //create the Agora engine if not already created
        try {
            AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity onCreate() mRtcEngine1= " + VartaAstrologerApplication.rtcEngine);
            // The engine is created only while the static field is null, so recreated activities
            // reuse it, and preferences load only on that first creation. If creation throws, the
            // exception is logged and rtcEngine stays null.
            if (VartaAstrologerApplication.rtcEngine == null) {
                VartaAstrologerApplication.rtcEngine = RtcEngine.create(this,
                        getString(R.string.livestreaming_app_id), VartaAstrologerApplication.engineConfig);
                AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity onCreate() mRtcEngine2= " + VartaAstrologerApplication.rtcEngine);
                VartaAstrologerApplication.loadPreferences();
            }
        } catch (Exception ex1) {
            AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity onCreate() Exception= " + ex1);
        }
        Objects.requireNonNull(getVartaApp());
        // onDestroy removes this entry again, so additions and removals must stay paired.
        VartaAstrologerApplication.engineConfig.activities.add(this);
        getDataStore();
        token = VartaAstrologerApplication.videoSettings.token;
        getDataStore();
        channelName = VartaAstrologerApplication.videoSettings.channelName;
        // The bundle is consulted only when the settings' channel name is empty, and then both
        // token and channel name are replaced from it, even with null.
        if(TextUtils.isEmpty(channelName)){
            isChannelMissing = true;
            //Fall back to the saved instance state when the channel name is empty
            if(savedInstanceState != null) {
                token = savedInstanceState.getString("token_value");
                channelName = savedInstanceState.getString("channel_name");
                AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity savedInstanceState channelName = " + channelName);
            }
        }
        AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity joinChannel() channelName " + channelName);
        AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity joinChannel() token set " + !TextUtils.isEmpty(token));
        // The channel is joined only when both token and channel name are non-empty. The order of
        // steps is broadcasting profile, enabling video, encoder setup, then join. A non-numeric
        // profile id makes parseInt throw; the exception is caught and logged, and the channel is
        // not joined.
        if(!TextUtils.isEmpty(token) && ! TextUtils.isEmpty(channelName)) {
            try {
                getRtcEngine().setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                getRtcEngine().enableVideo();
                configureVideoEncoder();
                int uid = Integer.parseInt(AstroUtils.getProfileId(this));
                getRtcEngine().joinChannel(token, channelName, "", uid);
                AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity rtcEngine().joinChannel() channelName= " + channelName + " uid= " + uid);
            }catch (Exception e){
                AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity joinChannel() Exception " + e);
            }
        }
        AstroUtils.appendLiveStreamingLog(this, "RtcBaseActivity onCreate() End " + channelName);
    }

    @Override
    public void onDestroy() {
        Log.e("LiveAstro", "onDestroy start");
        AstroUtils.appendLiveStreamingLog(VartaAstrologerApplication.instance, "RtcBaseActivity onDestroy()");
        // Writes the kill time before leaving the channel. The removal from
        // engineConfig.activities mirrors onCreate, and this method leaves the channel without
        // destroying the shared engine.
        updateAppKillStatus();
        Objects.requireNonNull(getVartaApp());
        VartaAstrologerApplication.engineConfig.activities.remove(this);
        getRtcEngine().leaveChannel();
        Log.e("LiveAstro", "onDestroy end");
        super.onDestroy();
    }

    public void setAstroDescription(String description) {
        try {
            String channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel);
                // Write completion is reported to ActivityCompleteListener.INSTANCE; the other
                // status writes here attach no listener, except setAvailableForCalls.
                mAstrologerLiveStatus.child("AstroDescription")
                        .setValue(description).addOnCompleteListener(ActivityCompleteListener.INSTANCE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Audio and video are always marked On under call_status. The private-call status mirrors the
     * "IsAvailable" preference, whose default is false, so a missing preference writes "Off".
     */
    public void updateCallStatus() {
        try {
            String channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveCallStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel + "/call_status");
                mAstrologerLiveCallStatus.child("AstroAudioStatus").setValue("On");
                mAstrologerLiveCallStatus.child("AstroVideoStatus").setValue("On");
                if (AstroUtils.getPreferenceBoolean(this, "IsAvailable", false)) {
                    mAstrologerLiveCallStatus.child("AstroPrivateCallStatus").setValue("On");
                } else {
                    mAstrologerLiveCallStatus.child("AstroPrivateCallStatus").setValue("Off");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Restores the channel node to its defaults. isOnPvtCall is written as a boolean while the
     * other flags are strings, so readers must expect both types.
     */
    public void resetAstroStatus() {
        try {
            String channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel);
                mAstrologerLiveStatus.child("isAudioMuted").setValue("AudioOn");
                mAstrologerLiveStatus.child("isVideoMuted").setValue("VideoOn");
                mAstrologerLiveStatus.child("AstroDescription").setValue("");
                mAstrologerLiveStatus.child("AstroAvailableForCalls").setValue("On");
                mAstrologerLiveStatus.child("isOnPvtCall").setValue(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A local view is unbound by passing a null canvas; a remote one by a canvas with a null view
     * for that uid.
     */
    public void clearVideoCanvas(int uid, boolean isLocal) {
        if (isLocal) {
            getRtcEngine().setupLocalVideo(null);
        } else {
            getRtcEngine().setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }

    public void setAudioState(String value) {
        try {
            String channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel);
                mAstrologerLiveStatus.child("isAudioMuted").setValue(value);
            }
        } catch (Exception ignored) {
        }
    }

    public void setAvailableForCalls(String value, CompoundButton compoundButton) {
        try {
        String channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel);
                // TextSetCompleteListener receives the switch and the requested value so it can
                // react once the write completes.
                mAstrologerLiveStatus.child("AstroAvailableForCalls").setValue(value)
                .addOnCompleteListener(new TextSetCompleteListener(compoundButton,value));
            }
        } catch (Exception ignored) {
        }
    }

    public void setVideoMuted(String value) {
        try {
            String channel = channelId;
            if (!TextUtils.isEmpty(channel)) {
                final FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
                final DatabaseReference mAstrologerLiveStatus = mFirebaseDatabase
                        .getReference("AstrologersLiveStreaming/" + channel);
                mAstrologerLiveStatus.child("isVideoMuted").setValue(value);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // These keys must match the ones onCreate reads back when the settings have no channel
            // name.
            outState.putString("token_value", token);
            outState.putString("channel_name", channelName);
        }catch (Exception e){}

    }

}
