/*
 * A click opens LinkSelectionActivity for a result and then closes the activity's pin dialog.
 */
package app.live.chat;

import android.content.Intent;
import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LinkSelectionActivity;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public final class LinkSelectionClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public LinkSelectionClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        LiveActivity liveActivity = this.activity;
        Intent intent = new Intent(liveActivity, LinkSelectionActivity.class);
        intent.putExtra("type", "type");
        // Request code 12 is the code the activity's result handling sees when the link selection
        // screen returns.
        liveActivity.startActivityForResult(intent, 12);
        // Closes the pin dialog through its back press handling rather than dismiss.
        liveActivity.pinDialog.onBackPressed();
    }
}
