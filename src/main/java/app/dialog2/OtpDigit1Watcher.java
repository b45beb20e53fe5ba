package app.dialog2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Moves the focus on from an OTP digit once it is typed, and back to the one before when it is cleared. */
public class OtpDigit1Watcher implements TextWatcher {

    public final View next, previous;

    public OtpDigit1Watcher(OtpVerifyDialog dialog) {
        this(dialog.otpDigit2, null);
    }

    public OtpDigit1Watcher(View next, View previous) {
        this.next = next;
        this.previous = previous;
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
            next.requestFocus();
        } else if (s.length() == 0 && previous != null) {
            previous.requestFocus();
        }
    }
}
