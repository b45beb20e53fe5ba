/*
 * Reacts to connectivity broadcasts by showing or clearing a persistent offline message on the
 * application's most recent activity. Each broadcast dismisses the previous snackbar, then shows a
 * new one only while the network is unavailable, so a restored connection just clears it.
 */
package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;

/**
 * Class to get the network change and updating UI accordingly
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Last snackbar shown, kept so the next broadcast can dismiss it.
     */
    public Snackbar snackbar;

    public NetworkReceiver() {
        super();
    }


    /* To show the snackbar when no internet connection.*/
    public void showSnackbar(Context context, View view, String msg) {

        try {
            // LENGTH_INDEFINITE keeps the message up until a later broadcast dismisses it.
            snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);

            snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.dark_purple));
            // customize text
            TextView snackbar_text_view = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbar_text_view.setTextColor(Color.WHITE);
            snackbar_text_view.setTextSize(16);
            // Also stores the loaded typeface in the shared FontUtils.typeface field.
            snackbar_text_view.setTypeface(FontUtils.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-SemiBold.ttf"));
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // If the application context is not a VartaAstrologerApplication, the cast throws and
            // the catch below leaves the UI unchanged.
            VartaAstrologerApplication vartaApp = (VartaAstrologerApplication) context.getApplicationContext();
            Activity activity = vartaApp.lastActivity;

            if (activity != null) {
                if (snackbar != null) {
                    // dismiss the old snackbar only if it is shown or queued
                    if (snackbar.isShownOrQueued()) {
                        snackbar.dismiss();
                    }
                }
                // Runs after the dismissal, so a new snackbar replaces the old one rather than
                // stacking on it.
                if (!AstroUtils.isNetworkAvailable(activity)) {
                    showSnackbar(context, activity.getWindow().getDecorView().getRootView(), context.getResources().getString(R.string.nw_conn_lost));
                }
            }

        } catch (Exception e) {
        }


    }

}
