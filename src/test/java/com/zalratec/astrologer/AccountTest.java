/*
 * Robolectric tests of the account screens: the join form (validation, language and system choice,
 * OTP verification and resend, the terms link), push-token registration after sign-in, and the
 * lost-connection warning. The static helpers build on LoginTest, which sets up the backend for
 * each test and records the screens and services the app starts. A test drives the UI, lets the
 * main looper run with idle(), then reads the server's side through server() to compare it with
 * what the app sent.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;
import com.zalratec.astrologer.activity.RegisterActivity;
import com.zalratec.astrologer.fcmservice.MyCloudRegistrationService;

import app.dialog2.JoinConfirmDialog;
import app.dialog2.OtpVerifyDialog;
import app.listeners.TermsLinkSpan;
import app.util.AstroUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void serverAndDevice() throws Exception {
        // Every test starts from LoginTest.host(), the shared setup for the backend and the
        // device.
        LoginTest.host();
    }

    /** Calls a static String method of the backend stand-in as it serves (from the system class loader). */
    static Object server(String cls, String method, String arg) throws Exception {
        // Loads class "backend." + cls by name, calls its static method that takes one String, and
        // turns the result into a String, or null when the method returns null;
        // LoginTest.backendState wraps the call. For ("AccountRoutes", "otp", "9811122233") it
        // reads the OTP the server holds for that mobile, or null if none was issued.
        return LoginTest.backendState(() -> java.util.Objects.toString(ClassLoader.getSystemClassLoader().loadClass("backend." + cls).getMethod(method, String.class).invoke(null, arg), null));
    }

    static void idle() {
        // Runs every task now queued on the main looper, so posted UI work and callbacks have
        // happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForAnswer(RegisterActivity activity) throws Exception {
        idle();
        // Polls for at most 100 rounds of 50 ms, about 5 seconds, while the form's progress dialog
        // is showing. If the dialog never appears or is still up at the limit, the helper simply
        // returns.
        for (int i = 0; i < 100 && activity.progressDialog != null && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static String snackbarText(android.app.Activity activity) {
        return LoginTest.snackbarText(activity);
    }

    /** The login screen as the launcher opens it or, from a screen it opened, as Back returns to it. */
    static LoginActivity login() throws Exception {
        // With no screen recorded yet, a launcher start is simulated. Otherwise a front screen
        // that is not the login screen is backed out of, and the LoginActivity start is taken from
        // what LoginTest recorded.
        if (LoginTest.screens.isEmpty()) return LoginTest.open(LoginActivity.class, null).get();
        android.app.Activity front = LoginTest.screens.get(LoginTest.screens.size() - 1).get();
        if (!(front instanceof LoginActivity)) front.onBackPressed();
        return LoginTest.started(LoginActivity.class).get();
    }

    /** Opens the join form from the login screen's "Join as an astrologer". */
    static RegisterActivity openJoinForm() throws Exception {
        // btnCreateLL is the login screen's join entry; the click is expected to start
        // RegisterActivity.
        login().findViewById(R.id.btnCreateLL).performClick();
        return LoginTest.started(RegisterActivity.class).get();
    }

    /** Opens the list behind {@code entry}, ticks the given rows and taps OK. */
    static void choose(RegisterActivity activity, int entry, String tag, int... rows) {
        activity.findViewById(entry).performClick();
        idle();
        // The chooser lives in a DialogFragment found by its tag; its content view holds the list
        // and the OK button.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(android.R.id.content);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The explicit measure and layout, at 1000 by 4000 px, make the RecyclerView bind its rows
        // so that findViewHolderForAdapterPosition can find them. A row outside the laid-out area
        // would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Each listed row's radioLang is clicked once, in the order given.
        for (int row : rows) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.radioLang).performClick();
        dialog.findViewById(R.id.butChooseLanguageOk).performClick();
        idle();
    }

    static RegisterActivity fillAndSend(String name, String mobile, boolean languages, boolean terms) throws Exception {
        RegisterActivity activity = openJoinForm();
        ((EditText) activity.findViewById(R.id.edtName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("ravi.sharma@mail.example");
        ((EditText) activity.findViewById(R.id.edtMobile)).setText(mobile);
        // Languages rows 0 and 1, and systems rows 0 and 3; the join test shows these give Hindi,
        // English and Vedic, Vastu.
        if (languages) choose(activity, R.id.tvLanguages, "LANGUAGE_DIALOG", 0, 1);
        choose(activity, R.id.tvSystems, "SYSTEMS_DIALOG", 0, 3);
        ((CheckBox) activity.findViewById(R.id.chkTerms)).setChecked(terms);
        // The join tap either stops at a form check or sends the request, and waitForAnswer covers
        // both.
        activity.findViewById(R.id.btnJoin).performClick();
        waitForAnswer(activity);
        return activity;
    }

    static OtpVerifyDialog otpDialog(RegisterActivity activity) {
        return (OtpVerifyDialog) activity.getSupportFragmentManager().findFragmentByTag("OTP_DIALOG");
    }

    static void enterOtp(RegisterActivity activity, String otp) throws Exception {
        OtpVerifyDialog dialog = otpDialog(activity);
        // The six OTP boxes in order; otp needs at least six characters, and one goes into each
        // box.
        EditText[] digits = {dialog.otpDigit1, dialog.otpDigit2, dialog.otpDigit3, dialog.otpDigit4, dialog.otpDigit5, dialog.otpDigit6};
        for (int i = 0; i < 6; i++) digits[i].setText(otp.substring(i, i + 1));
        dialog.verifyButton.performClick();
        waitForAnswer(activity);
    }

    @Test
    public void joinRequestIsVerifiedByTheOtpSentToTheMobile() throws Exception {
        RegisterActivity activity = fillAndSend("Ravi Sharma", "9811122233", true, true);
        // The stored value joins the codes with a bare comma; the shown text uses a comma and a
        // space.
        assertEquals("Hindi,English", activity.selectedLanguageCodes);
        assertEquals("Hindi, English", activity.languageView.getText().toString());
        assertEquals("Vedic, Vastu", activity.selectedSystemsView.getText().toString());
        OtpVerifyDialog dialog = otpDialog(activity);
        assertNotNull(dialog);
        // The mobile is shown with the 91 prefix and a dash.
        assertEquals("Enter the OTP we sent to 91-9811122233", dialog.descText.getText().toString());
        dialog.otpDigit1.setText("4");
        // Typing one digit moves focus on to the next box.
        assertTrue(dialog.otpDigit2.hasFocus());

        // The server's own OTP for the mobile is typed back. That closes the OTP dialog and opens
        // the join confirmation, whose home button finishes the form.
        enterOtp(activity, (String) server("AccountRoutes", "otp", "9811122233"));
        assertNull(otpDialog(activity));
        JoinConfirmDialog confirm = (JoinConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("JOIN_CONFIRM_DIALOG");
        confirm.homeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongOtpIsRefusedAndResendSendsANewOne() throws Exception {
        RegisterActivity activity = fillAndSend("Ravi Sharma", "9811122233", true, true);
        String first = (String) server("AccountRoutes", "otp", "9811122233");
        // The wrong code is picked so it can never equal the real one: 111111 when the server's
        // code is 000000, otherwise 000000.
        enterOtp(activity, first.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong OTP", snackbarText(activity));
        assertNotNull(otpDialog(activity));

        otpDialog(activity).resendButton.performClick();
        waitForAnswer(activity);
        assertEquals(activity.getString(R.string.otp_sent_again), snackbarText(activity));
        String second = (String) server("AccountRoutes", "otp", "9811122233");
        // If the resend issued a different code, the first one must now be refused; if the server
        // reissued the same code, that check is skipped. The second code then completes the join.
        if (!second.equals(first)) {
            enterOtp(activity, first);
            assertEquals("Wrong OTP", snackbarText(activity));
        }
        enterOtp(activity, second);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("JOIN_CONFIRM_DIALOG"));
    }

    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        RegisterActivity activity = openJoinForm();
        TextView terms = activity.findViewById(R.id.tvTerms);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), TermsLinkSpan.class)[0].onClick(terms);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vendor-site.example/app/terms-and-conditions.asp", view.getDataString());
    }

    @Test
    public void incompleteFormIsStoppedBeforeAnyRequest() throws Exception {
        // Each round opens a fresh form from the login screen and breaks one thing: a name of only
        // a space, a five-digit mobile, no languages, then unchecked terms. Each round expects its
        // own snackbar.
        RegisterActivity activity = fillAndSend(" ", "9811122233", true, true);
        assertEquals(activity.getString(R.string.join_enter_name), snackbarText(activity));
        assertNull(activity.progressDialog);
        activity = fillAndSend("Ravi Sharma", "98111", true, true);
        assertEquals(activity.getString(R.string.join_enter_mobile), snackbarText(activity));
        activity = fillAndSend("Ravi Sharma", "9811122233", false, true);
        assertEquals(activity.getString(R.string.msg_choose_lang_title), snackbarText(activity));
        activity = fillAndSend("Ravi Sharma", "9811122233", true, false);
        assertEquals(activity.getString(R.string.join_accept_terms_msg), snackbarText(activity));
        assertNull(activity.progressDialog);
        // With no OTP on the server for this mobile, none of the four rounds reached it.
        assertNull(server("AccountRoutes", "otp", "9811122233"));
    }

    @Test
    public void registeredMobileIsRefusedByTheServer() throws Exception {
        RegisterActivity activity = fillAndSend("Meera Joshi", "9800012345", true, true);
        // This mobile is already registered on the server, so the join is refused with the
        // server's message and no OTP dialog opens.
        assertEquals("This mobile number is already registered", snackbarText(activity));
        assertNull(otpDialog(activity));
    }

    @Test
    public void signInRegistersThePushTokenWithTheServer() throws Exception {
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        Context app = RuntimeEnvironment.getApplication();
        LoginTest.runStarted();
        // Sign-in must start MyCloudRegistrationService. runStarted performs the starts LoginTest
        // recorded, and ran lists them.
        assertTrue(LoginTest.ran.stream().anyMatch(started -> started.getComponent().getClassName().equals(MyCloudRegistrationService.class.getName())));
        String token = AstroUtils.getRegistrationId(app);
        assertFalse(token.isEmpty());
        // Waits until the server's account record for AST5101 holds the device's registration id
        // as token_id. The assertEquals after it reports the actual value if the wait ends without
        // a match.
        LoginTest.runUntil(() -> {
            try {
                return token.equals(new JSONObject(server("BackendServer", "account", "AST5101").toString()).optString("token_id"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(token, new JSONObject(server("BackendServer", "account", "AST5101").toString()).optString("token_id"));
    }

    @Test
    public void lostConnectionShowsAnIndefiniteWarningOnTheOpenScreen() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(false);
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a disconnected mobile network and broadcasts
        // CONNECTIVITY_ACTION, which the dashboard's receiver1 turns into a snackbar.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(dashboard.getString(R.string.nw_conn_lost),
                ((TextView) dashboard.receiver1.snackbar.getView().findViewById(R.id.snackbar_text)).getText().toString());
        // The warning must stay until the connection returns, hence LENGTH_INDEFINITE.
        assertEquals(Snackbar.LENGTH_INDEFINITE, dashboard.receiver1.snackbar.getDuration());
        assertTrue(dashboard.receiver1.snackbar.isShownOrQueued());

        // A connected network and a second broadcast must dismiss the warning again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        dashboard.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(dashboard.receiver1.snackbar.isShownOrQueued());
    }
}
