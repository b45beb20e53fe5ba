/*
 * Collects a join form, checks it and posts it to the join-request endpoint with request code 1;
 * the reply comes back through onResult, which opens the OTP dialog and later handles request
 * codes 2 and 3 with a confirmation dialog or a resend notice. setupViews fills every view field
 * that setupData, setupListeners and onClick use, so it has to run before them. Language and
 * system choices are held in two string fields that start empty, are handed to their chooser
 * dialogs, and must both be non-empty before the request goes out.
 */
package com.zalratec.astrologer.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.dialog2.JoinConfirmDialog;
import app.dialog2.LanguageChooserDialog;
import app.dialog2.LanguageDialog;
import app.dialog2.OtpVerifyDialog;
import app.listeners.BaseActivity;
import app.listeners.TermsLinkSpan;
import app.network.ResponseListener;
import app.textutil.StringHelper;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** Join request for a new astrologer, opened from the login screen: the form, then the OTP sent to the mobile. */
public class RegisterActivity extends BaseActivity implements ResponseListener {

    /**
     * Set to this activity in setupViews and used for the network check.
     */
    public Context context;
    public LinearLayout parentLayout;
    public EditText nameEdit, emailEdit, countryCodeEdit, mobileEdit;
    public TextView languageView, selectedSystemsView, termsView;
    public CheckBox termsCheck;
    public Button joinButton;
    /**
     * phoneNumber is copied from the trimmed mobile field just before sending, so the OTP dialog
     * gets the number that was actually sent even if the field is edited later.
     */
    public String phoneNumber = "", selectedLanguageCodes = "", selectedSystems = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    public void setupViews() {
        // Until this method runs, every view field is null.
        hostActivity = this;
        context = this;
        parentLayout = findViewById(R.id.parentLayout);
        nameEdit = findViewById(R.id.edtName);
        emailEdit = findViewById(R.id.edtEmail);
        countryCodeEdit = findViewById(R.id.edtCountryCode);
        mobileEdit = findViewById(R.id.edtMobile);
        languageView = findViewById(R.id.tvLanguages);
        selectedSystemsView = findViewById(R.id.tvSystems);
        termsCheck = findViewById(R.id.chkTerms);
        termsView = findViewById(R.id.tvTerms);
        joinButton = findViewById(R.id.btnJoin);
    }

