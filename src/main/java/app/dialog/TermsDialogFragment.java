/*
 * Shows the terms and conditions as a full-screen, non-cancelable dialog holding a web page with
 * accept and decline buttons. onCreateView prepares the window, loads the page through a
 * WebPageClient and wires both buttons, and onResume stretches the window to fill the screen
 * again. Accepting records the acceptance in the app's private preferences and asks the dashboard
 * activity to check its startup permissions. Declining ends the process.
 */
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

import androidx.fragment.app.DialogFragment;

import app.constants.AppConstants;
import app.dashboard.DashboardCallback;
import app.util.AstroUtils;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

public class TermsDialogFragment extends DialogFragment {
    /**
     * Flags for the dialog's decor view: fullscreen with hidden navigation, where a swipe shows
     * the bars briefly and they hide again.
     */
    public int windowFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    public ProgressDialog progressDialog;
    public WebView termsWebView;
    /**
     * Set only by the one-argument constructor. The no-argument constructor is the one the
     * framework uses when it recreates the fragment.
     */
    public DashboardCallback dashboard;

    public TermsDialogFragment() {}

    public TermsDialogFragment(DashboardCallback dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Window setup errors are swallowed so creation continues with the default window.
            // requestFeature must run before any content is added, so it comes first.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(windowFlags);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }

        View view = inflater.inflate(R.layout.new_terms_and_conditions_dialog, container);

        termsWebView =  view.findViewById(R.id.terms_and_conditions_content);
        Button accept =  view.findViewById(R.id.accept);
        Button decline =  view.findViewById(R.id.decline);

        // The terms page gets JavaScript and DOM storage, a wide viewport scaled to fit the screen
        // width, no zoom, and large default and minimum font sizes.
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setMinimumFontSize(50);
        termsWebView.getSettings().setLoadWithOverviewMode(true);
        termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        termsWebView.getSettings().setSupportZoom(false);
        termsWebView.getSettings().setDomStorageEnabled(true);
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.getSettings().setDefaultFontSize(28);


        String url = AppConstants.baseUrl;
        termsWebView.setWebViewClient(new WebPageClient(this));
        termsWebView.loadUrl("https://www.legal-pages.example/terms-and-conditions.asp");

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AstroUtils.logFirebaseEvent("terms_and_conditions_accept" , AppConstants.labelParam);
                // Acceptance is stored as TAndCStatus true. commit writes synchronously, so the
                // flag is saved before the permission check and dismissal.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("TAndCStatus", true);
                editor.commit();
                ((DashboardActivity) getActivity()).checkStartupPermissions();
                dismiss();

            }
        });
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AstroUtils.logFirebaseEvent("terms_and_conditions_decline" , AppConstants.labelParam);
                dismiss();
                // After dismissing, the process is terminated with status 0.
                System.exit(0);
            }
        });
        // Back presses and outside taps cannot close the dialog, so only the two buttons do.
        setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the width and height again on every resume while the window is showing. This keeps
        // the dialog full-screen even if the setLayout call in onCreateView threw and was
        // swallowed.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);
    }
}
