/*
 * A click opens the activity's block-user dialog for the current chat user, passing "10", an empty
 * string, true and the caller's name.
 */
package app.live.chat;

import android.view.View;

import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

public class CallExtendClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public CallExtendClickListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showBlockUserDialog(activity.chatUserId, "10", "",
                true, activity.callerName);
    }
}
