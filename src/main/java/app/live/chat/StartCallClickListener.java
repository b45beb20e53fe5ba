/*
 * A click starts the call flow only when a network is available: it shows the progress dialog and
 * fetches the kundli with request code 13. Without a network it shows a no-internet snackbar on
 * the video grid.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.util.AstroUtils;

public class StartCallClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public StartCallClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AstroUtils.isNetworkAvailable(activity)) {
            activity.showProgressDialog();
            AstroUtils.fetchKundli(activity, 13);
        } else {
            activity.showSnackbar(activity.videoGrid,
                    activity.getResources().getString(R.string.no_internet));
        }
    }
}
