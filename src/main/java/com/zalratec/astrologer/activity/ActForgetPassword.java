/*
 * Lets a user ask for a password reset by email: the typed address is checked locally, then posted
 * with the app signature and a language code through a shared Volley queue, and the server's JSON
 * reply decides which message is shown. setupData finds the views and sets their fonts,
 * setupListeners wires the send button, and the reply arrives in onResult or onError, both of
 * which dismiss the progress shown before sending. sendButton and userNameInput are assigned only
 * in setupData, so that call has to come before setupListeners.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;

import app.listeners.BaseActivity;
import app.network.RequestCallback;
import com.android.volley.RequestQueue;
import app.network.ImageLoaderManager;
import app.network.ResponseListener;
import app.constants.AppConstants;
import app.dialog.MessageDialog;
import app.util.AstroUtils;
import app.textutil.StringHelper;
import d.c.a.b.h.f.FontUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActForgetPassword extends BaseActivity implements ResponseListener {


    /**
     * These view fields stay null until setupData looks them up.
     */
    public TextView headingText, requestHeading, requestDesc;
    public EditText userNameInput;
    public Button sendButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_activity_forget_pass);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen directly instead of passing the press to the superclass.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    //when job is done this will get called
    @Override
    public void onResult(String result, int method) {
        // Progress is dismissed before parsing, so it goes away even when the reply cannot be
        // read.
        dismissProgress();
        try {
            String message = "";
            // Starting at "-1" means an empty array matches no branch below, and nothing is shown.
            String Result = "-1";
            JSONArray arrResult = new JSONArray(result);
            // Only the last element's Result survives the loop, so [{"Result":"2"},{"Result":"1"}]
            // ends as "1"; a missing key throws JSONException, which is caught at the end.
            for (int i = 0; i < arrResult.length(); i++) {
                JSONObject object = arrResult.getJSONObject(i);
                Result = object.getString("Result");
            }
            // "2" reports that no account has this address.
            if (Result.equals("2")) {
                showSnackbar(sendButton, this.getResources().getString(R.string.user_id_not_exists));

            } else if (Result.equals("1")) {
                message = getResources().getString(R.string.email_succecfully_send);
                String btnOkLabel = getResources().getString(R.string.ok);
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    FragmentManager fm = (this).getSupportFragmentManager();
                    // Any earlier dialog with the same tag is queued for removal on ft, which is
                    // committed after the new dialog is shown.
                    Fragment prev = fm.findFragmentByTag("ACT_FORGET_PASS");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    MessageDialog fragment = new MessageDialog(message, "", false);
                    fragment.show(fm, "ACT_FORGET_PASS");
                    ft.commit();
                } catch (Exception e) {
                    // the confirmation dialog could not be shown
                }
            } else if (Result.equals("")) {
                // An empty Result string is shown as an authentication failure.
                showSnackbar(sendButton, this.getResources().getString(R.string.sign_up_validation_authentication_failed));
            }

        } catch (JSONException e) {
            // malformed response is ignored
        }

    }

    @Override
    public void onError(VolleyError error) {
        dismissProgress();
        // Every Volley error is shown with the same no-internet message, whatever its cause.
        showSnackbar(sendButton, getResources().getString(R.string.no_internet));
    }

    /**
     * Left empty because the send button gets its own anonymous listener in setupListeners.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen like back does.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setupViews() {
        // setupData passes hostActivity to the font calls, so this has to run before setupData.
        hostActivity = this;
    }

    @Override
    public void setupListeners() {

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide soft keyboard
                AstroUtils.hideKeyboard(hostActivity);
                // The checks run in order and only the first failure is reported: empty, longer
                // than 70 characters, not a valid email, then no network; a 71-character input
                // gets email_two_v without the format check running.
                boolean proceed = true;
                if (StringHelper.getTrimmedLength(userNameInput) < 1) {
                    proceed = false;
                    focusAndShowKeyboard(userNameInput);
                    showSnackbar(userNameInput, getString(R.string.email_one_v));

                } else if (StringHelper.getTrimmedLength(userNameInput) > 70) {
                    proceed = false;
                    focusAndShowKeyboard(userNameInput);
                    showSnackbar(userNameInput, getResources().getString(R.string.email_two_v));

                } else if (!AstroUtils.isValidEmail(userNameInput.getText().toString().trim())) {
                    proceed = false;
                    focusAndShowKeyboard(userNameInput);
                    showSnackbar(userNameInput, getResources().getString(R.string.email_three_v));

                } else if (!AstroUtils.isNetworkAvailable(ActForgetPassword.this)) {
                    proceed = false;
                    showSnackbar(sendButton, getResources().getString(R.string.no_internet));
                }
                // Only when every check passed is a request sent, so a failed check never leaves a
                // progress indicator open.
                if (proceed) {
                    // The progress shown here is dismissed in onResult or onError.
                    showProgress();
                    String url = "https://api.horoscope-service.example/ac/astrologer-panel/astrologer-forget-password.asp";
                    RequestQueue requestQueue = ImageLoaderManager.getInstance(ActForgetPassword.this).requestQueue;
                    String baseUrl = AppConstants.baseUrl;
                    String userName = StringHelper.getTrimmedText(userNameInput);
                    String signature = AstroUtils.getAppSignature(ActForgetPassword.this);
                    // This map becomes the POST body, carrying the user name, signature and
                    // language code.
                    HashMap<String, String> loginMap = new HashMap<>();
                    StringHelper.putEncodedAndValue(userName, loginMap, "ma", "key", signature);
                    loginMap.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                    // Only the parameter names are logged, not their values.
                    Log.e("sendPassword params", loginMap.keySet().toString());
                    // The activity is passed as the ResponseListener, which is how the reply
                    // reaches onResult or onError.
                    RequestCallback callback = new RequestCallback(Request.Method.POST, url, ActForgetPassword.this, true, loginMap, 0);
                    requestQueue.add(callback.request);

                }
            }
        });


    }

    @Override
    public void setupData() {
        // Each lookup relies on these ids existing in lay_activity_forget_pass, set as the content
        // view in onCreate.
        requestHeading = (TextView) findViewById(R.id.tvRequestPasswordHeading);
        headingText = (TextView) findViewById(R.id.headingTV);
        requestDesc = (TextView) findViewById(R.id.tvRequestPasswordDesc);
        userNameInput = (EditText) findViewById(R.id.etUserName);
        sendButton = (Button) findViewById(R.id.btnSendPass);

        FontUtils.setTextViewFont(hostActivity, requestHeading, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, headingText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, requestDesc, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(hostActivity, userNameInput, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(hostActivity, sendButton, "fonts/OpenSans-Bold.ttf");


    }

    public final void focusAndShowKeyboard(View view) {
        // requestFocus returns false when the view cannot take focus, and then the keyboard mode
        // is left unchanged.
        boolean success = view.requestFocus();
        if (success) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


}
