/*
 * Shows an astrologer's performance figures: review and rating counts, call and chat pickup rates,
 * average chat response time with a rank bucket, conversion rate and followers. Each onResume
 * posts a request through AstroUtils.sendRequest, and the reply comes back in onResult, which
 * fills the text views. When the server answers status 100, the screen registers statusReceiver
 * and starts Loginservice for a logged-in user. A "success" broadcast on
 * "sendbroadcastbackgroundlogin" then repeats the fetch, and any other status closes the screen.
 * The view fields are looked up in setupData and must be set before the listener and result
 * methods use them.
 */
package com.zalratec.astrologer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.util.Loginservice;

import app.listeners.BaseActivity;
import app.util.AstroUtils;
import d.c.a.b.h.f.FontUtils;
import app.network.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that the network helper can deliver replies and errors back to
 * this activity through onResult and onError.
 */
public class ResponseTimeActivity extends BaseActivity implements ResponseListener {

    public TextView toolbarTitle, reviews, ratingCount, callPickupRate, chatResponseTime, chatResponseRank, conversion, followers, chatPickUp;
    public TextView reviewsTitle, ratingCountTitle, callPickupTitle, chatRankingTitle, chatTimeTitle, conversionTitle, followersTitle, chatPickUpTitle;
    public TextView performanceNotes;
    public Toolbar toolbar;
    public ImageView backButton;
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void setupViews() {
        hostActivity = ResponseTimeActivity.this;
    }

    /**
     * Needs backButton, which setupData assigns, to be set before this runs, or the call throws a
     * NullPointerException.
     */
    @Override
    public void setupListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Binds every view and gives titles the semibold font and values the regular one. Any view id
     * missing from activity_resposne_time makes the later setText or font call fail.
     */
    @Override
    public void setupData() {
        toolbar = findViewById(R.id.tool_barAppModule);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);

