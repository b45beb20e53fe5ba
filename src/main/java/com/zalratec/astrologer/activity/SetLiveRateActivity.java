/*
 * Lets the user edit the audio and video live call rates and discounts, shows each discounted
 * price while they type, and sends both rates to the server. setupViews sets hostActivity.
 * setupData looks up the views and fills them from stored preferences. setupListeners then
 * attaches click handlers and four text watchers to those same views, so that order is needed. The
 * set-rate click validates the input, copies the values into fields and sends the request;
 * onResult or onError gets the reply, and only a status of "1" writes the values back to
 * preferences for the next visit.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.dialog2.MessageDialogFragment;
import app.network.ResponseListener;
import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLiveRateActivity extends BaseActivity implements ResponseListener {

    /**
     * Passed as the request code to sendRequest. onResult treats every reply the same way and
     * does not look at this code.
     */
    public int requestType = 1;

    public TextView toolbarTitle;
    public ImageView backButton;
    public Toolbar toolbar;

    public TextView videoRateLabel,videoDiscLabel,videoAfterDiscLabel,videoRateDropDown;
    public EditText videoRateEdit,videoDiscEdit,videoAfterDiscEdit;
    public LinearLayout videoRateLayout;

    public TextView audioRateLabel,audioDiscLabel,audioAfterDiscLabel, audioRateDropDown;
    public EditText audioRateEdit,audioDiscEdit,audioAfterDiscEdit;
    public LinearLayout audioRateLayout;

    public Button setRateButton;
    /**
     * Values copied from the edit fields just before the request is sent. onResult stores these
     * for the rate and discount keys, not the current field text, so edits made while a request is
     * pending are not saved. Each stays "0" until the first send.
     */
    public String actualVideoPrice = "0";
    public String videoDiscount = "0";
    public String actualAudioPrice = "0";
    public String audioDiscount = "0";
    /**
     * Read by toggleDropDown to choose its branch. Every click path below sets it to true before
     * calling toggleDropDown, and toggleDropDown sets it back to false only when it collapses a
     * panel.
     */
    public boolean dropDownExpanded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_live_rate);
    }

    @Override
    public void setupViews() {
        // hostActivity is the context for every FontUtils, AstroUtils and preference call in this
        // class, so it must be set before setupData runs.
        hostActivity = SetLiveRateActivity.this;
    }

    @Override
    public void setupListeners() {
        // Each of these views reaches the shared onClick, which tells them apart by view id. The
        // views are found in setupData, so that must have run before this.
        backButton.setOnClickListener(this);
        setRateButton.setOnClickListener(this);
        videoRateDropDown.setOnClickListener(this);
        audioRateDropDown.setOnClickListener(this);

        //adding listener on  audio rate edittext
        audioRateEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Recomputes the audio after-discount price whenever the rate changes, treating an
            // empty discount as 0. Rate 200 with discount 15 gives 200 - (15 * 200) / 100f = 170.
            // Rate 99 with discount 5 gives 94.05, which Math.round turns into 94. Emptying the
            // rate field shows 0.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                String inputRate=s.toString();
                if(!TextUtils.isEmpty(inputRate)) {
                    String inputPercentage = audioDiscEdit.getText().toString();
                    if(TextUtils.isEmpty(inputPercentage))
                        inputPercentage="0";
                    int inputPercentageInt = Integer.parseInt(inputPercentage);
                    int inputRateInt = Integer.parseInt(inputRate);
                    // Dividing by 100f makes the division floating point, so the fraction survives
                    // until Math.round. Integer division would drop it before rounding.
                    float discountedVal = inputRateInt - (inputPercentageInt * inputRateInt) / 100f;
                    audioAfterDiscEdit.setText("" + Math.round(discountedVal));

                }else{
                    audioAfterDiscEdit.setText("0");
                }

            }
        });

        //adding listener on  audio discount edittext
        audioDiscEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Mirrors the rate watcher from the discount side. With both fields filled it applies
            // the same formula. With no rate it shows 0. With the discount cleared it copies the
            // rate text unchanged, so an empty rate leaves the result empty too.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String inputPercentage = s.toString();

                if(!TextUtils.isEmpty(inputPercentage)) {
                    String inputRate = audioRateEdit.getText().toString();
                    // Without a rate there is nothing to discount, so the result shows 0 and the
                    // method returns before parsing.
                    if (TextUtils.isEmpty(inputRate)) {
                        audioAfterDiscEdit.setText("0");
                        return;
                    }
                    // Here inputPercentageInt holds the rate and inputRateInt the percentage, the
                    // reverse of their names. The formula still subtracts percentage times rate
                    // over 100 from the rate: rate 300 with discount 10 yields 270.
                    int inputPercentageInt = Integer.parseInt(inputRate);
                    int inputRateInt = Integer.parseInt(inputPercentage);
                    float discountedVal = inputPercentageInt - (inputRateInt * inputPercentageInt) / 100f;
                    audioAfterDiscEdit.setText("" + Math.round(discountedVal));
                }else {
                    String inputRate = audioRateEdit.getText().toString();
                    audioAfterDiscEdit.setText(inputRate);
                }
            }
        });

        //adding listener on  video rate edittext
        videoRateEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Same calculation as the audio rate watcher, applied to the video fields.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                String inputRate=s.toString();
                if(!TextUtils.isEmpty(inputRate)) {
                    String inputPercentage = videoDiscEdit.getText().toString();
                    if(TextUtils.isEmpty(inputPercentage))
                        inputPercentage="0";
                    int inputPercentageInt = Integer.parseInt(inputPercentage);
                    int inputRateInt = Integer.parseInt(inputRate);
                    float discountedVal = inputRateInt - (inputPercentageInt * inputRateInt) / 100f;
                    videoAfterDiscEdit.setText("" + Math.round(discountedVal));

                }else{
                    videoAfterDiscEdit.setText("0");
                }

            }
        });

        //adding listener on  video discount edittext
        videoDiscEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Same rules as the audio discount watcher, applied to the video fields. The variables
            // again hold the rate in inputPercentageInt and the percentage in inputRateInt.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String inputPercentage = s.toString();

                if(!TextUtils.isEmpty(inputPercentage)) {
                    String inputRate = videoRateEdit.getText().toString();
                    if (TextUtils.isEmpty(inputRate)){
                        videoAfterDiscEdit.setText("0");
                        return;
                    }
                    int inputPercentageInt = Integer.parseInt(inputRate);
                    int inputRateInt = Integer.parseInt(inputPercentage);
                    float discountedVal = inputPercentageInt - (inputRateInt * inputPercentageInt) / 100f;
                    videoAfterDiscEdit.setText("" + Math.round(discountedVal));
                }else{
                    String inputRate = videoRateEdit.getText().toString();
                    videoAfterDiscEdit.setText(inputRate);
                }
            }
        });

    }

    @Override
    public void setupData() {
        // The toolbar title and back button are looked up inside the toolbar view rather than the
        // whole layout.
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = (ImageView) toolbar.findViewById(R.id.ivBack);

        videoRateLabel = (TextView) findViewById(R.id.lblVideoRate);
        videoRateEdit = (EditText) findViewById(R.id.edtVideoRate);

        videoDiscLabel = (TextView) findViewById(R.id.lblVideoDisc);
        videoDiscEdit = (EditText) findViewById(R.id.edtVideoDisc);

        videoAfterDiscLabel = (TextView) findViewById(R.id.lblVideoAfterDisc);
        videoAfterDiscEdit = (EditText) findViewById(R.id.edtVideoAfterDisc);

        videoRateDropDown = (TextView) findViewById(R.id.tvSetVideoRateDropDown);
        videoRateLayout = (LinearLayout) findViewById(R.id.llSetVideoRate);

        audioRateLabel = (TextView) findViewById(R.id.lblAudioRate);
        audioRateEdit = (EditText) findViewById(R.id.edtAudioRate);

        audioDiscLabel = (TextView) findViewById(R.id.lblAudioDisc);
        audioDiscEdit = (EditText) findViewById(R.id.edtAudioDisc);

        audioAfterDiscLabel = (TextView) findViewById(R.id.lblAudioAfterDisc);
        audioAfterDiscEdit = (EditText) findViewById(R.id.edtAudioAfterDisc);

        audioRateDropDown = (TextView) findViewById(R.id.tvSetAudioRateDropDown);
        audioRateLayout = (LinearLayout) findViewById(R.id.llSetAudioRate);

        setRateButton = (Button) findViewById(R.id.btnSetLiveRate);


        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, videoRateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, videoRateEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, videoDiscLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, videoDiscEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, videoAfterDiscLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, videoAfterDiscEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, videoRateDropDown, "fonts/OpenSans-Bold.ttf");

        FontUtils.setTextViewFont(hostActivity, audioRateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, audioRateEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, audioDiscLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, audioDiscEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, audioAfterDiscLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setEditTextFont(hostActivity, audioAfterDiscEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, audioRateDropDown, "fonts/OpenSans-Bold.ttf");

        FontUtils.setButtonFont(hostActivity, setRateButton, "fonts/OpenSans-Bold.ttf");

        toolbarTitle.setText(getString(R.string.live_call_rate));


        // Stored values default to empty, so a first visit shows blank fields. Each group is set
        // in the order rate, discount, after-discount. If the watchers are already attached, the
        // first two calls make them compute a price, and the last call overwrites it with the
        // stored after-discount value.
        String liveAudioPrice = AstroUtils.getPreferenceString(hostActivity,"ActualLiveAudioPrice","");
        String liveAudioPriceDisc = AstroUtils.getPreferenceString(hostActivity,"LiveAudioPriceDiscount","");
        String liveAudioPriceAfterDisc = AstroUtils.getPreferenceString(hostActivity,"LiveAudioPrice","");
        audioRateEdit.setText(liveAudioPrice);
        audioDiscEdit.setText(liveAudioPriceDisc);
        audioAfterDiscEdit.setText(liveAudioPriceAfterDisc);
        String liveVideoPrice = AstroUtils.getPreferenceString(hostActivity,"ActualLiveVideoPrice","");
        String liveVideoPriceDisc = AstroUtils.getPreferenceString(hostActivity,"LiveVideoPriceDiscount","");
        String liveVideoPriceAfterDisc = AstroUtils.getPreferenceString(hostActivity,"LiveVideoPrice","");
        videoRateEdit.setText(liveVideoPrice);
        videoDiscEdit.setText(liveVideoPriceDisc);
        videoAfterDiscEdit.setText(liveVideoPriceAfterDisc);
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for the back button, both drop-down headers and the set-rate
        // button. Any other view id falls through with no effect.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSetVideoRateDropDown:
                // The flag is set first so toggleDropDown takes its toggle branch. An open video
                // panel closes; a closed one opens and the audio panel closes.
                dropDownExpanded = true;
                toggleDropDown(videoRateDropDown,videoRateLayout,audioRateDropDown,audioRateLayout);
                break;
            case R.id.tvSetAudioRateDropDown:
                dropDownExpanded = true;
                toggleDropDown(audioRateDropDown,audioRateLayout,videoRateDropDown,videoRateLayout);
                break;
            case R.id.btnSetLiveRate:

                // Validation reports one problem at a time. The audio rate is checked before the
                // video rate, so when both are empty only the audio field is opened, focused and
                // reported.
                AstroUtils.hideKeyboard(hostActivity);
                boolean checkCredentails = true;
                String msg = "";
                TextView focusEditText = audioRateEdit;
                if (audioRateEdit.getText().toString().trim().length() < 1) {
                    // check for audio rate
                    checkCredentails = false;
                    // A field inside a GONE panel cannot take focus, so its panel is opened before
                    // requestFocus. The keyboard is asked to show only when focus actually moved.
                    if (audioRateLayout.getVisibility() == View.GONE) {
                        dropDownExpanded = true;
                        toggleDropDown(audioRateDropDown, audioRateLayout, videoRateDropDown, videoRateLayout);
                    }
                    focusEditText = audioRateEdit;
                    if (focusEditText.requestFocus()) {
                        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    msg = this.getString(R.string.enter_audio_rate);

                } else if (videoRateEdit.getText().toString().trim().length() < 1) {
                    // check for video rate
                    checkCredentails = false;
                    if (videoRateLayout.getVisibility() == View.GONE) {
                        dropDownExpanded = true;
                        toggleDropDown(videoRateDropDown, videoRateLayout, audioRateDropDown, audioRateLayout);
                    }

                    focusEditText = videoRateEdit;
                    if (focusEditText.requestFocus()) {
                        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    msg = this.getString(R.string.enter_video_rate);

                }

                // Both rates are present here. An empty discount is written as "0". That setText
                // fires the discount watcher, which sets the after-discount field to the rate
                // itself: rate 150 shows 150.
                if (checkCredentails) {
                    if (AstroUtils.isNetworkAvailable(hostActivity)) {

                        if (TextUtils.isEmpty(audioDiscEdit.getText().toString()))
                            audioDiscEdit.setText("0");

                        if (TextUtils.isEmpty(videoDiscEdit.getText().toString()))
                            videoDiscEdit.setText("0");

                    } else {
                        // Without a network, the message is anchored to the button rather than to
                        // an input field.
                        checkCredentails = false;
                        msg = getResources().getString(R.string.no_internet);
                        focusEditText = setRateButton;
                    }
                }

                if (checkCredentails) {

                    AstroUtils.trackAnalyticsEvent(AppConstants.itemClickEvent, AppConstants.setLiveRateEvent, null);
                    AstroUtils.logFirebaseEvent(AppConstants.setLiveRateEvent, AppConstants.itemClickEvent);

                    // Copies the four inputs at send time. onResult saves these values after a
                    // successful reply.
                    actualAudioPrice = audioRateEdit.getText().toString();
                    audioDiscount = audioDiscEdit.getText().toString();
                    actualVideoPrice = videoRateEdit.getText().toString();
                    videoDiscount = videoDiscEdit.getText().toString();

                    // send the live rate update request
                    if (AstroUtils.isNetworkAvailable(hostActivity)) {
                        // showProgress is paired with dismissProgress at the start of both
                        // onResult and onError, so any reply or failure clears it.
                        showProgress();
                        VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                        String deviceId = AstroUtils.getDeviceId(application);
                        String key = AstroUtils.getApiKey(application);
                        String loginId = AstroUtils.getUserId(application);
                        String password = AstroUtils.getPassword(application);
                        // The request body holds the key, device id, login id and password from
                        // the application instance, the four entered values as strings, and the
                        // package name, version code and language code.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("key", key);
                        params.put("device_id", deviceId);
                        params.put("ma", loginId);
                        params.put("pw", password);
                        params.put("liveaudioprice", actualAudioPrice);
                        params.put("liveaudiodiscountpercentage", audioDiscount);
                        params.put("livevideoprice", actualVideoPrice);
                        params.put("livevideodiscountpercentage", videoDiscount);
                        params.put("packageName", AstroUtils.getAppPackageName(application));
                        params.put("appversion", String.valueOf(AstroUtils.getVersionCode(application)));
                        params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                        // This activity is passed as the listener, so the reply comes back through
                        // onResult or onError below.
                        AstroUtils.sendRequest(this,
                                "https://api.example/sdk/astrologer-set-consultation-live-rate", params, requestType);
                    } else {
                        showSnackbar(setRateButton, getResources().getString(R.string.no_internet));
                    }
                } else {
                    // focusEditText is the field that failed validation, or the button when
                    // offline, and the snackbar is anchored to it.
                    showSnackbar(focusEditText,msg);
                }
        }
    }

    @Override
    public void onResult(String volleyResult, int requestCode) {
        dismissProgress();
        if (volleyResult != null && volleyResult.length() > 0) {
            try {
                JSONObject obj1 = new JSONObject(volleyResult);
                // The key looked up is the lower-case "status".
                String statusKey = "Status".toLowerCase();
                String status = obj1.getString(statusKey);
                String msg = obj1.optString("msg");
                if (status.equals("1")) {
                    showSnackbar(setRateButton, getResources().getString(R.string.live_rate_updated));
                    AstroUtils.putPreferenceString(hostActivity,"ActualLiveAudioPrice", actualAudioPrice );
                    AstroUtils.putPreferenceString(hostActivity,"LiveAudioPriceDiscount",audioDiscount);
                    // The after-discount prices are read from the fields when the reply arrives,
                    // not from the values copied at send time.
                    AstroUtils.putPreferenceString(hostActivity,"LiveAudioPrice", audioAfterDiscEdit.getText().toString());
                    AstroUtils.putPreferenceString(hostActivity,"ActualLiveVideoPrice", actualVideoPrice );
                    AstroUtils.putPreferenceString(hostActivity,"LiveVideoPriceDiscount", videoDiscount);
                    AstroUtils.putPreferenceString(hostActivity,"LiveVideoPrice", videoAfterDiscEdit.getText().toString());


                } else if (status.equals("3")) {
                    if (msg.trim().length() > 0)
                        showMessageDialog(msg, getResources().getString(R.string.ok));
                    else
                        showMessageDialog(getResources().getString(R.string.astrologer_in_call),
                                getResources().getString(R.string.ok));

                } else if (status.equals("9")) {
                    if (msg.trim().length() > 0)
                        showMessageDialog(msg, getResources().getString(R.string.ok));
                    else
                        showMessageDialog(getResources().getString(R.string.within_six_hours),
                                getResources().getString(R.string.ok));
                } else if (status.equals(AppConstants.chatLimit)) { // Account are freeze
                    if (msg.trim().length() > 0)
                        showMessageDialog(msg, getResources().getString(R.string.ok));
                    else
                        showMessageDialog(getResources().getString(R.string.account_freeze),
                                getResources().getString(R.string.ok));

                } else if (status.equals("12")) {

                    if (msg.trim().length() > 0)
                        showMessageDialog(msg, getResources().getString(R.string.ok));
                    else
                        showMessageDialog(getResources().getString(R.string.rate_less),
                                getResources().getString(R.string.ok));

                } else if (status.equals("11")) {

                    if (msg.trim().length() > 0)
                        showMessageDialog(msg, getResources().getString(R.string.ok));
                    else
                        showMessageDialog(getResources().getString(R.string.rate_exceed),
                                getResources().getString(R.string.ok));

                } else {

                    if (msg.trim().length() > 0) {
                        showSnackbar(setRateButton, msg);
                    } else {
                        showSnackbar(setRateButton, getResources().getString(R.string.call_rate_update_fail));
                    }
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or that lacks "status", ends here with the server
                // error message shown. A missing "msg" reads as empty.
                e.printStackTrace();
                showSnackbar(setRateButton, getResources().getString(R.string.server_error_msg));
            }
        } else {
            showSnackbar(setRateButton, getResources().getString(R.string.server_error_msg));
        }

    }

    @Override
    public void onError(VolleyError error2) {
        dismissProgress();
        showSnackbar(setRateButton, getResources().getString(R.string.server_error_msg));
    }
    /**
     * Shows a MessageDialogFragment with the given text and button label under the tag
     * "SET_CALL_RATE". A dialog already shown under that tag is removed in the same transaction,
     * so repeated messages replace each other rather than stack. The transaction joins the back
     * stack before show commits it. Any exception thrown along the way is swallowed, and then no
     * dialog appears.
     */
    public final void showMessageDialog(String msg, String btnText) {
        try {
            String dialogTag = "SET_CALL_RATE";
            FragmentManager ft = getSupportFragmentManager();
            FragmentTransaction fts = ft.beginTransaction();
            FragmentManager fm = getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag(dialogTag);
            if (prev != null) {
                fts.remove(prev);
            }
            fts.addToBackStack(null);
            //Create and show
            MessageDialogFragment newFragment = MessageDialogFragment.newInstance(msg, btnText);
            newFragment.show(fts, dialogTag);
        } catch (Exception e) {
        }
    }
    /**
     * Shows or hides one rate panel and swaps its header arrow. When the flag is false, the panel
     * is shown with an up arrow. When it is true, a visible panel is hidden with a down arrow and
     * the flag is reset to false. A hidden panel is instead shown while the other panel is hidden,
     * and both arrows are updated, so only the chosen panel stays open.
     */
    public final void toggleDropDown(TextView dropDown,LinearLayout layout,TextView lastDropDown,LinearLayout secondlayout){
        if (!dropDownExpanded) {
            layout.setVisibility(View.VISIBLE);
            dropDown.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_arrow_up),null);
        }else {
            if(layout.getVisibility()==View.VISIBLE) {
                layout.setVisibility(View.GONE);
                dropDown.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_arrow_down),null);
                dropDownExpanded= false;
            }else{
                layout.setVisibility(View.VISIBLE);
                secondlayout.setVisibility(View.GONE);
                dropDown.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_arrow_up),null);
                lastDropDown.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_arrow_down),null);

            }
        }
    }
}
