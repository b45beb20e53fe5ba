package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        backend.BackendServer.start();
    }

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Types the e-mail and password, taps Sign in and waits for the server's answer. */
    static LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtMailId)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && activity.progressDialog != null && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static String snackbarText(LoginActivity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void seededAccountSignsInAndOpensTheDashboard() throws Exception {
        LoginActivity activity = signIn("meera.joshi@mail.example", "Tara#2024");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = activity.getSharedPreferences("VartaAstrologerPref", 0);
        assertTrue(prefs.getBoolean("IsLogin", false));
        assertEquals("5101", prefs.getString("ProfileId", ""));
        assertEquals("Meera Joshi", prefs.getString("ProfileName", ""));
        assertEquals("meera.joshi@mail.example", prefs.getString("emailid", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersAnswerAndStays() throws Exception {
        LoginActivity activity = signIn("meera.joshi@mail.example", "wrong");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        String shown = snackbarText(activity);
        assertTrue(shown, shown.startsWith(activity.getString(R.string.sign_up_validation_authentication_failed) + " ("));
        assertFalse(activity.getSharedPreferences("VartaAstrologerPref", 0).getBoolean("IsLogin", false));
    }

    @Test
    public void emptyFieldsAreStoppedBeforeAnyRequest() throws Exception {
        LoginActivity activity = signIn("", "Tara#2024");
        assertEquals(activity.getString(R.string.email_one_v), snackbarText(activity));
        assertNull(activity.progressDialog);
        activity = signIn("meera.joshi@mail.example", " ");
        assertEquals(activity.getString(R.string.enter_password), snackbarText(activity));
        assertNull(activity.progressDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
