package app.dialog2;

/** OTP digit 4: on to the next field once typed, back to digit 3 when cleared. */
public class OtpDigit4Watcher extends OtpDigit1Watcher {

    public OtpDigit4Watcher(OtpVerifyDialog dialog) {
        super(dialog.otpDigit5, dialog.otpDigit3);
    }
}
