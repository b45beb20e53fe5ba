/*
 * Shows a loading ProgressDialog on the hosting TermsDialogFragment while its WebView loads a page
 * and removes it when loading ends. The dialog lives in the host's progressDialog field, created
 * in onPageStarted and cleared in onPageFinished.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageClient extends WebViewClient {
    public final TermsDialogFragment host;

    public WebPageClient(TermsDialogFragment host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load each link itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (host.progressDialog != null) {
                if (host.progressDialog.isShowing()) {
                    host.progressDialog.dismiss();
                    // Clearing the field lets the next page start create a new dialog.
                    host.progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            // Skipped when a dialog already exists or the fragment is detached, since there is
            // then no activity to attach a dialog to.
            if (host.progressDialog == null && host.getActivity() != null) {
                host.progressDialog = new ProgressDialog(host.getActivity());
                host.progressDialog.setMessage("Loading...");
                host.progressDialog.show();
            }
        } catch (Exception e) {
        }
    }
}
