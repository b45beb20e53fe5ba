/*
 * Lets the user view and change a per-minute call rate and a discount percent, and sends both to a
 * server. A rounded after-discount rate is kept in step as either input changes. setupViews must
 * set hostActivity before setupData uses it, and setupData must find the views before
 * setupListeners attaches to them. The three fields start from saved preferences. The set button
 * checks the input, posts the request and keeps the posted values in fields, so onResult can write
 * them back to preferences only when the server answers with status 1.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.listeners.BaseActivity;
import app.network.ResponseListener;
import app.textutil.StringHelper;
import app.util.AstroUtils;
import app.constants.AppConstants;
import app.dialog2.MessageDialogFragment;
import d.c.a.b.h.f.FontUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCallRateActivity extends BaseActivity implements ResponseListener {

    //All variables
    public Toolbar toolbar;
    public ImageView backIcon;
    public TextView toolbarTitle, callRateLabel, discountLabel, afterDiscountLabel, setLiveRatesView, setCallRateView;
    public EditText callRateInput, discountInput, afterDiscountInput;
    public Button setRate;
    /**
     * Hold the call rate and discount last posted, carried from onClick to onResult so the success
     * branch saves exactly what was sent. Both are "0" until the first send. Locals with the same
     * name in the watchers and setupData shadow the discount field.
     */
    public String actualPrice = "0", discount = "0";

    /**
     * provide layout file id
     *
     * @param savedInstanceState parameter of onCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_call_rate);
    }

    /**
     * called from parent class onCreate method to initialize view object
     */
    @Override
    public void setupViews() {
        // Must run before setupData, which passes hostActivity to FontUtils and to the preference
        // reads.
        hostActivity = this;
    }

    /**
     * called from parent class onCreate method to initialize click listener
     */
    @Override
    public void setupListeners() {
        // These views are assigned in setupData, so that must already have run. The activity is
        // the one click handler for all of them, and onClick tells them apart by id.
        backIcon.setOnClickListener(this);
        setLiveRatesView.setOnClickListener(this);
        setRate.setOnClickListener(this);

        discountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the after-discount rate on each discount keystroke. An emptied
                // discount counts as 0, so the result becomes the full rate: rate 200 with an
                // empty discount shows 200.
                String ratePerMinute = callRateInput.getText().toString();
                if (!TextUtils.isEmpty(ratePerMinute)) {
                    String str = s.toString();
                    if (TextUtils.isEmpty(str)) {
                        str = "0";
                    }
                    // Both texts must parse as int; otherwise Integer.parseInt throws
                    // NumberFormatException, which nothing here catches.
                    int discount = Integer.parseInt(str);
                    int rate = Integer.parseInt(ratePerMinute);
                    // Dividing by 100f keeps the fraction until rounding. Rate 99 with discount 15
                    // gives 99 - 1485/100f = 84.15, shown as 84. Rate 100 with discount 15 gives
                    // exactly 85. Math.round rounds a half up, so 84.5 would show 85.
                    float ratePerMinuteAfterDiscount = rate - ((rate * discount) / 100f);
                    afterDiscountInput.setText("" + Math.round(ratePerMinuteAfterDiscount));
                } else {
                    // With no call rate entered, the after-discount field shows 0 whatever the
                    // discount is.
                    afterDiscountInput.setText("0");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        callRateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the discount watcher but handles empty fields differently. An emptied
                // call rate shows 0. An empty discount copies the call rate text as typed, so 250
                // shows 250.
                String discountPercent = discountInput.getText().toString();
                if (!TextUtils.isEmpty(discountPercent)) {
                    String str = s.toString();
                    if (TextUtils.isEmpty(str)) {
                        afterDiscountInput.setText("0");
                        return;
                    }
                    int rate = Integer.parseInt(str);
                    int discount = Integer.parseInt(discountPercent);
                    float ratePerMinuteAfterDiscount = rate - ((rate * discount) / 100f);
                    afterDiscountInput.setText("" + Math.round(ratePerMinuteAfterDiscount));
                } else {
                    afterDiscountInput.setText(callRateInput.getText().toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * called from parent class onCreate method to initialize view data
     */
    @Override
    public void setupData() {
        toolbar = findViewById(R.id.tool_barAppModule);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        backIcon = toolbar.findViewById(R.id.ivBack);
        callRateLabel = findViewById(R.id.lblCallRate);
        callRateInput = findViewById(R.id.edtCallRate);
        discountLabel = findViewById(R.id.lblCallDisc);
        discountInput = findViewById(R.id.edtCallDisc);
        afterDiscountLabel = findViewById(R.id.lblCallAfterDisc);
        afterDiscountInput = findViewById(R.id.edtCallAfterDisc);
        setRate = findViewById(R.id.btnSetCallRate);
        setLiveRatesView = findViewById(R.id.tvSetLiveRates);
        setCallRateView = findViewById(R.id.tvSetCallRate);

        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, callRateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, callRateInput, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, discountLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, discountInput, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, afterDiscountLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, afterDiscountInput, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(hostActivity, setRate, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(hostActivity, setLiveRatesView, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(hostActivity, setCallRateView, "fonts/OpenSans-Bold.ttf");

        // The call rate defaults to empty, so on first use the set button's empty check applies.
        // Discount and after-discount default to "0".
        String callRate = AstroUtils.getPreferenceString(hostActivity, "AstroActualServicePrice", "");
        String discount = AstroUtils.getPreferenceString(hostActivity, "AstroDiscount", "0");
        String ratePerMinuteAfterDiscount = AstroUtils.getPreferenceString(hostActivity, "AstroServicePrice", "0");
        callRateInput.setText(callRate);
        discountInput.setText(discount);
        afterDiscountInput.setText(ratePerMinuteAfterDiscount);
        toolbarTitle.setText(getString(R.string.set_rate));
    }

    /**
     * onClick method will handle click event for the views
     *
     * @param v view parameter
     */
    @Override
    public void onClick(View v) {
        // The back icon closes the screen, the set button validates and posts the rate, and the
        // live-rates text opens SetLiveRateActivity. Any other id is ignored.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSetCallRate:
                AstroUtils.hideKeyboard(hostActivity);
                boolean isEnabled = true;
                // A trimmed length below 1 means the rate is empty or only spaces. The field then
                // takes focus, the soft keyboard is forced visible only if focus was granted, and
                // a snackbar asks for a rate.
                final int cancelLength = StringHelper.getTrimmedLength(callRateInput);
                if (cancelLength < 1) {
                    isEnabled = false;
                    if (callRateInput.requestFocus()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    showSnackbar(callRateInput, getString(R.string.enter_call_rate));
                } else if (AstroUtils.isNetworkAvailable(hostActivity)) {
                    if (TextUtils.isEmpty(discountInput.getText().toString())) {
                        // An empty discount is replaced with 0 so the request always carries a
                        // number. This setText also fires the discount watcher, which resets the
                        // after-discount field to the plain rate.
                        discountInput.setText("0");
                    }
                } else {
                    isEnabled = false;
                    showSnackbar(setRate, getResources().getString(R.string.no_internet));
                }

                // Reached as true only when a rate is present and the first network check passed.
                if (isEnabled) {
                    AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.setCallRateEvent, null);
                    //log firebase event
                    AstroUtils.logFirebaseEvent(AppConstants.setCallRateEvent, AppConstants.itemClickEvent);

                    // The values are read after the empty discount was filled, so discount is
                    // never empty here.
                    actualPrice = callRateInput.getText().toString();
                    discount = discountInput.getText().toString();
                    // Network is checked a second time. If it has dropped since the first check,
                    // only the no-internet snackbar appears and no progress indicator is started.
                    if (AstroUtils.isNetworkAvailable(hostActivity)) {
                        showProgress();
                        String url = "https://consult-api.example/sdk/astrologer-set-consultation-rate";

                        // The parameters are the app signature, the device id, the stored email
                        // and password, the undiscounted rate, the discount percent and a language
                        // code. The after-discount rate is not sent.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("key", AstroUtils.getAppSignature(VartaAstrologerApplication.getInstance()));
                        map.put("device_id", AstroUtils.getAndroidId(VartaAstrologerApplication.getInstance()));
                        String email = AstroUtils.getEmail(VartaAstrologerApplication.getInstance());
                        String password = AstroUtils.getPassword(VartaAstrologerApplication.getInstance());
                        // The helper adds the stored email and password to the map under the keys
                        // "ma" and "pw".
                        StringHelper.putEncodedAndValue(email, map, "ma", "pw", password);
                        map.put("astroprice", actualPrice);
                        map.put("astrodiscountpercentage", discount);
                        map.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                        // Task code 0 tags the request, but onResult ignores the code, so any
                        // answer reaching it is treated as this one. The progress shown above
                        // stays until onResult or onError dismisses it.
                        AstroUtils.sendRequest(this, url, map, 0);
                    } else {
                        showSnackbar(setRate, getResources().getString(R.string.no_internet));
                    }
                }
                break;
            case R.id.tvSetLiveRates:
                startActivity(new Intent(hostActivity, SetLiveRateActivity.class));
                break;
        }
    }

    /**
     * onError method will be called on server failure
     *
     * @param error the error defining the reason for Service error.
     */
    @Override
    public void onError(VolleyError error) {
        // A failed request only hides the progress. No message is shown and no preference changes.
        dismissProgress();
    }

    /**
     * onResult method will be called on server get data from server
     *
     * @param result result from server
     * @param taskCode unique number define the request
     */
    @Override
    public void onResult(String result, int taskCode) {
        dismissProgress();
        // A null or empty body shows the generic server-error snackbar, and preferences stay
        // unchanged.
        if (result != null && result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The key read is "status" in lower case. A missing "status" throws a
                // JSONException, which is caught below, so nothing is shown to the user. A
                // missing "msg" reads as empty, so the local strings are used.
                String status = jsonObject.getString("Status".toLowerCase());
                String msg = jsonObject.optString("msg");
                // On status 1 the server's msg is shown without the status code, or a local
                // success string if msg is empty.
                if (status.equals("1")) {
                    if (!TextUtils.isEmpty(msg)) {
                        showSnackbar(setRate, msg);
                    } else {
                        showSnackbar(setRate, getResources().getString(R.string.call_rate_updated));
                    }
                    // The rate and discount come from the values posted in onClick.
                    // AstroServicePrice is read from the after-discount field when the response
                    // arrives.
                    AstroUtils.putPreferenceString(hostActivity, "AstroActualServicePrice", actualPrice);
                    AstroUtils.putPreferenceString(hostActivity, "AstroDiscount", discount);
                    AstroUtils.putPreferenceString(hostActivity, "AstroServicePrice", afterDiscountInput.getText().toString());
                } else if (status.equals("3")) {
                    if (!TextUtils.isEmpty(msg)) {
                        showRateDialog(msg + " (" + status + ")", getResources().getString(R.string.ok));
                    } else {
                        showRateDialog(getResources().getString(R.string.astrologer_in_call), getResources().getString(R.string.ok));
                    }
                } else if (status.equals("9")) {
                    if (!TextUtils.isEmpty(msg)) {
                        showRateDialog(msg + " (" + status + ")", getResources().getString(R.string.ok));
                    } else {
                        showRateDialog(getResources().getString(R.string.within_six_hours), getResources().getString(R.string.ok));
                    }
                } else if (status.equals(AppConstants.chatLimit)) {
                    if (!TextUtils.isEmpty(msg)) {
                        showRateDialog(msg + " (" + status + ")", getResources().getString(R.string.ok));
                    } else {
                        showRateDialog(getResources().getString(R.string.account_freeze), getResources().getString(R.string.ok));
                    }
                } else if (status.equals("11")) {
                    if (!TextUtils.isEmpty(msg)) {
                        showRateDialog(msg + " (" + status + ")", getResources().getString(R.string.ok));
                    } else {
                        showRateDialog(getResources().getString(R.string.rate_less), getResources().getString(R.string.ok));
                    }
                } else if (status.equals("12")) {
                    if (!TextUtils.isEmpty(msg)) {
                        showRateDialog(msg + " (" + status + ")", getResources().getString(R.string.ok));
                    } else {
                        showRateDialog(getResources().getString(R.string.rate_exceed), getResources().getString(R.string.ok));
                    }
                } else {
                    // Any other status shows a snackbar, either the msg with its status appended
                    // or a local failure string. Preferences are not updated.
                    if (!TextUtils.isEmpty(msg)) {
                        showSnackbar(setRate, msg + " (" + status + ")");
                    } else {
                        showSnackbar(setRate, getResources().getString(R.string.call_rate_update_fail));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showSnackbar(setRate, getResources().getString(R.string.server_error_msg));
        }
    }

    /**
     * Shows rate dialog.
     *
     * @param message          the message
     * @param positiveBtnLabel the positive btn label
     */
    public void showRateDialog(String message, String positiveBtnLabel) {
        try {
            // Both managers come from the same getSupportFragmentManager call. Any dialog already
            // tagged SET_CALL_RATE is removed in the same transaction that adds the new one, so
            // only one shows at a time.
            FragmentManager ft = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = ft.beginTransaction();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment cancelOrderDialog = fragmentManager.findFragmentByTag("SET_CALL_RATE");
            if (cancelOrderDialog != null) {
                fragmentTransaction.remove(cancelOrderDialog);
            }
            // The back-stack entry lets popping this transaction undo both the removal and the
            // add.
            fragmentTransaction.addToBackStack(null);
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(message, positiveBtnLabel);
            // show() adds the new dialog under the same tag to this transaction and commits it.
            // Any exception here, such as committing after the activity's state is saved, is
            // swallowed, and no dialog appears.
            messageDialogFragment.show(fragmentTransaction, "SET_CALL_RATE");
        } catch (Exception e) {
        }
    }
}
