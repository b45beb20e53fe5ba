/*
 * Shows a live camera preview and, on a button tap, fetches a streaming channel and token and
 * hands them to LiveActivity. The preview starts on the default camera and switches to camera
 * index 1 when the device reports more than one camera. The camera is released in onPause and
 * reopened in onResume, using a null camera field as the signal to reopen. A tap checks downstream
 * bandwidth, posts the token request as request 1, and lets onResult decide from the status
 * whether to call startLiveStream or show a snackbar.
 */
package com.zalratec.astrologer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.network.ImageLoaderManager;
import app.listeners.CameraPreview;
import app.live.chat.BaseLiveActivity;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.constants.AppConstants;
import app.util.AstroUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This activity is used to show a preview of the camera
 */
public class CameraCheckActivity extends BaseLiveActivity implements ResponseListener {

  /**
   * Holds the open camera, or null after onPause has released it; onResume reopens only when this
   * is null.
   */
  public Camera camera;
  public LinearLayout previewLayout;
  public CameraPreview preview;
  public Context context;
  public RequestQueue requestQueue;
  public String token = "";
  public String channelName = "";
  public Button camButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_check);

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    context = this;
    // Camera.open() with no index opens the first back-facing camera; the block further down
    // replaces it when more than one camera exists.
    camera = Camera.open();
    camera.setDisplayOrientation(90);

    previewLayout = (LinearLayout) findViewById(R.id.cPreview);
    preview = new CameraPreview(context, camera);
    previewLayout.addView(preview);
    ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance(this);
    requestQueue = imageLoaderManager.requestQueue;
    camButton = findViewById(R.id.btnCam);
    camButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AstroUtils.logFirebaseEvent("live_streaming_started", AppConstants.itemClickEvent);
        boolean isPoorConnection = false;
        // getActiveNetwork needs API 23 or later, so on older devices no check runs,
        // isPoorConnection stays false and the token request is always sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          ConnectivityManager connectivityManager =
              (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivityManager.getActiveNetworkInfo() != null) {
            // This is the system's estimate of link bandwidth: for example, 1200 kbps counts as
            // poor and only shows a toast, while 5000 kbps sends the request.
            int downSpeed = connectivityManager
                .getNetworkCapabilities(connectivityManager.getActiveNetwork())
                .getLinkDownstreamBandwidthKbps();
            Log.d("testNetSpped", "downSpeed==>" + downSpeed);
            // below 1500 kbps the connection is treated as too slow for streaming
            if (downSpeed < 1500) {
              isPoorConnection = true;
            }
          }
        }

        if (!isPoorConnection) {
          hitApiToGetToken();
        } else {
          Toast.makeText(context, getResources().getString(R.string.poor_connection),
              Toast.LENGTH_SHORT).show();
        }
      }
    });

    camera.startPreview();
    // With two or more cameras, the camera opened above is fully released before camera 1 is
    // opened; the same preview view then shows the new camera. With one camera, the first camera
    // stays in use.
    int cameraCount = Camera.getNumberOfCameras();
    if (cameraCount > 1) {
      if (camera != null) {
        // before making any changes, we must stop camera preview
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
      }

      if (camera == null) {
        camera = Camera.open(1);
        camera.setDisplayOrientation(90);
        preview.showPreview(camera);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Releasing here frees the camera while the screen is in the background; onResume opens it
    // again.
    if (camera != null) {
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (camera == null) {
      // This uses the same choice as onCreate: camera 1 when several exist, otherwise the default
      // camera.
      camera = Camera.getNumberOfCameras() > 1 ? Camera.open(1) : Camera.open();
      camera.setDisplayOrientation(90);
      preview.showPreview(camera);
    }
  }

  @Override
  public void onResult(String result, int method) {
    // The dialog is dismissed before parsing, so every outcome clears it, including a parse
    // failure.
    dismissProgress();
    if (method == 1) {
      try {
        // This treats the characters as ISO-8859-1 bytes and reads those bytes again as UTF-8.
        // Text whose UTF-8 bytes were decoded one byte per character gets its multi-byte
        // characters back.
        result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
        JSONObject jsonObject = new JSONObject(result);
        String status = jsonObject.getString("status");
        String msg = jsonObject.optString("msg");
        // Status "1" starts the stream only when both channelname and token are non-empty. Status
        // "2" shows the server's msg. Any other status shows the generic error with the status
        // appended, for example "(0)".
        if (status.equals("1")) { //success
          channelName = jsonObject.getString("channelname");
          // The token arrives URL-encoded, so escapes such as %2B become their characters before
          // the token is stored.
          token = URLDecoder.decode(jsonObject.getString("token"), "UTF-8");
          if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(token)) {
            startLiveStream();
          } else {
            showSnackbar(camButton, getResources().getString(R.string.something_wrong_error) + "(" + status + ")");
          }
        } else if (status.equals("2")) {
          showSnackbar(camButton, msg);

        } else {
          showSnackbar(camButton, getResources().getString(R.string.something_wrong_error) + "(" + status + ")");
        }
      } catch (Exception e) {
        // A missing key or malformed JSON lands here and shows the generic error without a status.
        showSnackbar(camButton, getResources().getString(R.string.something_wrong_error));
      }
    }
  }

  @Override
  public void onError(VolleyError error) {
    showSnackbar(camButton, getResources().getString(R.string.something_wrong_error));
    dismissProgress();
  }

  /**
   * Requests a live streaming token from the server.
   */
  private void hitApiToGetToken() {
    try {
      // One dialog is reused across taps. It cannot be cancelled, so the token request cannot be
      // fired again while it is pending. onResult, onError and the offline branch dismiss it.
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(this);
      }
      progressDialog.setCancelable(false);
      progressDialog.setMessage(getString(R.string.msg_please_wait));
      progressDialog.setCanceledOnTouchOutside(false);
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Request id 1 sends the response to the method == 1 branch of onResult.
    if (AstroUtils.isNetworkAvailable(this)) {
      String url =
          AppConstants.fetchLiveTokenUrl;
      HashMap<String, String> postParams = new HashMap<String, String>();
      postParams.put("key", AstroUtils.getAppSignature(this));
      postParams.put("astrologerid", AstroUtils.getProfileId(this));
      postParams.put(
          "lang",
          AstroUtils.getLanguageCode(AppConstants.defaultIndex));
      RequestCallback jsonRequest =
          new RequestCallback(Request.Method.POST, url, this, false, postParams,
              1);
      Request request = jsonRequest.request;
      request.setShouldCache(true);
      requestQueue.add(request);
    } else {
      dismissProgress();
      showSnackbar(null, getResources().getString(R.string.no_internet));
    }
  }

  /**
   * Clears the saved LiveStreamingLog preference and copies channel and token onto the
   * application's static fields. It then starts LiveActivity and finishes this screen, so Back
   * does not return to the preview.
   */
  public final void startLiveStream() {
    AstroUtils.putPreferenceString(this, "LiveStreamingLog", "");
    getVartaApp();
    // Channel and token go on the application-wide video settings before LiveActivity starts;
    // agoraToken holds the token while the live session runs.
    VartaAstrologerApplication.videoSettings.channelName = channelName;
    getVartaApp();
    VartaAstrologerApplication.videoSettings.token = token;
    VartaAstrologerApplication.agoraToken = token;
    // Copying the launching intent carries its extras over to LiveActivity; only the target class
    // changes.
    Intent intent = new Intent(getIntent());
    intent.setClass(getApplicationContext(), LiveActivity.class);
    startActivity(intent);
    finish();
  }
}
