/*
 * A non-cancelable popup that confirms and performs logout. The message comes from the "MsgKey"
 * argument. OK calls requestLogout, which checks the network, shows a progress dialog and calls
 * AstroUtils.logoutAstrologer with request id 11; replies arrive in onResult or onError. A reply
 * whose "status" is "100" registers logoutReceiver for the "sendbroadcastbackgroundlogin" local
 * broadcast and starts Loginservice when logged in. A later broadcast with status "success" sends
 * the logout request again, while a "Result" of "1" calls DashboardActivity.logout and closes the
 * popup. The activity field, set in onAttach and cleared in onDetach, backs fonts, the progress
 * dialog and the receiver registration.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.util.Loginservice;

import app.network.ResponseListener;
import app.util.AstroUtils;

import d.c.a.b.h.f.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutDialog extends BaseDialogFragment implements ResponseListener {
  public Activity activity;
  public Dialog popupDialog;
  public String message;
  public TextView statusView;
  public ProgressDialog progressDialog;
  /**
   * Only the exact status "success" retries the logout; any other value shows the generic error
   * with that status appended.
   */
  public final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String logoutstatus = intent.getStringExtra("status");
      if (logoutstatus.equals("success")) {
        requestLogout(LogoutDialog.this);
      } else {
        showSnackbar(statusView, getResources().getString(R.string.something_wrong_error) + " Status="+logoutstatus);
       }
    }
  };

    /**
     * Takes the dialog explicitly so both the OK button and the receiver share one path. Every
     * exception is caught and dropped, including requireActivity's IllegalStateException when
     * detached, so a failed attempt simply sends nothing.
     */
    public static void requestLogout(LogoutDialog dialog) {
        try {
            if (!AstroUtils.isNetworkAvailable(dialog.requireActivity())) {
                dialog.showSnackbar(dialog.statusView, dialog.getResources().getString(R.string.no_internet));
                return;
            }
            dialog.showProgress();
            // 11 is the method id that onResult checks before parsing.
            AstroUtils.logoutAstrologer(dialog, 11);
        } catch (Exception e) {
        }
    }

    @Override
  public void onAttach(Activity act) {
    super.onAttach(act);
    // Stored for the font helper, progress dialog, broadcast registration and the
    // DashboardActivity cast in onResult.
    activity = act;
    int languageCode = VartaAstrologerApplication.instance.languageIndex;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = this.getArguments();
    // Arguments are required here, because getArguments() is dereferenced directly.
    message = bundle.getString("MsgKey");
    String okbutton = bundle.getString("btnTxtKey");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    popupDialog = getDialog();
    popupDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    popupDialog.getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
    // With both flags off, neither back nor an outside tap closes the popup; only Cancel or a
    // successful logout does.
    popupDialog.setCanceledOnTouchOutside(false);
    popupDialog.setCancelable(false);
    View view = inflater.inflate(R.layout.lay_alert_pop_up, container);

    statusView = (TextView) view.findViewById(R.id.tvPopupHeading);
    FontUtils.setTextViewFont(activity, statusView, "fonts/OpenSans-SemiBold.ttf");
    statusView.setText(message);

    Button popcencelbutton = (Button) view.findViewById(R.id.btnCancel);
    Button popokbutton = (Button) view.findViewById(R.id.btnPopupGetRashi);
    popcencelbutton.setVisibility(View.VISIBLE);
    popcencelbutton.setText(getString(R.string.cancel));
    popokbutton.setText(getString(R.string.ok_btn));
    FontUtils.setButtonFont(activity, popokbutton, "fonts/OpenSans-Bold.ttf");
    FontUtils.setButtonFont(activity, popcencelbutton, "fonts/OpenSans-Bold.ttf");

    popokbutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        requestLogout(LogoutDialog.this);
      }
    });

    popcencelbutton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupDialog.dismiss();
      }
    });

    return view;
  }

  @Override
  public void onResult(String result, int method) {
    AstroUtils.appendLog(" \n\n\n### Logout Response");
    AstroUtils.appendLog("SignOut res=" + result);
    dismissProgress();
    if (method == 11) {
      try {
        JSONObject jobject = new JSONObject(result);
        String status = jobject.optString("Result");
        // The code reads the lowercase key "status" for the code and "Result" for the outcome.
        String statuscode = jobject.optString("Status".toLowerCase());
        // Status "100" defers the decision to the broadcast, and execution falls through to the
        // Loginservice start below.
        if (!TextUtils.isEmpty(statuscode) && statuscode.equals("100")) {
          // wait for the login service to report back before retrying
          LocalBroadcastManager.getInstance(activity).unregisterReceiver(logoutReceiver);
          LocalBroadcastManager.getInstance(activity)
                .registerReceiver(logoutReceiver, new IntentFilter("sendbroadcastbackgroundlogin"));

        } else if (status.equals("1")) {
          ((DashboardActivity) activity).logout();
          // The popup closes only on success; an error leaves it open so OK can be pressed again.
          popupDialog.dismiss();
          return;
        } else {
          showSnackbar(statusView,getResources().getString(R.string.something_wrong_error) + " (" + status + ")");
          return;
        }
      } catch (JSONException e) {
        showSnackbar(statusView, getResources().getString(R.string.something_wrong_error) + " " + e);
        return;
      }
      // Reached only on the "100" branch, because every other branch returns.
      try {
        if (AstroUtils.isLoggedIn(activity)) {
          Intent intent1 = new Intent(activity, Loginservice.class);
          activity.startService(intent1);
        }
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void onError(VolleyError error) {
    // The progress dialog is dismissed before the error snackbar so the message is not hidden
    // behind it.
    dismissProgress();
    AstroUtils.appendLog("SignOut onError=" + error.toString());
    showSnackbar(statusView, getResources().getString(R.string.generic_error));

  }

  /**
   * Only Resources.NotFoundException is caught; any other failure while building the snackbar
   * propagates.
   */
  public void showSnackbar(View view, String errorMsg) {
    try {
      Snackbar snackbar = Snackbar
              .make(view, errorMsg, Snackbar.LENGTH_SHORT);
      snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_purple));
      TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
      tv.setTextColor(Color.WHITE);
      tv.setTextSize(16);
      FontUtils.setTextViewFont(activity, tv, "fonts/OpenSans-SemiBold.ttf");
      snackbar.show();
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Failures while dismissing are printed rather than thrown, so a response handler can always
   * continue.
   */
  public void dismissProgress() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }



  /**
   * One ProgressDialog is created lazily and reused, and show() is skipped when it is already
   * visible, so repeated OK taps do not stack dialogs.
   */
  public void showProgress() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(activity);
    }
    progressDialog.setCancelable(false);
    progressDialog.setMessage(getString(R.string.msg_please_wait));
    progressDialog.setCanceledOnTouchOutside(false);
    if (!progressDialog.isShowing()) {
        progressDialog.show();
    }
  }
    @Override
  public void onDetach() {
    // The receiver is unregistered before activity is cleared, because the LocalBroadcastManager
    // instance is obtained from it.
    super.onDetach();
    if (logoutReceiver != null) {
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(logoutReceiver);
    }
    activity = null;
  }
  public static final int NO_REQUEST = 0;
}
