/*
 * Shows connectivity information. It reads a boolean extra from the launching intent and, when
 * that extra is false, replaces the label with a notice that the internet is not working. closeMe
 * only finishes the screen.
 */
package com.zalralor.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalratec.astrologer.R;
import app.constants.NotificationConstants;

public class ActInternetOnOffInformation extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zalralor_internet_info);

        Intent intent = getIntent();
        // A missing extra defaults to false, so launching without it also shows the not-working
        // notice.
        boolean isInternetOn = intent.getBooleanExtra(NotificationConstants.INTERNET_STATUS, false);
        TextView tvInternetInfo = (TextView) findViewById(R.id.tvInternetInfo);
        if (isInternetOn == false) {
            tvInternetInfo.setText("internet is not working");
        }
    }

    public void closeMe(View view) {
        finish();
    }
}
