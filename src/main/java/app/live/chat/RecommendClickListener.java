/*
 * Opens LinkSelectionActivity in "recommend" mode for a result, then closes the pin dialog. The
 * result returns to LiveActivity's onActivityResult under request code 12, which is the code its
 * handler has to match.
 */
package app.live.chat;

import android.content.Intent;
import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LinkSelectionActivity;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public final class RecommendClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    @Override
    public final void onClick(View view) {
        LiveActivity liveActivity = this.activity;
        Intent intent = new Intent(liveActivity, LinkSelectionActivity.class);
        intent.putExtra("type", "recommend");
        liveActivity.startActivityForResult(intent, 12);
        liveActivity.pinDialog.onBackPressed();
    }

    public RecommendClickListener(LiveActivity liveActivity) {
        this.activity = liveActivity;
    }
}
