/*
 * Reacts to a successful in-app update check on the dashboard. When a flexible update is
 * available, it shows a one-time update dialog unless the "update_dialog_shown" preference is set,
 * then shows the update banner and stores a new InstallStateListener on the activity. When a
 * download has already finished, it switches the banner to its install prompt instead. That
 * preference is the state shared with InstallStateListener, which sets it when a download finishes
 * and clears it after installation.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AstroUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

import d.c.a.b.h.f.FontUtils;

public final class AppUpdateSuccessListener implements OnSuccessListener {
    public final DashboardActivity activity;

    public AppUpdateSuccessListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object o) {
        // The task hands its result over as Object, so this cast assumes the listener is only
        // attached to an AppUpdateInfo task.
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) o;
        // The first branch needs availability 2 (update available) with a flexible (0) update
        // allowed; otherwise install status 11 selects the install prompt, the same banner state
        // InstallStateListener sets for status 11.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))) {
            // The default of false means the dialog appears on first run, and again after
            // InstallStateListener clears the flag following an install.
            boolean pref = AstroUtils.getPreferenceBoolean(activity.hostActivity,
                    "update_dialog_shown",
                    false);
            if (pref == false) {
                Dialog dialog = new Dialog(activity.hostActivity);
                dialog.setContentView(R.layout.layout_update_dialog);
                // Because cancelling is disabled, back presses and outside touches leave the
                // dialog open, so the close icon and the two buttons are the only ways out.
                dialog.setCancelable(false);
                final ImageView imgDialogClose = (ImageView) dialog.findViewById(R.id.ivUpdateDialogClose);
                final Button btnUpdateDialogCancel = (Button) dialog.findViewById(R.id.btnUpdateDialogNo);
                final Button btnUpdateDialogOk = (Button) dialog.findViewById(R.id.btnUpdateDialogUpdate);
                final TextView mTVUpdateDialogTitle = (TextView) dialog.findViewById(R.id.tvUpdateDialogTitle);
                final TextView tvUpdateDialogContent = (TextView) dialog.findViewById(R.id.tvUpdateDialogContent);
                FontUtils.setTextViewFont(activity.hostActivity, mTVUpdateDialogTitle, "fonts/OpenSans-Bold.ttf");
                FontUtils.setTextViewFont(activity.hostActivity, tvUpdateDialogContent, "fonts/OpenSans-SemiBold.ttf");
                FontUtils.setButtonFont(activity.hostActivity, btnUpdateDialogCancel, "fonts/OpenSans-SemiBold.ttf");
                FontUtils.setButtonFont(activity.hostActivity, btnUpdateDialogOk, "fonts/OpenSans-SemiBold.ttf");
                // The close icon and the No button both end in activity.dismissUpdateDialog, so
                // they behave the same.
                imgDialogClose.setOnClickListener(new DashboardDismissClickListener(activity, dialog));
                btnUpdateDialogCancel.setOnClickListener(new DashboardDialogDismissListener(activity, dialog));
                btnUpdateDialogOk.setOnClickListener(new DashboardDialogActionListener(activity, dialog));
                dialog.show();
            }
            // The banner is shown whether or not the dialog was, so the update is still offered
            // through the banner once the flag is set.
            activity.dashboardUpdateLayout.setVisibility(View.VISIBLE);
            // A fresh listener is stored every time this branch runs; it is not registered here.
            activity.updateOptions = new InstallStateListener(activity);
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            activity.dashboardUpdateLayout.setVisibility(View.VISIBLE);
            activity.updateText.setText(activity.getString(R.string.download_complete));
            activity.updateClickText.setText(activity.getString(R.string.click_here_to_install));
            // This branch leaves "update_dialog_shown" untouched; when neither branch matches, the
            // banner keeps whatever visibility it already had.
            activity.updateType = 1;
        }
    }
}
