package app.dialog2;

/** OTP digit 5: on to the next field once typed, back to digit 4 when cleared. */
public class OtpDigit5Watcher extends OtpDigit1Watcher {

    public OtpDigit5Watcher(OtpVerifyDialog dialog) {
        super(dialog.otpDigit6, dialog.otpDigit4);
    }
}