        reviews = findViewById(R.id.tvReviews);
        reviewsTitle = findViewById(R.id.tvReviewsTitle);
        ratingCount = findViewById(R.id.tvRatingCount);
        ratingCountTitle = findViewById(R.id.tvRatingCountTitle);
        callPickupRate = findViewById(R.id.tvCallPickupRate);
        callPickupTitle = findViewById(R.id.tvCallPickupTitle);
        chatResponseRank = findViewById(R.id.tvChatResponseRank);
        chatRankingTitle = findViewById(R.id.tvChatRankingTitle);
        chatResponseTime = findViewById(R.id.tvChatResponseTime);
        chatTimeTitle = findViewById(R.id.tvChatTimeTitle);
        performanceNotes = findViewById(R.id.tvPerformanceNotes);
        conversionTitle = findViewById(R.id.tvConversionTitle);
        followersTitle = findViewById(R.id.tvFollowersTitle);
        conversion = findViewById(R.id.tvConversion);
        followers = findViewById(R.id.tvFollowers);
        chatPickUpTitle = findViewById(R.id.tvChatPickUpTitle);
        chatPickUp = findViewById(R.id.tvChatPickUp);

        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, reviewsTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, callPickupTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, chatRankingTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, chatTimeTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, ratingCountTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, reviews, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, ratingCount, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, chatResponseTime, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, callPickupRate, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, chatResponseRank, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, performanceNotes, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, conversion, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, conversionTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, followers, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, followersTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, chatPickUpTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, chatPickUp, "fonts/OpenSans-Regular.ttf");

        toolbarTitle.setText(getString(R.string.my_performance));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resposne_time);
    }

    /**
     * Unregisters the receiver so that a late login broadcast cannot reach a destroyed activity.
     * LocalBroadcastManager ignores a receiver that is not registered, so this works even when no
     * status 100 reply ever came.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(ResponseTimeActivity.this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    /**
     * Fetching here rather than in onCreate refreshes the figures each time the screen returns to
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchResponseTime();
    }

    /**
     * Builds the form parameters from device and profile values and sends them. Without a network,
     * the request is skipped and only a snackbar is shown.
     */
    public final void fetchResponseTime() {
        if (AstroUtils.isNetworkAvailable(hostActivity)) {
            VartaAstrologerApplication context = VartaAstrologerApplication.instance;
            String andId = AstroUtils.getAndroidId(context);
            HashMap<String, String> mParams = new HashMap<>();
            mParams.put("key", AstroUtils.getAppSignature(context));
            mParams.put("device_id", andId);
            mParams.put("astrologerid", AstroUtils.getProfileId(context));
            mParams.put("pkgname", AstroUtils.getAppPackage(context));
            mParams.put("consultationmode", String.valueOf(2));
            mParams.put("appversion", "" + AstroUtils.getVersionCode(context));
            // The request code 43 comes back as apiCode, and onResult checks it before parsing so
            // that other replies are ignored.
            AstroUtils.sendRequest(this, "https://api.service.example/sdk/astrologer-call-and-chat-response", mParams, 43);
        } else {
            showSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onError(VolleyError error2) {
        String gg = "100 " + error2.getMessage();
        Log.d("mResponse", gg);
        showSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.generic_error));
    }

    /**
     * Parses the JSON reply. A missing "status" or "msg" key throws JSONException, which is caught
     * below, and the screen stays unchanged.
     */
    @Override
    public void onResult(String response, int apiCode) {
        Log.d("mResponse", "GET_RESPONSE_TIME_API " + response);
        if (apiCode == 43) {
            if (TextUtils.isEmpty(response)) {
                showSnackbar(findViewById(android.R.id.content), getString(R.string.something_wrong_error) + "(0)");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                if (status.equalsIgnoreCase("100")) {
                    // Unregistering before registering keeps at most one registration, even if
                    // status 100 arrives again before a broadcast comes.
                    LocalBroadcastManager.getInstance(ResponseTimeActivity.this).unregisterReceiver(statusReceiver);
                    LocalBroadcastManager.getInstance(ResponseTimeActivity.this).registerReceiver(statusReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));
                    try {
                        if (AstroUtils.isLoggedIn(this)) {
                            Intent intent = new Intent(this, Loginservice.class);
                            startService(intent);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Every getString runs before any view is updated, so one missing key aborts
                    // the whole update and leaves all fields as they were.
                    String astroavgresponsetime = jsonObject.getString("astroavgresponsetime"); //seconds
                    String astroresponserank = jsonObject.getString("astroresponserank");
                    String astrocallpickuprate = jsonObject.getString("astrocallpickuprate");
                    String bottomfiftyperastros = jsonObject.getString("bottomfiftyperastros");
                    String astroavgrating = jsonObject.getString("astroavgrating");
                    String astrototalrating = jsonObject.getString("astrototalrating"); // total reviews
                    String astroconversionrate = jsonObject.getString("astroconversionrate"); // conversion rate
                    String astrocallpickuprate1 = jsonObject.getString("astrocallpickuprate"); // call pickup rate
                    String astrofollowcount = jsonObject.getString("astrofollowcount"); // followers

                    // A value that is not numeric throws NumberFormatException here, before
                    // anything is displayed.
                    chatResponseTime.setText(formatSeconds(astroavgresponsetime));
                    conversion.setText(astroconversionrate);

                    // If parsing fails here, chatResponseTime and conversion are already set, but
                    // the rank and the remaining fields keep their old text.
                    int rank = Integer.parseInt(astroresponserank);
                    String rankText = "";
                    // The buckets are inclusive upper bounds. For example, rank 37 fails the first
                    // test (37 > 10) and passes the second (37 <= 50), so it shows below50. Rank
                    // 150 falls through to above100.
                    if (rank <= 10) {
                        rankText = getString(R.string.top10);
                    } else if (rank <= 50) {
                        rankText = getString(R.string.below50);
                    } else if (rank <= 100) {
                        rankText = getString(R.string.below100);
                    } else {
                        rankText = getString(R.string.above100);
                    }
                    chatResponseRank.setText(rankText);

                    followers.setText(astrofollowcount);
                    callPickupRate.setText(astrocallpickuprate);
                    ratingCount.setText(astroavgrating);
                    reviews.setText(astrototalrating);
                    chatPickUp.setText(astrocallpickuprate1);

                    showSnackbar(findViewById(android.R.id.content), msg);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                Log.d("mResponse", e.toString());
            }
        }
    }

    /**
     * Turns a seconds count, which may contain a fraction, into readable text. For "125.7", the
     * cast truncates toward zero to 125, giving 2 min and 5 sec, so the result is "2 min 5 sec".
     * "45" has no whole minute and gives "45 sec". Input that cannot be parsed throws
     * NumberFormatException to the caller.
     */
    public String formatSeconds(String seconds) {
        int s = (int) Double.parseDouble(seconds);
        int min = s / 60;
        int sec = s % 60;

        if (min > 0) {
            return min + " min " + sec + " sec";
        } else {
            return sec + " sec";
        }
    }

    /**
     * Status receiver for the Service
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            AstroUtils.appendLiveStreamingLog(context, "onReceive() status=" + status);
            // On "success", the fetch is sent again; any other status value shows an error and
            // ends the activity.
            if (status.equals("success")) {
                // to get response rate
                fetchResponseTime();

            } else {
                showSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.something_wrong_error) + " (100)");
                finish();
            }

            // The field is assigned when the instance is created, so by the time a broadcast
            // arrives this test always passes.
            if (ResponseTimeActivity.this.statusReceiver != null)
                LocalBroadcastManager.getInstance(ResponseTimeActivity.this).unregisterReceiver(ResponseTimeActivity.this.statusReceiver);
        }
    };
}
