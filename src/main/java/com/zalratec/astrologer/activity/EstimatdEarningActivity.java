/*
 * Shows an astrologer's earnings totals fetched in one server call. setupData binds the views and
 * click listeners from the layout set in onCreate, then calls loadEarnings. loadEarnings sends the
 * request through AstroUtils.sendRequest with this activity as the ResponseListener. onResult
 * fills the totals on success. A status of "100" starts one login retry: it registers
 * loginReceiver, starts Loginservice, and reloads when the login broadcast arrives.
 * loginRetryPending limits this to a single retry before the server message is shown.
 */
package com.zalratec.astrologer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.util.Loginservice;

import app.constants.AppConstants;
import app.listeners.EarningClickListener3;
import app.listeners.BaseActivity;
import app.listeners.EarningClickListener;
import app.listeners.EarningsCloseClickListener;
import app.listeners.EarningClickListener4;
import app.listeners.EarningClickListener2;
import app.network.ResponseListener;
import app.textutil.StringHelper;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EstimatdEarningActivity extends BaseActivity implements ResponseListener {
    public Toolbar toolbar;
    public ImageView backButton;
    public LinearLayout contentLayout;
    public TextView totalEarningsText;
    public TextView vartaEarningsText;
    public TextView totalAffiliateText;
    public TextView reportsAffiliateText;
    public TextView serviceEarningsText;
    public LinearLayout totalEarningsLayout;
    public LinearLayout vartaEarningsLayout;
    public LinearLayout totalAffiliateLayout;
    public LinearLayout reportsAffiliateLayout;
    public LinearLayout serviceEarningsLayout;
    /**
     * True while a login retry is in progress. A second "100" while it is true shows the message
     * and resets it instead of retrying again.
     */
    public boolean loginRetryPending = false;

    @Override
    public void setupViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimatd_earning);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {
        toolbar = findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.ivBack);
        contentLayout = findViewById(R.id.layout_view);

        totalEarningsText = findViewById(R.id.tv_total_earnings);
        vartaEarningsText = findViewById(R.id.tv_varta_earnings);
        totalAffiliateText = findViewById(R.id.tv_total_affiliate_earnings);
        reportsAffiliateText = findViewById(R.id.tv_reports_affiliate_earnings);
        serviceEarningsText = findViewById(R.id.tv_service_earnings);

        totalEarningsLayout = findViewById(R.id.layout_total_earnings);
        vartaEarningsLayout = findViewById(R.id.layout_varta_earnings);
        totalAffiliateLayout = findViewById(R.id.layout_total_affiliate_earnings);
        reportsAffiliateLayout = findViewById(R.id.layout_reports_affiliate_earnings);
        serviceEarningsLayout = findViewById(R.id.layout_service_earnings);

        backButton.setOnClickListener(new EarningsCloseClickListener(this));
        totalEarningsLayout.setOnClickListener(new EarningClickListener2(this));
        vartaEarningsLayout.setOnClickListener(new EarningClickListener(this));
        totalAffiliateLayout.setOnClickListener(new EarningClickListener3(this));
        reportsAffiliateLayout.setOnClickListener(new EarningClickListener4(this));
        // The varta and service layouts share the same listener type.
        serviceEarningsLayout.setOnClickListener(new EarningClickListener(this));

        loadEarnings();
    }

    public void loadEarnings() {
        // The content stays hidden until a successful response, so it is also hidden after errors
        // and when there is no network.
        contentLayout.setVisibility(View.INVISIBLE);
        if (AstroUtils.isNetworkAvailable(this)) {
            showProgress();
            String url = "https://service.example/sdk/astrologer-all-earnings";
            String aKey = AstroUtils.getAppSignature(VartaAstrologerApplication.instance);
            String androidId = AstroUtils.getAndroidId(VartaAstrologerApplication.instance);
            String email = AstroUtils.getEmail(VartaAstrologerApplication.instance);

            HashMap<String, String> params = new HashMap<>();
            params.put("profileid", AstroUtils.getProfileId(VartaAstrologerApplication.instance));
            params.put("key", aKey);
            params.put("device_id", androidId);
            // The "ma" parameter carries the email after AstroUtils.shiftChars.
            params.put("ma", AstroUtils.shiftChars(email));
            params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
            // The trailing 0 is the apiId that onResult handles; other ids are ignored there.
            AstroUtils.sendRequest(this, url, params, 0);
        } else {
            // No progress was shown in this branch, so there is none to dismiss.
            showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
    }


    @Override
    public void onResult(String data, int apiId) {
        // Dismissed first so every outcome, including a parse failure, clears the progress.
        dismissProgress();
        if (apiId == 0) {
            try {
                JSONObject responseObject = new JSONObject(data);

                // Both keys are required; a missing key throws JSONException, which the outer
                // catch only logs, so the content stays hidden.
                String status = responseObject.getString("Status".toLowerCase());
                String message = responseObject.getString("msg");

                if (status.equals("1")) {
                    // Each field is read with getString, so any missing field stops the whole
                    // update.
                    JSONObject allEarninglistObject = responseObject.getJSONObject("allearninglist");

                    String vartaEarning = allEarninglistObject.getString("vartaEarning");
                    String reportsEarning = allEarninglistObject.getString("reportsEarning");
                    String allServicesEarning = allEarninglistObject.getString("allServicesEarning");
                    String affiliateEarning = allEarninglistObject.getString("affiliateEarning");
                    String totalEarning = allEarninglistObject.getString("totalEarning");
                    String productsDeliveredEarning = allEarninglistObject.getString("productsDeliveredEarning");
                    String productsCodConfirmedEarning = allEarninglistObject.getString("productsCodConfirmedEarning");
                    String productsPendingDeliveryEarning = allEarninglistObject.getString("productsPendingDeliveryEarning");

                    Handler handler = new Handler();
                    // Posts the UI update to the looper of the thread running onResult; the values
                    // are captured from the locals above.
                    handler.post(new Runnable() {
                        @Override

                        public void run() {

                            contentLayout.setVisibility(View.VISIBLE);

                            totalEarningsText.setText(StringHelper.newBuilder("\u20b9").append(totalEarning).toString());
                            vartaEarningsText.setText(StringHelper.newBuilder("\u20b9").append(vartaEarning).toString());
                            totalAffiliateText.setText(StringHelper.newBuilder("\u20b9").append(affiliateEarning).toString());
                            reportsAffiliateText.setText(StringHelper.newBuilder("\u20b9").append(reportsEarning).toString());
                            serviceEarningsText.setText(StringHelper.newBuilder("\u20b9").append(allServicesEarning).toString());
                        }
                    });
                    // Returning here skips the login retry block below.
                    return;
                } else if (status.equalsIgnoreCase("100") && !loginRetryPending) {
                    // The receiver is registered before Loginservice starts, so a broadcast sent
                    // quickly is not missed.
                    loginRetryPending = true;
                    // wait for the background login to finish, then reload
                    LocalBroadcastManager.getInstance(EstimatdEarningActivity.this).registerReceiver(loginReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));
                } else {
                    // Any other status, or a repeated "100" during a retry, ends the retry and
                    // shows the server message.
                    loginRetryPending = false;
                    showSnackbar(toolbar, message);
                    return;
                }

                // Reached only from the first "100" branch.
                try {
                    if (AstroUtils.isLoggedIn(this)) {
                        //call the background login service
                        Intent loginservice = new Intent(this, Loginservice.class);
                        startService(loginservice);
                    } else {
                        cancelLoginRetry(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelLoginRetry(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads once, then unregisters itself. Because loginRetryPending is still true, a further
     * "100" from the reload shows the message instead of looping.
     */
    public final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEarnings();
            if (loginReceiver != null) LocalBroadcastManager.getInstance(EstimatdEarningActivity.this).unregisterReceiver(loginReceiver);
        }
    };

    @Override
    public void onError(VolleyError error) {
        // The content stays hidden after a network error.
        dismissProgress();
        showSnackbar(toolbar, getResources().getString(R.string.server_error_msg));
    }

    /**
     * LocalBroadcastManager ignores receivers that are not registered, so this and onDestroy can
     * unregister unconditionally.
     */
    private void cancelLoginRetry(String message) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        loginRetryPending = false;
        showSnackbar(toolbar, message);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops a late login broadcast from reloading a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
