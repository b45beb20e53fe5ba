package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import com.zalratec.astrologer.R;

import app.dialog.MessageDialog;
import app.dialog2.LogoutDialog;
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
    public TextView profileNameText, logoutText;
    public TextView goLiveText;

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
        logoutText = (TextView) findViewById(R.id.logoutTV);
        goLiveText = (TextView) findViewById(R.id.goLiveTV);
    }

    @Override
    public void setupData() {
        profileNameText.setText(AstroUtils.getProfileName(this));
    }

    @Override
    public void setupListeners() {
        logoutText.setOnClickListener(this);
        goLiveText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goLiveTV:
                startActivity(new Intent(this, LiveOrScheduleActivity.class));
                break;
            case R.id.logoutTV:
                Bundle args = new Bundle();
                args.putString("MsgKey", getString(R.string.logout_confirm));
                args.putString("btnTxtKey", getString(R.string.ok_btn));
                LogoutDialog dialog = new LogoutDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "LOGOUT_DIALOG");
                break;
        }
    }

    /** After the server ended the session: forgets the sign-in (keeping the seeded shortcuts flag) and opens the login screen. */
    public void logout() {
        AstroUtils.unsubscribeFromTopic2("VA_LOGGEDIN");
        SharedPreferences.Editor editor = getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).edit();
        editor.clear();
        editor.putBoolean("shortcut_save", true);
        editor.commit();
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }
}
