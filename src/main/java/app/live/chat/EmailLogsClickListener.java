/*
 * Opens an email draft holding the device details followed by the accumulated live-streaming log,
 * so the user can send it from their email app. The body is built fresh on each tap from
 * AstroUtils.getDeviceInfo and AppConstants.liveStreamingLog. The recipient and subject are fixed.
 */
package app.live.chat;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public final class EmailLogsClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public final ImageView imageView;

    @Override
    public final void onClick(View view) {
        LiveActivity liveActivity = this.activity;

        // Device info comes first, then a blank line, then the log text as it stands at the moment
        // of the tap.
        StringBuilder logs = new StringBuilder();
        String deviceInfo = AstroUtils.getDeviceInfo(liveActivity);
        logs.append(deviceInfo).append("\n\n");
        logs.append(AppConstants.liveStreamingLog);
        String data = logs.toString();
        if (!TextUtils.isEmpty(data)) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Using "mailto:" data with ACTION_SENDTO limits the handlers to email apps. The
                // recipient goes in EXTRA_EMAIL rather than in the URI.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Varta Panel Logs");
                intent.putExtra(Intent.EXTRA_TEXT, data);
                // If no email app is installed, the user is told so through showSnackbar.
                liveActivity.startActivity(intent);
            } catch (Exception unused) {
                liveActivity.showSnackbar(imageView, "No email app found");
            }
        } else {
            liveActivity.showSnackbar(imageView, "No data found");
        }
    }

    public EmailLogsClickListener(LiveActivity liveActivity, ImageView imageView) {
        this.activity = liveActivity;
        this.imageView = imageView;
    }
}
