/*
 * Clickable text span on the dashboard that opens the terms-and-conditions page in a browser
 * through AstroUtils.openInBrowser, using the activity's context.
 */
package app.listeners;

import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalratec.astrologer.activity.DashboardActivity;
import app.util.AstroUtils;

public class TermsClickableSpan extends ClickableSpan {

    public final DashboardActivity activity;

    public TermsClickableSpan(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View textView) {
        // The address is fixed here, so moving the terms page means changing this string.
        Uri uri = Uri.parse("https://www.terms-portal.example/astro/terms-and-conditions.asp");
        AstroUtils.openInBrowser(activity.context, uri);
    }

}
