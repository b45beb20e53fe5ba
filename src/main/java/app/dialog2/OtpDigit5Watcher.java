package app.dialog2;

import android.text.Editable;
import android.text.TextWatcher;

/** Moves the focus on from OTP digit 5 once it is typed, and back to digit 4 when it is cleared. */
public class OtpDigit5Watcher implements TextWatcher {

    public final OtpVerifyDialog dialog;

    public OtpDigit5Watcher(OtpVerifyDialog dialog) {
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
            dialog.otpDigit6.requestFocus();
        } else if (s.length() == 0) {
            dialog.otpDigit4.requestFocus();
        }
    }
}
