package app.dialog2;

import android.text.Editable;
import android.text.TextWatcher;

/** Moves the focus on from OTP digit 1 once it is typed. */
public class OtpDigit1Watcher implements TextWatcher {

    public final OtpVerifyDialog dialog;

    public OtpDigit1Watcher(OtpVerifyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 1) {
            dialog.otpDigit2.requestFocus();
        }
    }
}
