/*
 * Robolectric tests of the forgotten-password screen, run against the server that LoginTest.host
 * starts before each test. request drives the whole flow: it signs in through AccountTest.login,
 * taps the forgotten-password link, types the address, sends it and waits for the request to
 * settle. The tests then read the outcome from the tagged MessageDialog or from the snackbar.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zalratec.astrologer.activity.ActForgetPassword;

import app.dialog.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Before
    public void server() throws Exception {
        LoginTest.host();
    }

    /**
     * Returns the screen after the send has settled, so callers can read the dialog, the snackbar
     * or progressDialog straight away.
     */
    static ActForgetPassword request(String email) throws Exception {
        AccountTest.login().findViewById(R.id.textViewForgetPass).performClick();
        ActForgetPassword activity = LoginTest.started(ActForgetPassword.class).get();
        ((EditText) activity.findViewById(R.id.etUserName)).setText(email);
        activity.findViewById(R.id.btnSendPass).performClick();
        // Runs the click's posted work first, so progressDialog is already set before the loop
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds in all. The loop stops early
        // once progressDialog is null or hidden, so an address rejected before any request returns
        // at once.
        for (int i = 0; i < 100 && activity.progressDialog != null && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static String snackbarText(ActForgetPassword activity) {
        return LoginTest.snackbarText(activity);
    }

    @Test
    public void knownAccountIsToldThePasswordWasMailed() throws Exception {
        ActForgetPassword activity = request("meera.joshi@mail.example");
        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("ACT_FORGET_PASS");
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.email_succecfully_send), dialog.messageText);
    }

    @Test
    public void unknownAccountAndBadAddressAreReported() throws Exception {
        ActForgetPassword unknown = request("nobody@mail.example");
        assertEquals(unknown.getString(R.string.user_id_not_exists), snackbarText(unknown));
        ActForgetPassword activity = request("not-an-address");
        assertEquals(activity.getString(R.string.email_three_v), snackbarText(activity));
        // The malformed address is refused before any request is made, so no progress dialog is
        // ever created.
        assertNull(activity.progressDialog);
    }
}
