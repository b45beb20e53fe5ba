/*
 * Passes WebView load progress to the activity's progress bar.
 */
package app.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalralor.android.ui.LibActAstroShop;

public class ProgressChromeClient extends WebChromeClient {
    public final LibActAstroShop activity;

    public ProgressChromeClient(LibActAstroShop activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress 0-100 is scaled to the 0-10000 range of Activity.setProgress: 45 becomes 4500.
        activity.activity.setProgress(newProgress * 100);
    }
}
