/*
 * Base for the app's activities that wraps each screen's layout in a shared base layout and then
 * runs the subclass hooks in a fixed order: views, data, listeners. It records the resumed
 * activity in the application object's lastActivity field and clears it on pause or destroy. It
 * registers a network receiver for the resumed span only. It also offers shared helpers for a
 * styled snackbar and a single reusable blocking progress dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.util.AstroUtils;
import app.util.NetworkReceiver;

public abstract class BaseActivity extends AppCompatActivity implements
        View.OnClickListener {
    public NetworkReceiver receiver1;
    public ProgressDialog progressDialog;
    public VartaAstrologerApplication app;
    public Activity hostActivity;

    public BaseActivity() {
        new DisplayMetrics();
    }

    /**
     * First hook run by setContentView, after the layout is attached, so lookups into the inflated
     * views work here.
     */
    public abstract void setupViews();

    /**
     * Second hook, run after setupViews, so the views it fills already exist.
     */
    public abstract void setupData();

    /**
     * Last hook, run once views and data are in place.
     */
    public abstract void setupListeners();

    public void showSnackbar(View view, String msg) {
        try {

            // Any failure while building or styling the snackbar is logged and swallowed, so a
            // missing view or text id never crashes the caller.
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_purple));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            snackbar.show();
        } catch (Exception e) {
            Log.e("Exceptionsnackbar", " : " + e);
            e.printStackTrace();
        }
    }

    public void showProgress() {
        try {
            // One dialog per activity is created lazily and reused, so repeated calls never stack
            // dialogs.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            // The dialog cannot be dismissed by back or an outside touch; only dismissProgress
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.msg_please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            // The isShowing check makes nested showProgress calls harmless.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        try {
            // Safe to call when no dialog was ever created or it is already hidden.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context must be VartaAstrologerApplication or this cast throws; the
        // shared lastActivity and languageIndex live there.
        app = (VartaAstrologerApplication) getApplicationContext();
        // Created once per activity instance; it is registered in onResume and unregistered in
        // onPause.
        receiver1 = new NetworkReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Cleared only when it still points at this activity, so a newer activity that has already
        // resumed is not wiped out.
        if (equals(app.lastActivity)) {
            app.lastActivity = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (equals(app.lastActivity)) {
            app.lastActivity = null;
        }
        super.onPause();
        if (receiver1 != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException if the receiver is not
                // registered, for example when registration failed in onResume, so the error is
                // ignored.
                unregisterReceiver(receiver1);
            } catch (Exception ee) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume so the shared field names the activity now in the foreground.
        app.lastActivity = this;

        try {
            // Listens for connectivity changes only while the activity is resumed; this pairs with
            // the unregister call in onPause.
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver1, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Set layout to activity
     *
     * @param layoutResID resource id of layout
     */
    @Override
    public void setContentView(int layoutResID) {
        // The base layout is the root and the subclass layout is inflated into it, attached, so
        // the whole screen is a LinearLayout.
        LinearLayout baseLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_base, null);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(layoutResID, baseLayout, true);

        // Included custom fonts and locale in the whole app.
        AstroUtils.applyFontAndLocale(this, ((VartaAstrologerApplication) getApplication()).languageIndex, "Regular");

        // The hooks run after super.setContentView so findViewById inside them finds the subclass
        // views.
        super.setContentView(baseLayout);
        setupViews();
        setupData();
        setupListeners();
    }

}
