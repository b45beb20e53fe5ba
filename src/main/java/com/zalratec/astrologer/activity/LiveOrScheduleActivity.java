/*
 * Lets an astrologer either go live or open scheduling. Going live needs all three runtime
 * permissions in permissions. If any is missing they are requested with code 16, and
 * onRequestPermissionsResult continues only when every one is granted. goLive then opens
 * CameraCheckActivity, unless VartaAstrologerApplication.agoraToken is non-empty, in which case a
 * snackbar message is shown instead.
 */
package com.zalratec.astrologer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.util.AstroUtils;

public class LiveOrScheduleActivity extends BaseActivity {


  public ImageView backImageView;
  public TextView titleTextView;
  public TextView scheduleTitleTv;
  public TextView goLiveTitleTv;
  public LinearLayout goLiveLayout;
  public LinearLayout scheduleLayout;
  /**
   * All three must be granted before goLive runs.
   */
  public String[] permissions = new String[] {
          Manifest.permission.RECORD_AUDIO,
          Manifest.permission.CAMERA,
          Manifest.permission.READ_PHONE_STATE
  };

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ivBack:finish();
      break;
      case R.id.lsGoLive:
        // The event is logged on every tap, before the permission check.
        AstroUtils.logFirebaseEvent("live_or_schedule_go_live", AppConstants.itemClickEvent);
        boolean havingAllPermission = true;
        // Stops at the first permission that is not granted.
        for (String permission:permissions ) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
              havingAllPermission = false;
              break;
            }
        }
        if (havingAllPermission)
          goLive();
        else
          ActivityCompat.requestPermissions(this, permissions, 16);
        break;

      case R.id.lsSchedule:
        startActivity(new Intent(this, ScheduleLiveActivity.class));
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_live_or_schedule);
  }

  public final void goLive() {
    // A non-empty token blocks going live and shows the live_stream_astro_live message.
    if (!TextUtils.isEmpty(VartaAstrologerApplication.agoraToken)) {
      showSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.live_stream_astro_live));
    } else {
      startActivity(new Intent(this, CameraCheckActivity.class));
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 16: {
        // An empty result array, as from an interrupted request, counts as denied.
        boolean havingAllPermission = grantResults.length > 0;
        for (int grantResult : grantResults) {
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            havingAllPermission = false;
            break;
          }
        }
        if (havingAllPermission)
          goLive();
        else Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
        break;
      }
    }
  }

  @Override
  public void setupViews() {
    // setupData passes hostActivity to FontUtils, so it is set here first.
    hostActivity = this;
  }

  @Override
  public void setupListeners() {
    // These views are found in setupData and are null until it has run.
    backImageView.setOnClickListener(this);
    goLiveLayout.setOnClickListener(this);
    scheduleLayout.setOnClickListener(this);
  }

  @Override
  public void setupData() {
    backImageView = findViewById(R.id.ivBack);
    titleTextView = findViewById(R.id.tv_toolbar_title);
    goLiveLayout = findViewById(R.id.lsGoLive);
    scheduleLayout = findViewById(R.id.lsSchedule);
    scheduleTitleTv= findViewById(R.id.lsScheduleTitle);
    goLiveTitleTv= findViewById(R.id.lsGoLiveTitle);
    FontUtils.setTextViewFont(hostActivity, titleTextView, "fonts/OpenSans-Regular.ttf");
    FontUtils.setTextViewFont(hostActivity, scheduleTitleTv, "fonts/OpenSans-Regular.ttf");
    FontUtils.setTextViewFont(hostActivity, goLiveTitleTv, "fonts/OpenSans-Regular.ttf");
    titleTextView.setText(getString(R.string.go_live));
  }
}
