/*
 * Collects a subject and description and posts them as a support ticket, reporting the server's
 * coded reply in snackbars. The submit handler hides the keyboard and checks that both fields are
 * non-empty and the network is up. submitFeedBack then builds the POST parameters and queues the
 * request. onResult maps the first number in the reply to a message, while onError shows a retry
 * prompt; both close the progress dialog opened in submitFeedBack.
 */
package com.zalratec.astrologer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.listeners.BaseActivity;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.HashMap;

public class RaiseTicketActivity extends BaseActivity implements ResponseListener {
    public LinearLayout mainLayout;
    public EditText subjectInput;
    public EditText descriptionInput;
    public Button submitButton;
    public RequestQueue requestQueue;
    public Toolbar toolbar;
    public TextView titleText;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_ticket);

        toolbar = findViewById(R.id.tool_barAppModule);
        titleText = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);

        String title=getResources().getString(R.string.raise_ticket);
        titleText.setText(title);

        //get the instance of the request queue
        requestQueue = ImageLoaderManager.getInstance(this).requestQueue;

        mainLayout = findViewById(R.id.mainlayout);
        subjectInput=findViewById(R.id.subject);
        descriptionInput=findViewById(R.id.description);
        submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subjectString=subjectInput.getText().toString();
                String descriptionString=descriptionInput.getText().toString();

                // Hide the soft keyboard
                Activity activity = RaiseTicketActivity.this;
                try {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // getCurrentFocus can return null when nothing has focus; the resulting
                        // exception is swallowed so validation still runs.
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                }
                // Only exactly empty text fails; whitespace-only input counts as filled and is
                // sent.
                if(!subjectString.equals("") && !descriptionString.equals("")){
                    if (!AstroUtils.isNetworkAvailable(RaiseTicketActivity.this)) {
                        showSnackbar(mainLayout, getResources().getString(R.string.no_internet));
                    } else {
                        submitFeedBack();
                    }
                }else{
                    // The subject is checked first, so when both are empty only the subject
                    // message is shown and the subject gets focus.
                    if(subjectString.equals("")){
                        subjectInput.requestFocus();
                        showSnackbar(mainLayout, getResources().getString(R.string.subject_empty));
                    }else{
                        descriptionInput.requestFocus();
                        showSnackbar(mainLayout, getResources().getString(R.string.descrption_empty));
                    }
                }

            }
        });
        backButton.setOnClickListener(this);
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {

    }

    private void submitFeedBack() {
        //showing the progress dialog
        showProgress();
        String cityurl = AppConstants.baseUrl;

        // The subject text is sent under the "feedbackpersonname" key and the description under
        // "message".
        String feedbackPersonName = subjectInput.getText().toString();
        String emailId = AstroUtils.getEmail(this);
        String message = descriptionInput.getText().toString();
        String phone = "";

        HashMap<String, String> parmsMap = new HashMap<>();
        parmsMap.put("key", AstroUtils.getAppSignature(this));
        parmsMap.put("feedbackpersonname", feedbackPersonName);
        // The email goes through the same AstroUtils.shiftChars step used for the "ma" value in
        // the product search.
        parmsMap.put("ma", AstroUtils.shiftChars(emailId));
        parmsMap.put("feedbackfrom", "");
        parmsMap.put("phoneno", phone);
        parmsMap.put("message", message);
        parmsMap.put("modelname", Build.MODEL);
        parmsMap.put("brandname", Build.BRAND);
        parmsMap.put("osversion", Build.VERSION.RELEASE);
        parmsMap.put("sdkversion", "" + Build.VERSION.SDK_INT);
        parmsMap.put("appvesrion", "");
        // Uses the static AppConstants.defaultIndex, which ProductAndServicesActivity.onCreate
        // also assigns, so the code depends on whatever index was last stored there.
        parmsMap.put("languagecode", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
        parmsMap.put("activityname", "TicketRaiseActivity");
        String url="https://api2.astrosage.com/as/astrosage-xml/feedback-xml-v3.asp";

        //creating a string request to save feedback data
        Request stringRequest = new RequestCallback(Request.Method.POST, url, this, false, parmsMap, 1).request;
        // The request has no tag and nothing is cancelled, so each tap that passes validation
        // queues its own submission.
        stringRequest.setShouldCache(true);

        //adding our request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResult(String result, int requestCode) {
        dismissProgress();
        // The raw reply is logged at error level under the "response" tag.
        Log.e("response", " : " + result);
        try {
            // The integer from FontUtils.firstNumber(result) selects the message. 0 clears both fields after
            // confirming. 1 to 9 show a field-specific message followed by a retry prompt. Any
            // other value shows nothing.
            switch (FontUtils.firstNumber(result)) {
                case 0: //success
                    Toast.makeText(this, getResources().getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show();

                    // Success shows both a toast and a snackbar, then empties both fields so the
                    // next ticket starts blank.
                    showSnackbar(mainLayout, getResources().getString(R.string.feedback_sent));
                    subjectInput.setText("");
                    descriptionInput.setText("");

                    break;
                case 1:
                    showSnackbar(mainLayout, getResources().getString(R.string.please_enter_name));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 2:
                    showSnackbar(mainLayout, getResources().getString(R.string.name_limit));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 3:
                    showSnackbar(mainLayout, getResources().getString(R.string.email_one));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 4:
                    showSnackbar(mainLayout, getResources().getString(R.string.email_two));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 5:
                    showSnackbar(mainLayout, getResources().getString(R.string.email_three));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 6:
                    showSnackbar(mainLayout, getResources().getString(R.string.phone_validation));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 7:
                    showSnackbar(mainLayout, getResources().getString(R.string.phone_should_be_numeric));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 8:
                    showSnackbar(mainLayout, getResources().getString(R.string.feedback_message_one));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                case 9:
                    showSnackbar(mainLayout, getResources().getString(R.string.feedback_message_two));
                    showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Any network or server error gets only the generic retry prompt; the fields keep their
        // text for resubmission.
        dismissProgress();
        showSnackbar(mainLayout, getResources().getString(R.string.please_try_again));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }
}
