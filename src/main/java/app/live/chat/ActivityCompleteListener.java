/*
 * Keeps one shared instance that serves as a completion callback for a Play services task; when
 * the task completes it reads the static live activity reference held by RtcBaseActivity into a
 * local and does nothing more.
 */
package app.live.chat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;
import com.zalratec.astrologer.livestreaming.activities.RtcBaseActivity;

public final class ActivityCompleteListener implements OnCompleteListener {
    public static final ActivityCompleteListener INSTANCE = new ActivityCompleteListener();

    @Override
    public final void onComplete(Task task) {
        LiveActivity liveActivity = RtcBaseActivity.liveActivity;
    }
}
