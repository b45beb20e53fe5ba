/*
 * Shares the astrologer's profile. It captures the llShare view as an image URI and builds a
 * message from the share text, the profile path and the partner id. It then opens a system chooser
 * for a send intent carrying both the image and the text.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.AstroUtils;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

public final class ShareAstrologerRunnable implements Runnable {
    public final DashboardActivity activity;

    public ShareAstrologerRunnable(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String sharingMessage, partnerId, profileUrl;
        Context appContext = activity.appContext;
        // This URI is attached as EXTRA_STREAM alongside the text message.
        Uri uri = AstroUtils.getViewScreenshotUri(appContext, activity.findViewById(R.id.llShare));
        try {
            partnerId = AstroUtils.getPartnerId(appContext);
            profileUrl = AstroUtils.getProfileUrlText(appContext);
            // The link joins the profile path with a prtnr_id query parameter that carries the
            // partner id.
            sharingMessage = appContext.getResources().getString(R.string.share_astrologer_text) + " " + "https://varta.astrosage.com/astrologer/" + profileUrl + "?prtnr_id=" + partnerId;
            Intent slackIntent = new Intent(Intent.ACTION_SEND);
            slackIntent.setType("image/png");
            slackIntent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
            slackIntent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                slackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                slackIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // Any failure, including having no app that accepts the send, is swallowed and the
                // user sees nothing.
                appContext.startActivity(Intent.createChooser(slackIntent, appContext.getResources().getString(R.string.share_astrologer)));
            } catch (ActivityNotFoundException ex) {
            }
        } catch (Exception e) {
        }
    }

}
