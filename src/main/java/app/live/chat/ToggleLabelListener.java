/*
 * Switch listener that labels the button "On" when checked and "Off" otherwise. It then passes
 * that same label and the button to the activity's availability update.
 */
package app.live.chat;

import android.widget.CompoundButton;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public final class ToggleLabelListener implements CompoundButton.OnCheckedChangeListener {
    public final LiveActivity activity;

    public ToggleLabelListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LiveActivity liveActivity = this.activity;
        String str = "On";
        if (!isChecked) {
            str = "Off";
        }
        buttonView.setText(str);
        // The label is set before the activity is told, so the button already shows the new state
        // while the update runs.
        liveActivity.setAvailableForCalls(str, buttonView);
    }
}
