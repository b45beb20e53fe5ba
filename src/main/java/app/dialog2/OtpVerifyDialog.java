/*
 * Dialog that collects a six-digit one-time code, one digit per EditText, and sends either a
 * resend or a verify request for the phone number held by the hosting RegisterActivity.
 * onCreateView binds the views, applies fonts, fills the description with the number from the
 * arguments and wires the close, resend and verify buttons to onClick. Verify goes through
 * submitOtp, which checks that all six fields are filled, hides the keyboard and posts the joined
 * code. Both requests build the same base parameter map, show the host's progress bar and go
 * through AstroUtils.sendRequest. The dialog must be hosted by a RegisterActivity, because both
 * paths cast getActivity() to it.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.RegisterActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.listeners.BaseActivity;
import app.textutil.StringHelper;
import app.util.AstroUtils;

import d.c.a.b.h.f.FontUtils;

import java.util.HashMap;

public class OtpVerifyDialog extends BaseDialogFragment implements View.OnClickListener {

    public TextView titleText;
    public TextView descText;
    public ImageView closeImage;
    public Button resendButton;
    public Button verifyButton;
    public Bundle args;
    public EditText otpDigit1;
    public EditText otpDigit2;
    public EditText otpDigit3;
    public EditText otpDigit4;
    public EditText otpDigit5;
    public EditText otpDigit6;
    /**
     * Read from the "country_code" and "mobile" arguments and used only to fill the description
     * text. The requests send RegisterActivity.phoneNumber instead.
     */
    public String countryCode;
    public String mobileNumber;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verify_otp_dialog, container);
        // The title feature is removed before the dialog's content is set, which requestFeature
        // requires. The transparent background lets the layout's own background show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        // Touches outside the dialog do not dismiss it; the close icon calls dismiss() instead.
        getDialog().setCanceledOnTouchOutside(false);
        args = getArguments();
        closeImage = (ImageView) view.findViewById(R.id.imgDialogClose);
        titleText = (TextView) view.findViewById(R.id.textDialogTitle);
        descText = (TextView) view.findViewById(R.id.tvDesc);
        otpDigit1 = (EditText) view.findViewById(R.id.edtNum1);
        otpDigit2 = (EditText) view.findViewById(R.id.edtNum2);
        otpDigit3 = (EditText) view.findViewById(R.id.edtNum3);
        otpDigit4 = (EditText) view.findViewById(R.id.edtNum4);
        otpDigit5 = (EditText) view.findViewById(R.id.edtNum5);
        otpDigit6 = (EditText) view.findViewById(R.id.edtNum6);
        resendButton = (Button) view.findViewById(R.id.btnResend);
        verifyButton = (Button) view.findViewById(R.id.btnVerify);

        otpDigit1.requestFocus();
        FontUtils.setTextViewFont(getActivity(), titleText, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(getActivity(), descText, "fonts/OpenSans-Regular.ttf");

        FontUtils.setEditTextFont(getActivity(), otpDigit1, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(getActivity(), otpDigit2, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(getActivity(), otpDigit3, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(getActivity(), otpDigit4, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(getActivity(), otpDigit5, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(getActivity(), otpDigit6, "fonts/OpenSans-Regular.ttf");

        FontUtils.setButtonFont(getActivity(), resendButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(getActivity(), verifyButton, "fonts/OpenSans-Bold.ttf");

        if (args != null) {
            countryCode = args.getString("country_code");
            mobileNumber = args.getString("mobile");
            String orgDesc = descText.getText().toString();
            // Every "#" in the layout's description text is replaced by the country code and
            // number joined with a hyphen, so code "1" and number "5550100" give "1-5550100". If
            // either argument is missing, string concatenation inserts "null" in its place.
            String modifyDesc = orgDesc.replace("#", countryCode + "-" + mobileNumber);
            descText.setText(modifyDesc);
        }

        closeImage.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);

        // Each digit field gets its own watcher class, and each watcher is built with a reference
        // to this dialog.
        otpDigit1.addTextChangedListener(new OtpDigit1Watcher(this));
        otpDigit2.addTextChangedListener(new OtpDigit2Watcher(this));
        otpDigit3.addTextChangedListener(new OtpDigit3Watcher(this));
        otpDigit4.addTextChangedListener(new OtpDigit4Watcher(this));
        otpDigit5.addTextChangedListener(new OtpDigit5Watcher(this));
        otpDigit6.addTextChangedListener(new OtpDigit6Watcher(this));

        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id; only the three views wired above reach this method.
        switch (view.getId()) {
            case R.id.imgDialogClose:
                dismiss();
                break;

            // The resend request carries no code. It sends the base map with methodName
            // "resendOTP" and request type 3, while submitOtp uses "submitOTP" and type 2 against
            // the same endpoint.
            case R.id.btnResend:
                RegisterActivity registerActivity = (RegisterActivity) getActivity();
                // Without a network connection no request is made, and the host shows the
                // no-internet snackbar on its parent layout.
                if (AstroUtils.isNetworkAvailable(registerActivity.context)) {
                    registerActivity.showProgressBar();
                    String phoneNumber = registerActivity.phoneNumber;
                    VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                    String deviceId = AstroUtils.getDeviceId(application);
                    // pairMap seeds the map with the API key and device id, and the remaining
                    // fields are added in place. The language always comes from
                    // AppConstants.defaultIndex, not from the application's current language
                    // index.
                    HashMap map = StringHelper.pairMap("key", AstroUtils.getApiKey(application), "device_id", deviceId);
                    map.put("methodName", "resendOTP");
                    map.put("isapi", "1");
                    map.put("phno", phoneNumber);
                    map.put("pkgname", AstroUtils.getAppPackageName(application));
                    map.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                    AstroUtils.sendRequest(registerActivity, "https://api.service.example/join-request", map, 3);
                } else {
                    registerActivity.showSnackbar(registerActivity.parentLayout, registerActivity.getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.btnVerify:
                try {
                    // Any exception from submitOtp, such as a failed cast of the host activity, is
                    // caught and only printed.
                    submitOtp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Checks only that each of the six fields is non-empty; the content is not checked for digits
     * here. If any field is empty, a snackbar asking for the code is anchored on the verify button
     * and nothing is sent.
     */
    public final void submitOtp() {
        String otpDigit_1 = otpDigit1.getText().toString();
        String otpDigit_2 = otpDigit2.getText().toString();
        String otpDigit_3 = otpDigit3.getText().toString();
        String otpDigit_4 = otpDigit4.getText().toString();
        String otpDigit_5 = otpDigit5.getText().toString();
        String otpDigit_6 = otpDigit6.getText().toString();
        if (!otpDigit_1.isEmpty() && !otpDigit_2.isEmpty() && !otpDigit_3.isEmpty() && !otpDigit_4.isEmpty() && !otpDigit_5.isEmpty() && !otpDigit_6.isEmpty()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the dialog window has a focused view, because
            // hideSoftInputFromWindow needs that view's window token.
            View currentFocusView = getDialog().getCurrentFocus();
            if (currentFocusView != null) {
                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
            // The code is built in field order: the first five values go to buildFive, and the
            // sixth is appended to the StringBuilder it returns.
            String otp = StringHelper.buildFive(otpDigit_1, otpDigit_2, otpDigit_3, otpDigit_4, otpDigit_5).append(otpDigit_6).toString();
            RegisterActivity registerActivity = (RegisterActivity) getActivity();
            if (AstroUtils.isNetworkAvailable(registerActivity.context)) {
                registerActivity.showProgressBar();
                String phoneNumber = registerActivity.phoneNumber;
                VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                String deviceId = AstroUtils.getDeviceId(application);
                HashMap map = StringHelper.pairMap("key", AstroUtils.getApiKey(application), "device_id", deviceId);
                map.put("methodName", "submitOTP");
                map.put("isapi", "1");
                map.put("phno", phoneNumber);
                map.put("otpno", otp);
                // Unlike the resend request, this map also carries the entered code under "otpno"
                // and an app name under AppConstants.APP_NAME_KEY.
                map.put(AppConstants.APP_NAME_KEY, "varta panel app");
                map.put("pkgname", AstroUtils.getAppPackageName(application));
                map.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                AstroUtils.sendRequest(registerActivity, "https://api.service.example/join-request", map, 2);
            } else {
                registerActivity.showSnackbar(registerActivity.parentLayout, registerActivity.getResources().getString(R.string.no_internet));
            }
        } else {
            ((BaseActivity) getActivity()).showSnackbar(verifyButton, getActivity().getString(R.string.enter_otp));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



}
