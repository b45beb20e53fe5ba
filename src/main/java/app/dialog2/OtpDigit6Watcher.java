package app.dialog2;

/** OTP digit 6: on to the next field once typed, back to digit 5 when cleared. */
public class OtpDigit6Watcher extends OtpDigit1Watcher {

    public OtpDigit6Watcher(OtpVerifyDialog dialog) {
        super(dialog.verifyButton, dialog.otpDigit5);
    }
}
