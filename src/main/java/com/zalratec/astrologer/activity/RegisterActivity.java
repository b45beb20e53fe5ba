package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.view.View;

import com.zalratec.astrologer.R;

import app.listeners.BaseActivity;

/** Join request for a new astrologer, opened from the login screen. */
public class RegisterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    public void setupViews() {
        hostActivity = this;
    }

    @Override
    public void setupData() {
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void onClick(View v) {
    }
}
