package app.dialog2;

import android.text.Editable;
import android.text.TextWatcher;

/** Moves the focus on from OTP digit 3 once it is typed, and back to digit 2 when it is cleared. */
public class OtpDigit3Watcher implements TextWatcher {

    public final OtpVerifyDialog dialog;

    public OtpDigit3Watcher(OtpVerifyDialog dialog) {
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
            dialog.otpDigit4.requestFocus();
        } else if (s.length() == 0) {
            dialog.otpDigit2.requestFocus();
        }
    }
}
