/*
 * A click builds a fresh CallAvailabilityDialog for the activity's channel and shows it under the
 * tag "Dialog".
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.dialog.CallAvailabilityDialog;

public class ShowDialogClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public ShowDialogClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.detailsFragment != null) {
            // Any earlier dialog reference is dropped, so each click creates and shows a new
            // instance.
            activity.detailsFragment = null;
        }
        activity.detailsFragment =
                new CallAvailabilityDialog(activity, activity.channelName);
        activity.detailsFragment.show(
                activity.getSupportFragmentManager(), "Dialog");
    }
}
