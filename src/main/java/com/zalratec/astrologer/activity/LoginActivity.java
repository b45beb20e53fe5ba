/*
 * Runs the login screen: on first creation it copies shortcut entries from a string array resource
 * into the SQLite SHORTCUTS table, guarded by a shared-preferences flag. setupData binds the
 * views, starts the cloud registration service and routes the launching intent, saving
 * notification extras first. A valid sign-in click sends a request through AstroUtils.sendRequest
 * with this activity as listener, and onResult parses the JSON reply and, on success, saves the
 * profile and opens the dashboard. handleIntent and openDashboard share pendingUri and
 * intentAction, so a link received before login can be forwarded to the dashboard. setupData and
 * the click handlers use hostActivity, which setupViews assigns.
 */
package com.zalratec.astrologer.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.fcmservice.MyCloudRegistrationService;

import d.c.a.b.h.f.FontUtils;
import app.constants.NotificationConstants;
import app.constants.AppConstants;
import app.database.DatabaseHelper;
import app.listeners.BaseActivity;
import app.network.ResponseListener;
import app.textutil.StringHelper;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so the reply to the login request arrives in onResult or
 * onError on this same instance.
 */
public class LoginActivity extends BaseActivity implements ResponseListener {

    public EditText emailEdit, passwordEdit;
    public Button signInButton;
    /**
     * Copied from the edit fields when sign-in is clicked and kept until onResult, which passes
     * them to saveLoginData.
     */
    public String email = "", password = "";
    /**
     * Data URI of the intent last given to handleIntent; openDashboard forwards it as a VIEW
     * intent, and saveLoginData clears it before opening the dashboard.
     */
    public Uri pendingUri;
    public TextView headingTV, heading2TV, heading3TV, dontAccountTV, createAccountTV, forgetPassTV;
    public LinearLayout createLayout;
    /**
     * Starts empty and keeps its previous value when handleIntent receives a null intent.
     */
    public String intentAction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /*
         *  Here, we first read if values is saved or not saved locally.
         *  if it is already saved the we don't need to save it again otherwise
         *  the all shortcut details will be saved in SQLite database table.
         */
        SharedPreferences prefs = getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE);
        // The flag is only written after the whole array has been processed without an exception,
        // so a failure part-way leaves it false and the next onCreate runs the inserts again.
        boolean is_save_shortcut = prefs.getBoolean("shortcut_save", false);
        if (!is_save_shortcut) {
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(LoginActivity.this);

                String shortcuts_list[] = getResources().getStringArray(R.array.shortcut_list);

                if (shortcuts_list != null && shortcuts_list.length > 0) {
                    for (int i = 0; i < shortcuts_list.length; i++) {
                        // Each entry is split on '-': for "abc-Hello there" head becomes "/abc"
                        // and content "Hello there"; text after a second dash is dropped, and an
                        // entry with nothing after the dash throws, which the outer catch
                        // swallows, ending the loop without setting the flag.
                        String[] shortcutStrings = shortcuts_list[i].split("-");
                        String head = shortcutStrings[0], content = shortcutStrings[1];

                        // An entry such as "-x" gives an empty head and is skipped rather than
                        // inserted.
                        if (!head.equals("") && !content.equals("")) {
                            insertShortcutData(databaseHelper, "/" + head, content);
                        }
                    }

                    /* Once all data save then boolean flag for shortcut
                     * changed to true.
                     */
                    @SuppressLint("CommitPrefEdits")
                    SharedPreferences.Editor shortCutEditor = getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).edit();
                    shortCutEditor.putBoolean("shortcut_save", true);
                    // commit writes synchronously, so the flag is stored before onCreate
                    // continues.
                    shortCutEditor.commit();
                }
            } catch (Exception ignored) {
            }
        }

    }


    @Override
    public void setupViews() {
        // setupData, the click handlers and the result callbacks use hostActivity as their
        // context; this is where it is assigned.
        hostActivity = this;

    }

    /**
     * Opens a writable database for a single SHORTCUTS row and closes it in finally, so each call
     * gets and releases its own connection even when the insert throws.
     */
    private void insertShortcutData(DatabaseHelper databaseHelper, String shortcutHead, String shortCutContent) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("head", shortcutHead);
            contentValues.put("content", shortCutContent);
            database.insert("SHORTCUTS", null, contentValues);
        } finally {
            database.close();
        }
    }

    @Override
    public void setupData() {
        // setupListeners dereferences createLayout, signInButton and forgetPassTV, so it depends
        // on these lookups having run.
        headingTV = (TextView) findViewById(R.id.headingTV);
        heading2TV = (TextView) findViewById(R.id.heading2TV);
        heading3TV = (TextView) findViewById(R.id.heading3TV);
        createLayout = (LinearLayout) findViewById(R.id.btnCreateLL);
        dontAccountTV = (TextView) findViewById(R.id.dontAcTV);
        createAccountTV = (TextView) findViewById(R.id.createTV);
        emailEdit = (EditText) findViewById(R.id.edtMailId);
        passwordEdit = (EditText) findViewById(R.id.edtPassword);
        signInButton = (Button) findViewById(R.id.btnSignIn);
        forgetPassTV = (TextView) findViewById(R.id.textViewForgetPass);

        FontUtils.setTextViewFont(hostActivity, headingTV, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, heading2TV, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, heading3TV, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, createAccountTV, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, dontAccountTV, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(hostActivity, emailEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(hostActivity, passwordEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, forgetPassTV, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setButtonFont(hostActivity, signInButton, "fonts/OpenSans-Bold.ttf");
        AstroUtils.putVartaString(LoginActivity.this, "", "ChatLogStr");

        try {

            Intent cloudIntent = new Intent(LoginActivity.this, MyCloudRegistrationService.class);
            // Started here and again after a successful login; an exception from startService is
            // caught so the screen still sets up.
            startService(cloudIntent);
        } catch (Exception ex) {
            ex.toString();
        }

        try {
            Intent intent;
            Bundle extras = null;
            extras = getIntent().getExtras();
            // Extras mean the launch may come from a notification: title and text come from the
            // android.title and android.text keys, and a missing link is treated as empty.
            if (extras != null) {
                String link = extras.getString("link");
                String title = extras.getString("android.title");
                String messageQ = extras.getString("android.text");
                if (link == null) {
                    link = "";
                }
                // A notification row is only considered when both title and text are non-empty;
                // saveNotification may still skip it depending on the link.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(messageQ))
                    saveNotification(messageQ, title, link, "");

                // With no link the launching intent itself is routed; a store link is opened in an
                // external viewer and this screen finishes; any other link is wrapped in a new
                // VIEW intent so handleIntent treats it like a deep link.
                if (TextUtils.isEmpty(link)) {
                    intent = getIntent();
                    handleIntent(intent);
                } else {
                    String blogBasePath = AppConstants.baseUrl;
                    if (link.contains("https://play.google.com")) {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(link));
                        startActivity(intent1);
                        finish();
                    } else {
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        handleIntent(intent);
                    }
                }
            } else {
                // Without extras the launching intent is routed directly, so deep links arriving
                // as intent data still reach handleIntent.
                intent = getIntent();
                handleIntent(intent);

            }
        } catch (Exception e) {

        }


    }


    public final void saveLoginData(String email, String password, JSONObject jsonObject) {
        // Each field is read only if its key exists, otherwise left empty (false for
        // ChatAutomatedCall); getBoolean throws for a value that is neither a boolean nor the text
        // true/false, and the outer catch then logs it without opening the dashboard.
        try {
            Boolean isChatAutomated = false;
            String profileId = jsonObject.has("ProfileId") ? jsonObject.getString("ProfileId") : "";
            String userId = jsonObject.has("userid") ? jsonObject.getString("userid") : "";
            isChatAutomated = jsonObject.has("ChatAutomatedCall") ? jsonObject.getBoolean("ChatAutomatedCall") : isChatAutomated;
            String mobile = jsonObject.has("mobile") ? jsonObject.getString("mobile") : "";
            String profileName = jsonObject.has("ProfileName") ? jsonObject.getString("ProfileName") : "";
            String profileUrl = jsonObject.has("ProfileUrl") ? jsonObject.getString("ProfileUrl") : "";
            String boostPercent = jsonObject.has("boostpercent") ? jsonObject.getString("boostpercent") : "";
            String isProfileBoost = jsonObject.has("IsProfileBoost") ? jsonObject.getString("IsProfileBoost") : "";
            String followCount = jsonObject.has("astrofollowcount") ? jsonObject.getString("astrofollowcount") : "";
            String experience = jsonObject.has("Experience") ? jsonObject.getString("Experience") : "";
            String rating = jsonObject.has("Rating") ? jsonObject.getString("Rating") : "";
            String profileURLText = jsonObject.has("ProfileURLText") ? jsonObject.getString("ProfileURLText") : "";
            String partnerId = jsonObject.has("PartnerId") ? jsonObject.getString("PartnerId") : "";

            // When the reply has no userid, the entered email is stored as the user id.
            if (TextUtils.isEmpty(userId)) {
                userId = email;
            }

            AstroUtils.saveProfile(hostActivity, profileId, userId, password, email, profileName, mobile, profileUrl, true, isChatAutomated, boostPercent, isProfileBoost, followCount, partnerId, profileURLText, experience, rating);

            int currentLan = VartaAstrologerApplication.instance.languageIndex;
            AstroUtils.getRegistrationId(hostActivity.getApplicationContext());
            AstroUtils.subscribeToTopic("VA_JOIN", hostActivity);
            AstroUtils.subscribeToTopic("VA_LOGGEDIN", hostActivity);

            try {
                Intent cloudIntent = new Intent(LoginActivity.this, MyCloudRegistrationService.class);
                startService(cloudIntent);
            } catch (Exception ex) {
                ex.toString();
            }
            // Cleared so openDashboard starts the dashboard without forwarding a link after a
            // manual sign-in.
            pendingUri = null;
            openDashboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setupListeners() {
        createLayout.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        forgetPassTV.setOnClickListener(this);

    }

    /**
     * Logged-in users go to the dashboard; otherwise a VIEW link other than the chat invite is opened.
     */
    public final void handleIntent(Intent intent) {
        try {

            // A null intent leaves pendingUri and intentAction from the previous call in place.
            if (intent != null) {
                pendingUri = intent.getData();
                intentAction = intent.getAction();
            }

            // The logged-in check comes first, so a logged-in user goes to the dashboard with
            // pendingUri forwarded, whatever the action.
            if (AstroUtils.isLoggedIn(hostActivity)) {
                openDashboard();
            } else if (Intent.ACTION_VIEW.equals(intentAction)) {
                // Chat invite links, with either scheme and in any letter case, are never opened
                // here while logged out; any other VIEW link is handed to openInBrowser.
                if (pendingUri != null && (!pendingUri.toString().equalsIgnoreCase("http://web.host.example/chatInvite"))
                        && (!pendingUri.toString().equalsIgnoreCase("https://web.host.example/chatInvite"))) {
                    AstroUtils.openInBrowser(hostActivity, pendingUri);
                }
            }
        } catch (Exception e) {
            // Any exception, for example from openInBrowser, still sends a logged-in user to the
            // dashboard.
            e.printStackTrace();
            if (AstroUtils.isLoggedIn(hostActivity)) {
                openDashboard();
            }
        }
    }

    public final void openDashboard() {
        Intent intentLogin = new Intent(hostActivity, DashboardActivity.class);
        // The dashboard intent only becomes a VIEW intent when a URI is pending; finish then
        // removes the login screen from the back stack.
        if (pendingUri != null) {
            intentLogin.setAction(Intent.ACTION_VIEW);
            intentLogin.setData(pendingUri);
        }
        startActivity(intentLogin);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreateLL:
                Intent registerintent = new Intent(hostActivity, RegisterActivity.class);
                startActivity(registerintent);

                break;

            // The && stops at the first failing field, so at most one validation snackbar is shown
            // per click.
            case R.id.btnSignIn:
                AstroUtils.hideKeyboard(hostActivity);
                if ((validateField(emailEdit, getString(R.string.email_one_v)) &&
                        validateField(passwordEdit, getString(R.string.enter_password)))) {
                    AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.loginEvent, null);
                    AstroUtils.logFirebaseEvent(AppConstants.loginEvent, AppConstants.itemClickEvent);
                    email = emailEdit.getText().toString();
                    password = passwordEdit.getText().toString();
                    // The request language comes from AppConstants.defaultIndex, not from the
                    // application's languageIndex.
                    int default_language_index = AppConstants.defaultIndex;
                    if (AstroUtils.isNetworkAvailable(hostActivity)) {
                        showProgress();

                        String astrologerLogingUrl = AppConstants.baseUrl;
                        VartaAstrologerApplication app = VartaAstrologerApplication.instance;
                        String deviceId = AstroUtils.getDeviceId(app);
                        String appKey = AstroUtils.getAppSignature(app);
                        String tokenId = AstroUtils.getRegistrationId(app);
                        String lat = AstroUtils.getPreferenceString(app, "latitude", "");
                        String lon = AstroUtils.getPreferenceString(app, "longitude", "");
                        String city = AstroUtils.getPreferenceString(app, "city", "");

                        astrologerLogingUrl = "https://api.host.example/sdk/astrologer-login";
                        // ma and pw carry the typed email and password untrimmed, although
                        // validation trims; latitude, longitude and city come from saved
                        // preferences and are empty when never stored.
                        HashMap<String,String> params = new HashMap<>();
                        params.put("ma",email);
                        params.put("pw",password);
                        params.put("key", appKey);
                        params.put("latitude",lat);
                        params.put("longitude",lon);
                        params.put("city",city);
                        params.put("device_id",deviceId);
                        params.put("token_id",tokenId);
                        params.put("packageName","com.example.astrologer");
                        params.put("appversion","6.6");
                        params.put("isAutomaticLogin","0");
                        params.put("lang", AstroUtils.getLanguageCode(default_language_index));
                        AstroUtils.sendRequest(this, astrologerLogingUrl, params, 0);


                    } else {
                        showSnackbar(signInButton, getResources().getString(R.string.no_internet));
                    }
                }
                break;

            case R.id.textViewForgetPass:
                AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.forgetPasswordEvent, null);
                AstroUtils.logFirebaseEvent(AppConstants.forgetPasswordEvent, AppConstants.itemClickEvent);
                Intent intent = new Intent(hostActivity, ActForgetPassword.class);
                startActivity(intent);
                break;
        }
    }

    public final void requestFieldFocus(View view) {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates the edit field and then checks the network connection.
     *
     * @return true when the field is valid and the network is available
     */
    public final boolean validateField(EditText et, String errmsg) {
        // The email is rejected when getTrimmedLength gives below 1 or above 70, or isValidEmail
        // fails, each with its own message; for example 71 characters gives email_two_v. Any other
        // field only needs non-blank trimmed text and shows errmsg.
        if (et == emailEdit) {
            if (StringHelper.getTrimmedLength(et) < 1) {
                requestFieldFocus(et);
                showSnackbar(et, errmsg);
                return false;
            } else if (StringHelper.getTrimmedLength(et) > 70) {
                requestFieldFocus(et);
                showSnackbar(et,
                        getResources().getString(R.string.email_two_v));
                return false;
            } else if (!AstroUtils.isValidEmail(et.getText().toString()
                    .trim())) {
                requestFieldFocus(et);
                showSnackbar(et,
                        getResources().getString(R.string.email_three_v));
                return false;
            }
        } else if (et.getText().toString().trim().isEmpty()) {
            requestFieldFocus(et);
            showSnackbar(et, errmsg);
            return false;
        }


        // A field that passes still returns false when there is no connection, showing no_internet
        // on the sign-in button.
        if (!AstroUtils.isNetworkAvailable(hostActivity)) {
            showSnackbar(signInButton, getResources().getString(R.string.no_internet));
            return false;
        }
        return true;
    }

    @Override
    public void onResult(String result, int methodName) {

        // The progress indicator is dismissed before any branch, so it never stays up after a
        // reply; methodName is not examined.
        dismissProgress();
        if (result != null && result.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The key is looked up as "result" in lower case; a missing key throws
                // JSONException, which is logged and reported as a server error.
                String resultOfLogin = jsonObject.getString(("Result").toLowerCase());
                // Only the exact string "1" counts as success; getString turns a numeric 1 into
                // "1". Any other value is appended in parentheses to the failure message, so 0
                // gives "... (0)".
                if (resultOfLogin.equals("1")) {
                    showSnackbar(signInButton, getResources().getString(R.string.sign_in_success));
                    saveLoginData(email, password, jsonObject);
                } else {
                    showSnackbar(signInButton, getResources().getString(R.string.sign_up_validation_authentication_failed) + " (" + resultOfLogin + ")");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showSnackbar(signInButton, getResources().getString(R.string.server_error_msg));
            }
        } else {
            showSnackbar(signInButton, getResources().getString(R.string.server_error_msg));
        }
    }

    @Override
    public void onError(VolleyError error) {
        dismissProgress();
        // The Volley error's message is shown directly in the snackbar.
        showSnackbar(signInButton, error.getMessage());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching the existing instance goes through the same routing and replaces
        // pendingUri with its data.
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void saveNotification(String message, String title, String link, String image) {
        // Links containing Kundli-for-astrologer, request_for_invite or chat_request_cancelled are
        // not stored; any other link becomes one NOTIFICATION row of type NOTIFICATION_TYPE,
        // stamped with the current time in milliseconds as text. link must be non-null, since
        // contains is called on it.
        int notificationType = 0;
        String timestamp = System.currentTimeMillis() + "";

        String blogPath = AppConstants.baseUrl;
        if (!link.contains("Kundli-for-astrologer") && !link.contains("request_for_invite") &&
                !link.contains("chat_request_cancelled")) {
            notificationType = NotificationConstants.NOTIFICATION_TYPE;
            SQLiteDatabase database = new DatabaseHelper(hostActivity).getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("message", message);
                contentValues.put("title", title);
                contentValues.put("link", link);
                contentValues.put("ntId", "");
                contentValues.put("extra", "");
                contentValues.put("imgUrl", image);
                contentValues.put("blogId", "");
                contentValues.put("notificationType", notificationType);
                contentValues.put("timestamp", timestamp);
                // Inserting Row
                database.insert("NOTIFICATION", null, contentValues);
            } finally {
                // Closed in finally so the connection is released even when the insert throws.
                database.close();
            }
        }
    }


}
