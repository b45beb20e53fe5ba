package app.dialog2;

/** OTP digit 2: on to the next field once typed, back to digit 1 when cleared. */
public class OtpDigit2Watcher extends OtpDigit1Watcher {

    public OtpDigit2Watcher(OtpVerifyDialog dialog) {
        super(dialog.otpDigit3, dialog.otpDigit1);
    }
}
