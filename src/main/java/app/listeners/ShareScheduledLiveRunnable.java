/*
 * Shares an upcoming live session. It captures llShareUpcominLive as an image, fills the
 * live-share template from the two bar-separated parts of shareText, and appends the profile link
 * with the partner id. It then opens a chooser for the send intent.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.AstroUtils;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ScheduleLiveActivity;

public final class ShareScheduledLiveRunnable implements Runnable {
    public final ScheduleLiveActivity activity;
    public final String shareText;

    public ShareScheduledLiveRunnable(ScheduleLiveActivity activity, String s) {
        this.activity = activity;
        this.shareText = s;
    }

    @Override
    public final void run() {
        String message, profileUrl;
        Context context = activity.hostActivity;
        Uri uri = AstroUtils.getViewScreenshotUri(context, activity.findViewById(R.id.llShareUpcominLive));

        try {
            // The bar is escaped because split takes a regular expression; a shareText of "A|B"
            // gives the parts A and B.
            String[] strings = shareText.split("\\|");
            profileUrl = AstroUtils.getProfileUrlText(context);
            String sharingLink = "https://varta.astrosage.com/astrologer/" + profileUrl + "?prtnr_id=" + AstroUtils.getPartnerId(context);
            // replace swaps every "#" for the first part and every "@" for the second; if there
            // are fewer than two parts, the index error is caught below and nothing is shared.
            message = context.getResources().getString(R.string.share_astrologer_live).replace("#", strings[0]).replace("@", strings[1]) + " " + sharingLink;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("*/*");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_astrologer)));
            } catch (ActivityNotFoundException ignored) {
            }
        } catch (Exception ignored) {
        }
    }
}
