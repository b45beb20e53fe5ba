package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import app.constants.AppConstants;
import app.dashboard.DashboardCallback;
import app.util.AstroUtils;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

/**
 * Full-screen terms dialog: accepting stores the flag and moves on to the startup permission
 * checks, while declining exits the app.
 */
public class TermsDialogFragment extends c.n.d.l {
    public int windowFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    public ProgressDialog progressDialog;
    public WebView termsWebView;
    public DashboardCallback dashboard;

    public TermsDialogFragment() {}

    public TermsDialogFragment(DashboardCallback dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void P(Bundle savedInstanceState) {
        try {
            // Window setup errors are swallowed so creation continues with the default window.
            r0.getWindow().getDecorView().setSystemUiVisibility(windowFlags);

            // requestFeature must run before any content is added, so it comes before the super
            // call.
            r0.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            r0.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
        super.P(savedInstanceState);
    }

    @Override
    public View S(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_terms_and_conditions_dialog, container);

        termsWebView =  view.findViewById(R.id.terms_and_conditions_content);
        Button accept =  view.findViewById(R.id.accept);
        Button decline =  view.findViewById(R.id.decline);

        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setMinimumFontSize(50);
        termsWebView.getSettings().setLoadWithOverviewMode(true);
        termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        termsWebView.getSettings().setSupportZoom(false);
        termsWebView.getSettings().setDomStorageEnabled(true);
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.getSettings().setDefaultFontSize(28);


        String url = AppConstants.baseUrl;
        // The client is set before loading so it also handles the first page load.
        termsWebView.setWebViewClient(new WebPageClient(this));
        termsWebView.loadUrl("https://www.legal-pages.example/terms-and-conditions.asp");

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AstroUtils.logFirebaseEvent("terms_and_conditions_accept" , AppConstants.labelParam);
                // commit() writes synchronously, so the accepted flag is stored before the
                // permission checks start.
                SharedPreferences.Editor editor = h().getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("TAndCStatus", true);
                editor.commit();
                ((DashboardActivity) dashboard).checkStartupPermissions();
                E0(false, false);

            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AstroUtils.logFirebaseEvent("terms_and_conditions_decline" , AppConstants.labelParam);
                E0(false, false);
                // Declining ends the whole process right after the dismiss call.
                System.exit(0);
            }
        });
        H0(true);
        return view;
    }

    @Override
    public void e0() {
        Q = true;
        // Forces the dialog window to full width and height each time this runs.
        WindowManager.LayoutParams layoutParams = r0.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        r0.getWindow().setAttributes(layoutParams);
    }
}
