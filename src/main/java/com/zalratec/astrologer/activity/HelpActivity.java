/*
 * Help screen that explains the display-over-other-apps permission, with text and image chosen by
 * device manufacturer. It also has a button that emails a report built from device info and two
 * shared strings in AppConstants. setupViews sets the activity field used for fonts, setupData
 * binds views, and setupListeners attaches this activity as the click handler. setupListeners
 * therefore needs setupData to have run first.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalratec.astrologer.R;

import app.constants.AppConstants;
import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.util.AstroUtils;

public class HelpActivity extends BaseActivity {

  public HelpActivity activity;
  public Toolbar toolBar;
  public TextView titleTextView;
  public ImageView backImageView;
  public TextView mTextViewpermission;
  public TextView mTextViewpermissionSetting;
  public ImageView displayOnOtherIv;
  public TextView miPermissionText;
  public Button mBtnSendReport;
  public LinearLayout miPermissionLayout;

  @Override
  public void onClick(View view) {
    // One handler serves both the back icon and the report button, dispatched by view id.
    switch (view.getId()) {
      case R.id.ivBack:
        onBackPressed();
        break;
      case R.id.btnSendReport:
        // The mail body is device info, a blank line, AppConstants.placeholderOne, a line of asterisks,
        // then AppConstants.placeholderThree.
        String logTemp = AstroUtils.getDeviceInfo(this);
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(logTemp).append("\n\n");
        logTemp = AppConstants.placeholderOne;
        logBuilder
                .append(logTemp)
                .append(
                        "\n *********************************************************************************************************")
                .append(AppConstants.placeholderThree);
        String log = logBuilder.toString();
        if (TextUtils.isEmpty(log)) {
          Toast.makeText(this, "Log is empty", Toast.LENGTH_LONG).show();
          return;
        }
        try {
          // ACTION_SENDTO with a "mailto:" URI limits the targets to email apps. startActivity
          // throws when none exists, and the catch handles that.
          Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
          sendEmail.setData(Uri.parse("mailto:"));
          String[] address = {"logs@support.example"};
          sendEmail.putExtra(Intent.EXTRA_EMAIL, address);
          sendEmail.putExtra(Intent.EXTRA_SUBJECT, "Varta Panel Logs");
          sendEmail.putExtra(Intent.EXTRA_TEXT, log);
          startActivity(sendEmail);
          // The shared strings are cleared only after a mail app was launched, so a failed attempt
          // keeps them for the next try.
          AppConstants.placeholderOne = "";
          AppConstants.placeholderThree = "";
        } catch (Exception e) {
          Toast.makeText(this, "No e-mail app found to send the report", Toast.LENGTH_LONG).show();
          break;
        }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
  }

  @Override
  public void setupViews() {
    // setupData passes this field to FontUtils, so it must be set first.
    activity = this;
  }

  @Override
  public void setupListeners() {
    // Both views come from setupData and are null until it has run.
    backImageView.setOnClickListener(this);
    mBtnSendReport.setOnClickListener(this);
  }

  @Override
  public void setupData() {
    miPermissionLayout = findViewById(R.id.permission_mi);
    toolBar = findViewById(R.id.tool_barAppModule);
    titleTextView = toolBar.findViewById(R.id.tv_toolbar_title);
    backImageView = toolBar.findViewById(R.id.ivBack);
    mTextViewpermission = findViewById(R.id.text_permission);
    mTextViewpermissionSetting = findViewById(R.id.text_permission_setting);
    displayOnOtherIv = findViewById(R.id.display_over_iv);
    miPermissionText = findViewById(R.id.text_mi);
    mBtnSendReport = findViewById(R.id.btnSendReport);
    titleTextView.setText(getResources().getString(R.string.help));
    FontUtils.setTextViewFont(activity, titleTextView, "fonts/OpenSans-SemiBold.ttf");
    FontUtils.setTextViewFont(activity, mTextViewpermission, "fonts/OpenSans-Regular.ttf");
    FontUtils.setTextViewFont(activity, mTextViewpermissionSetting, "fonts/OpenSans-Regular.ttf");
    FontUtils.setTextViewFont(activity, miPermissionText, "fonts/OpenSans-Regular.ttf");
    // Manufacturer names are compared case-insensitively. Two manufacturers get their own text and
    // image, and every other device gets the generic set.
    if(Build.MANUFACTURER.equalsIgnoreCase("realme")) {
      mTextViewpermission.setText(getString(R.string.realme_please_allow_display_permission));
      mTextViewpermissionSetting.setText(getString(R.string.realme_display_permission_setting));
      displayOnOtherIv.setImageDrawable(getResources().getDrawable(R.drawable.realme_over_other));
    } else if(Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
      mTextViewpermission.setText(getString(R.string.samsung_please_allow_display_permission));
      mTextViewpermissionSetting.setText(getString(R.string.samsung_display_permission_setting));
      displayOnOtherIv.setImageDrawable(getResources().getDrawable(R.drawable.samsung_over_other));
    } else {
      mTextViewpermission.setText(getString(R.string.please_allow_display_permission));
      mTextViewpermissionSetting.setText(getString(R.string.display_permission_setting));
      displayOnOtherIv.setImageDrawable(getResources().getDrawable(R.drawable.display_over_other));
    }
    // A separate check: the extra permission layout is shown for one manufacturer only and removed
    // from layout for all others.
    if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
      miPermissionLayout.setVisibility(View.VISIBLE);
    } else {
      miPermissionLayout.setVisibility(View.GONE);
    }
  }
}
