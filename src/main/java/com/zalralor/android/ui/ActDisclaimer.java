/*
 * Shows a disclaimer and records whether the user accepted it. onCreate fills a justified text
 * view with the disclaimer string and uses a larger text size on large screens.
 * onClickDisclaimerCondition receives the tapped view, reads its tag to get the choice, stores
 * that choice in private preferences, and closes the screen.
 */
package com.zalralor.android.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zalralor.android.custom.controls.JustifiedTextView;

import com.zalratec.astrologer.R;
import app.constants.NotificationConstants;

public class ActDisclaimer extends Activity {

    public int smallTextSize = 17;
    public int largeTextSize = 32;

    public void onClickDisclaimerCondition(View view) {
        // Starts at 1 so that a view with no tag or a non-numeric tag counts as declining, because
        // the parse exception is ignored. For example, a tag of " 0 " trims to 0 and accepts.
        int disclaimerChoice = 1;
        try {
            disclaimerChoice = Integer.valueOf(view.getTag().toString().trim());
        } catch (Exception ignored) {}

        if (disclaimerChoice == 0)
            setResult(RESULT_OK, null);
        else
            setResult(RESULT_CANCELED, null);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "OjasUserDisclamierPref",
                MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored value is the raw choice, so any non-zero tag is saved exactly as parsed, not
        // just 1.
        editor.putInt(NotificationConstants.DISCLAIMER_KEY, disclaimerChoice);
        // commit writes synchronously, so the choice is saved before finish returns control to the
        // caller.
        editor.commit();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zalralor_lay_disclaimer);
        JustifiedTextView tvDisclaimerText = (JustifiedTextView) findViewById(R.id.textDisclaimerText);
        tvDisclaimerText.setText(getResources().getString(R.string.disclaimer_text));
        tvDisclaimerText.setTextColor(getResources().getColor(R.color.Disclaimer_Text_Color));
        // Masks the size bits of screenLayout. LARGE and XLARGE compare at or above LARGE and get
        // 32, while small and normal screens get 17.
        boolean isTab = (getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        tvDisclaimerText.setTextSize((isTab) ? largeTextSize : smallTextSize);
        tvDisclaimerText.reload();
    }
}
