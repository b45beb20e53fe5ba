/*
 * Hides the activity's progress dialog once a WebView page finishes loading or a load error is
 * reported.
 */
package app.ui;

import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.android.ui.LibActAstroShop;

public class LoadingWebViewClient extends WebViewClient {
    public final LibActAstroShop activity;

    public LoadingWebViewClient(LibActAstroShop activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            ProgressDialog dialog = activity.progressDialog;
            // The dialog is dismissed only when it exists and is showing. Any exception from
            // dismissing is swallowed, so the page callback still completes.
            if (dialog != null && dialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
            // failures while dismissing the dialog are ignored
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        try {
            ProgressDialog dialog = activity.progressDialog;
            if (dialog != null && dialog.isShowing()) {
                // Unlike onPageFinished, this callback does not call the base class.
                activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
            // failures while dismissing the dialog are ignored
        }
    }
}
