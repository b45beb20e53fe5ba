package com.zalralor.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.astrologer.R;
import app.constants.NotificationConstants;
import app.ui.DismissDialogListener;
import app.ui.LoadingWebViewClient;
import app.ui.ProgressChromeClient;
import d.c.a.b.h.f.FontUtils;

/**
 * This class is for astro shop in various applications
 *
 */
public class LibActAstroShop extends Activity {
    /**
     * The Constant defaultPageIndex.
     */
    public static final int defaultPageIndex = 0;
    /**
     * This is used for storing URL of page
     */
    public String pageUrl = "";
    /**
     * This is used for webview
     */
    public WebView webView;
    /**
     * This is used show progress bar, when website is loading.
     */
    public ProgressDialog progressDialog;
    /**
     * This is used for storing current activity
     */
    public final LibActAstroShop activity = this;
    /**
     * This is used for the index of the shop page to open
     */
    public int pageIndex = defaultPageIndex;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b><i>Note: Otherwise it
     *                           is null.</i></b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontUtils.applyNightMode(activity, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zalralor_lay_astroshop);

        Intent mIntent = getIntent();
        // The index is used directly into ASTRO_SHOP_URLS, so callers must pass a value within
        // that array; it defaults to 0 when absent.
        pageIndex = mIntent.getIntExtra("ASTRO_SHOP_PAGE_INDEX", defaultPageIndex);
        // Base URL plus the calling app's id, for example base + "0" for a package not listed in
        // getSuffixURL.
        pageUrl = NotificationConstants.ASTRO_SHOP_URLS[pageIndex] + getSuffixURL(activity);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        progressDialog = null;


        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.lib_pleasewait));
        // Back and outside taps do not close the dialog; only the negative button with
        // DismissDialogListener does.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.lib_cancel),
                new DismissDialogListener(activity));
        // show() must come before the findViewById calls below, because the dialog's message and
        // button views exist only once it is shown.
        progressDialog.show();
        TextView view = (TextView) progressDialog.findViewById(android.R.id.message);
        view.setTypeface(NotificationConstants.typeface);
        view.setTextSize(20);
        // button2 is the id Android gives the dialog's negative button.
        Button myButton = (Button) progressDialog.findViewById(android.R.id.button2);
        myButton.setTypeface(NotificationConstants.typeface);

        webView.setWebChromeClient(new ProgressChromeClient(activity));
        webView.setWebViewClient(new LoadingWebViewClient(activity));
        webView.loadUrl(pageUrl);
    }

    /**
     * Gets the suffix url.
     *
     * @param mActivity the m activity
     * @return The Suffix url for the webview
     */
    private String getSuffixURL(Context mActivity) {
        // The package name is compared case-insensitively; any other package gets "0".
        String packageName = mActivity.getApplicationContext().getPackageName();
        String receiverUrl = "0";
        if (packageName.equalsIgnoreCase("com.example.astroapp"))
            receiverUrl = NotificationConstants.MAIN_APP_ID;
        else if (packageName.equalsIgnoreCase("com.example.matchmaking"))
            receiverUrl = NotificationConstants.MATCH_MAKING_APP_ID;
        else if (packageName.equalsIgnoreCase("com.example.horoscope"))
            receiverUrl = NotificationConstants.HOROSCOPE_APP_ID;
        return receiverUrl;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back first steps through the web page history; the activity finishes only when no
            // history is left.
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                finish();
        }
        // Other keys return false, so the default key handling still applies to them.
        return false;
    }

}
