/*
 * WebViewClient for the video player that returns false from shouldOverrideUrlLoading, so the
 * WebView loads each URL itself, and that does nothing when a page finishes.
 */
package app.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalratec.astrologer.activity.ActPlayVideo;

public class NoOpWebViewClient extends WebViewClient {

    public NoOpWebViewClient(ActPlayVideo video) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {}
}