    @Override
    public void setupData() {
        String terms = getString(R.string.terms_and_conditions);
        SpannableString text = new SpannableString(getString(R.string.join_accept_terms, terms));
        int start = text.toString().indexOf(terms);
        text.setSpan(new TermsLinkSpan(this), start, start + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsView.setText(text);
        // Without LinkMovementMethod the TermsLinkSpan would be drawn, but taps would not reach
        // it.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setupListeners() {
        languageView.setOnClickListener(this);
        selectedSystemsView.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    public void showProgressBar() {
        showProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLanguages:
                LanguageDialog languageDialog = new LanguageDialog();
                Bundle languageArgs = new Bundle();
                // The current selection goes to the dialog; an empty string means nothing is
                // chosen yet.
                languageArgs.putString("selectedLanguages", selectedLanguageCodes);
                languageDialog.setArguments(languageArgs);
                languageDialog.show(getSupportFragmentManager(), "LANGUAGE_DIALOG");
                break;
            case R.id.tvSystems:
                LanguageChooserDialog systemsDialog = new LanguageChooserDialog();
                Bundle systemArgs = new Bundle();
                // The systems dialog gets the current selection under the key sectedExperts.
                systemArgs.putString("sectedExperts", selectedSystems);
                systemsDialog.setArguments(systemArgs);
                systemsDialog.show(getSupportFragmentManager(), "SYSTEMS_DIALOG");
                break;
            case R.id.btnJoin:
                sendJoinRequest();
                break;
        }
    }

    /** Checks the form in order and reports the first gap; a complete form asks the server to send the OTP. */
    public void sendJoinRequest() {
        // The keyboard is hidden before any check, so it closes whether or not the form passes.
        AstroUtils.hideKeyboard(this);
        String mobile = StringHelper.getTrimmedText(mobileEdit);
        // Checks stop at the first failure, and each snackbar is anchored to the view at fault;
        // for example, a valid name with a bad email shows only the email message.
        if (StringHelper.getTrimmedLength(nameEdit) < 1) {
            showSnackbar(nameEdit, getString(R.string.join_enter_name));
        } else if (!AstroUtils.isValidEmail(StringHelper.getTrimmedText(emailEdit))) {
            showSnackbar(emailEdit, getString(R.string.email_three_v));
        } else if (StringHelper.getTrimmedLength(countryCodeEdit) < 1 || !AstroUtils.isPhoneNumber(mobile)) {
            showSnackbar(mobileEdit, getString(R.string.join_enter_mobile));
        } else if (selectedLanguageCodes.isEmpty()) {
            showSnackbar(languageView, getString(R.string.msg_choose_lang_title));
        } else if (selectedSystems.isEmpty()) {
            showSnackbar(selectedSystemsView, getString(R.string.msg_choose_systems_title));
        } else if (!termsCheck.isChecked()) {
            showSnackbar(termsCheck, getString(R.string.join_accept_terms_msg));
        } else if (!AstroUtils.isNetworkAvailable(context)) {
            showSnackbar(parentLayout, getString(R.string.no_internet));
        } else {
            // Progress is shown before sending, and both onResult and onError dismiss it.
            showProgressBar();
            phoneNumber = mobile;
            VartaAstrologerApplication application = VartaAstrologerApplication.instance;
            // The map starts with the key and device_id pairs, and the method name and form fields
            // are added after them.
            HashMap map = StringHelper.pairMap("key", AstroUtils.getApiKey(application), "device_id", AstroUtils.getDeviceId(application));
            map.put("methodName", "sendOTP");
            map.put("isapi", "1");
            map.put("name", StringHelper.getTrimmedText(nameEdit));
            map.put("email", StringHelper.getTrimmedText(emailEdit));
            map.put("countrycode", StringHelper.getTrimmedText(countryCodeEdit));
            map.put("phno", phoneNumber);
            map.put("languages", selectedLanguageCodes);
            map.put("systems", selectedSystems);
            map.put("pkgname", AstroUtils.getAppPackageName(application));
            map.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
            // The last argument, 1, is the request code that onResult receives for this call.
            AstroUtils.sendRequest(this, "https://api.service.example/join-request", map, 1);
        }
    }

    /** Answers of join-request: 1 the OTP was sent, 2 the OTP was checked, 3 the OTP was sent again. */
    @Override
    public void onResult(String response, int requestCode) {
        dismissProgress();
        try {
            JSONObject result = new JSONObject(response);
            // optString returns "" when status is missing, so an absent or non-"1" status counts
            // as a failure for every request code; the snackbar then shows the server's msg, or
            // the default error text if there is none.
            if (!"1".equals(result.optString("status"))) {
                showSnackbar(parentLayout, result.optString("msg", getString(R.string.server_error_msg)));
            } else if (requestCode == 1) {
                OtpVerifyDialog otpDialog = new OtpVerifyDialog();
                Bundle args = new Bundle();
                args.putString("country_code", StringHelper.getTrimmedText(countryCodeEdit));
                args.putString("mobile", phoneNumber);
                otpDialog.setArguments(args);
                otpDialog.show(getSupportFragmentManager(), "OTP_DIALOG");
            } else if (requestCode == 3) {
                showSnackbar(parentLayout, getString(R.string.otp_sent_again));
            } else if (requestCode == 2) {
                // Finds the OTP dialog by the tag it was shown with, dismisses it only if it is
                // still attached, then opens the join confirmation.
                DialogFragment otpDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("OTP_DIALOG");
                if (otpDialog != null) otpDialog.dismiss();
                new JoinConfirmDialog().show(getSupportFragmentManager(), "JOIN_CONFIRM_DIALOG");
            }
        } catch (Exception e) {
            // Any failure while handling the reply ends here with the generic server error, for
            // example a body that is not JSON.
            showSnackbar(parentLayout, getString(R.string.server_error_msg));
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Volley failures also clear the progress shown in sendJoinRequest.
        dismissProgress();
        showSnackbar(parentLayout, getString(R.string.server_error_msg));
    }
}
