/*
 * Tracks a flexible update's install state and mirrors it in the dashboard banner. Downloading
 * updates the prompt. A finished download switches to an install prompt and sets
 * "update_dialog_shown". A failure resets the banner and starts the update setup again, and
 * installation hides the banner and clears the flag. Any other status changes nothing.
 */
package app.listeners;

import android.view.View;

import app.util.AstroUtils;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

public final class InstallStateListener implements InstallStateUpdatedListener {

    public final DashboardActivity activity;

    public InstallStateListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            activity.updateClickText.setText(activity.getString(R.string.downloading));
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.updateText.setText(activity.getString(R.string.download_complete));
            activity.updateClickText.setText(activity.getString(R.string.click_here_to_install));
            // updateType 1 marks the banner as ready to install, the same value
            // AppUpdateSuccessListener sets for an update that was already downloaded.
            activity.updateType = 1;
            // Setting the flag stops AppUpdateSuccessListener from showing its dialog again on
            // later checks.
            AstroUtils.putPreferenceBoolean(activity.hostActivity, "update_dialog_shown", true);
        } else if (state.installStatus() == InstallStatus.FAILED) {
            // updateType goes back to 0 along with the download prompt before the update setup is
            // run again.
            activity.updateType = 0;
            activity.updateText.setText(activity.getString(R.string.new_app_update_is_available));
            activity.updateClickText.setText(activity.getString(R.string.click_here_to_download));
            activity.setupInAppUpdate();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            activity.dashboardUpdateLayout.setVisibility(View.GONE);
            AstroUtils.putPreferenceBoolean(activity.hostActivity, "update_dialog_shown", false);
        }
    }
}
