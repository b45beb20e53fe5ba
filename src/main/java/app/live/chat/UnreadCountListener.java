/*
 * Lowers the chat text size by one per tap and pushes the new size into the chat adapter, which
 * then rebinds all rows. At size 12 the minus control and the divider are hidden, and the plus
 * control is shown after every decrease.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public final class UnreadCountListener implements View.OnClickListener {
    public final LiveActivity activity;

    @Override
    public final void onClick(View view) {
        LiveActivity liveActivity = this.activity;
        try {
            liveActivity.fontDividerText.setVisibility(View.VISIBLE);
            // From 14, one tap gives 13 and a second gives 12, which hides the minus layout. The
            // check is for equality, so the lower limit holds only because the control is hidden
            // at 12. Any exception in this block is ignored.
            liveActivity.textSize = liveActivity.textSize - 1;
            ChatMessageAdapter chatMessageAdapter = liveActivity.chatAdapter;
            int newTextSize = liveActivity.textSize;
            chatMessageAdapter.textSize = newTextSize;
            chatMessageAdapter.notifyDataSetChanged();
            if (liveActivity.textSize == 12) {
                liveActivity.minusFontLayout.setVisibility(View.GONE);
                liveActivity.fontDividerText.setVisibility(View.GONE);
            }
            liveActivity.plusFontLayout.setVisibility(View.VISIBLE);
        } catch (Exception unused) {
        }
    }

    public UnreadCountListener(LiveActivity liveActivity) {
        this.activity = liveActivity;
    }
}
