/*
 * Handles a click on the birth place control by opening the companion app with the activity's
 * kundali and live URLs. When either URL is empty it shows a toast instead.
 */
package app.live.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class BirthPlaceClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public BirthPlaceClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty treats null and "" alike, so both URLs must hold text before the
        // companion app is opened.
        if (!TextUtils.isEmpty(activity.liveUrl) && !TextUtils.isEmpty(activity.kundaliUrl)) {
            try {
                // The install check only decides whether an analytics event is logged; any failure
                // in it is ignored, and the companion app is opened either way.
                if (AstroUtils.isPackageInstalled(activity.getApplicationContext(), "com.zalratec.astrosage")) {
                    AstroUtils.logFirebaseEvent(AppConstants.astrologerInstalledEvent,
                            AppConstants.appInstalledEvent);
                }
            } catch (Exception ignored) {}
            AstroUtils.openCompanionApp(activity,
                    activity.kundaliUrl,
                    activity.liveUrl);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Birth place is not valid.", Toast.LENGTH_LONG).show();
        }
    }
}
