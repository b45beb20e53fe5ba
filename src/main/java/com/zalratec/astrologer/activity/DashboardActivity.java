package com.zalratec.astrologer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;

import com.zalratec.astrologer.R;

import app.constants.NotificationConstants;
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
    public TextView bankDetailsText, addPanText, updateProfileText, applyLeaveText, myArticlesText, shortcutsText, notificationsText;
    /** Shows the unread count again when a saved notification raises it. */
    public final BroadcastReceiver notificationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotificationCount();
        }
    };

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
        bankDetailsText = (TextView) findViewById(R.id.bankDetailsTV);
        addPanText = (TextView) findViewById(R.id.addPanTV);
        updateProfileText = (TextView) findViewById(R.id.updateProfileTV);
        applyLeaveText = (TextView) findViewById(R.id.applyLeaveTV);
        myArticlesText = (TextView) findViewById(R.id.myArticlesTV);
        shortcutsText = (TextView) findViewById(R.id.shortcutsTV);
        notificationsText = (TextView) findViewById(R.id.notificationsTV);
    }

    @Override
    public void setupData() {
        profileNameText.setText(AstroUtils.getProfileName(this));
    }

    @Override
    public void setupListeners() {
        logoutText.setOnClickListener(this);
        bankDetailsText.setOnClickListener(this);
        addPanText.setOnClickListener(this);
        updateProfileText.setOnClickListener(this);
        applyLeaveText.setOnClickListener(this);
        myArticlesText.setOnClickListener(this);
        shortcutsText.setOnClickListener(this);
        notificationsText.setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationCountReceiver, new IntentFilter("UpdateNotificationCount"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logoutTV:
                Bundle args = new Bundle();
                args.putString("MsgKey", getString(R.string.logout_confirm));
                args.putString("btnTxtKey", getString(R.string.ok_btn));
                LogoutDialog dialog = new LogoutDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "LOGOUT_DIALOG");
                break;
            case R.id.bankDetailsTV:
                startActivity(new Intent(this, BankAccountDetailsActivity.class));
                break;
            case R.id.addPanTV:
                startActivity(new Intent(this, AddPANDetailsActivity.class));
                break;
            case R.id.updateProfileTV:
                startActivity(new Intent(this, UpdateProfileActivity.class));
                break;
            case R.id.applyLeaveTV:
                startActivity(new Intent(this, ApplyLeaveActivity.class));
                break;
            case R.id.myArticlesTV:
                startActivity(new Intent(this, MyArticleActivity.class));
                break;
            case R.id.shortcutsTV:
                startActivity(new Intent(this, ShortcutsActivity.class));
                break;
            case R.id.notificationsTV:
                startActivity(new Intent(this, NotificationCenterActivity.class));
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

    /** The unread count on the notifications entry; opening the notification centre resets it. */
    public void showNotificationCount() {
        notificationsText.setText(getString(R.string.dashboard_notifications, AstroUtils.getPreferenceInt(this, NotificationConstants.COUNT_KEY, 0)));
    }

    @Override
    public void onResume() {
        super.onResume();
        showNotificationCount();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationCountReceiver);
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onDestroy();
    }
}
