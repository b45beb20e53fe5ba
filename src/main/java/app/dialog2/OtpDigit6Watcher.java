package app.dialog2;

import android.text.Editable;
import android.text.TextWatcher;

/** Moves the focus on from OTP digit 6 once it is typed, and back to digit 5 when it is cleared. */
public class OtpDigit6Watcher implements TextWatcher {

    public final OtpVerifyDialog dialog;

    public OtpDigit6Watcher(OtpVerifyDialog dialog) {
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
            dialog.verifyButton.requestFocus();
        } else if (s.length() == 0) {
            dialog.otpDigit5.requestFocus();
        }
    }
}
