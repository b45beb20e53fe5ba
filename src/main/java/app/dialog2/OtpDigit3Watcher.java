package app.dialog2;

/** OTP digit 3: on to the next field once typed, back to digit 2 when cleared. */
public class OtpDigit3Watcher extends OtpDigit1Watcher {

    public OtpDigit3Watcher(OtpVerifyDialog dialog) {
        super(dialog.otpDigit4, dialog.otpDigit2);
    }
}
