/*
 * A click raises the chat font size by one step and redraws the chat list at the new size.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public final class SessionCountClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public SessionCountClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        LiveActivity liveActivity = this.activity;
        try {
            liveActivity.fontDividerText.setVisibility(View.VISIBLE);
            // The size is incremented on the activity and copied to the adapter, so both stay in
            // step.
            int textSize = ++liveActivity.textSize;
            ChatMessageAdapter chatAdapter = liveActivity.chatAdapter;
            chatAdapter.textSize = textSize;
            chatAdapter.notifyDataSetChanged();
            // Scrolls toward the newest message, since larger text can push it off screen.
            liveActivity.recyclerView.smoothScrollToPosition(liveActivity.chatMessages.size());
            // largest font size reached: no further increase offered
            if (liveActivity.textSize == 19) {
                liveActivity.plusFontLayout.setVisibility(View.GONE);
                liveActivity.fontDividerText.setVisibility(View.GONE);
            }
            liveActivity.minusFontLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }
}
