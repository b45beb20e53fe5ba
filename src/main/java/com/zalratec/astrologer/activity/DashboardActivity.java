package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalratec.astrologer.R;

import app.dialog.MessageDialog;
import app.listeners.BaseActivity;
import app.util.AstroUtils;

/**
 * Home screen after sign-in. The screens it opens, and the listeners in app.listeners that take it
 * in their constructor, reach it through the members below.
 */
public class DashboardActivity extends BaseActivity {

    public static DashboardActivity activeInstance;
    /** Response-time calculation state shared with ChatWindowActivity.sendResponseTime. */
    public static double storedLatitude, storedLongitude;
    public TextView profileNameText;

    /** Shows a message dialog (message, heading) on the dashboard when it is open. */
    public static void showCallMessageDialog(String message, String heading) {
        if (activeInstance != null && !activeInstance.isFinishing()) {
            new MessageDialog(message, heading, false).show(activeInstance.getSupportFragmentManager(), "CALL_MSG_DIALOG");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstance = this;
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    public void setupViews() {
        hostActivity = this;
        profileNameText = (TextView) findViewById(R.id.profileNameTV);
    }

    @Override
    public void setupData() {
        profileNameText.setText(AstroUtils.getProfileName(this));
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }
}
