/*
 * Clickable text span on the registration screen that opens a fixed terms-and-conditions page in
 * the browser.
 */
package app.listeners;

import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalratec.astrologer.activity.RegisterActivity;

import app.util.AstroUtils;

public class TermsLinkSpan extends ClickableSpan {

    public TermsLinkSpan(RegisterActivity activity) {
        this.activity = activity;
    }

    public final RegisterActivity activity;

    @Override
    public void onClick(View widget) {
        Uri termsUri = Uri.parse("https://www.vendor-site.example/app/terms-and-conditions.asp");
        // The URI is opened with the activity's own context field, so that field must be set
        // before the span is tapped.
        AstroUtils.openInBrowser(activity.context, termsUri);
    }
}
