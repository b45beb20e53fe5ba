/*
 * Hides the support chat's progress bar with GONE, which also frees its layout space; because it
 * changes a view, it has to run on the UI thread.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.ChatSupportActivity;

public class HideViewRunnable implements Runnable {
    public final ChatSupportActivity activity;

    public HideViewRunnable(ChatSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
    }
}
