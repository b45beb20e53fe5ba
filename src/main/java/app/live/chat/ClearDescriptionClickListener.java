/*
 * Clears the pinned description that AddDescriptionClickListener set. It empties the description
 * on LiveActivity and sets pinnedDescription to null rather than an empty string. It then restores
 * the "tap to add" label, hides the pinned line and closes the dialog.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public final class ClearDescriptionClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    @Override
    public final void onClick(View view) {
        LiveActivity liveActivity = this.activity;
        liveActivity.setAstroDescription("");
        liveActivity.pinnedDescription = null;
        liveActivity.pinnedButton.setText(
                liveActivity.getResources().getString(R.string.tap_to_add_desc));
        liveActivity.pinMessageText.setVisibility(View.GONE);
        liveActivity.pinDialog.onBackPressed();
    }

    public ClearDescriptionClickListener(LiveActivity liveActivity) {
        this.activity = liveActivity;
    }
}
