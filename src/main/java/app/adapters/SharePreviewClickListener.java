/*
 * Prepares a share card for a scheduled live session and hands it to ShareScheduledLiveRunnable.
 * It fills the profile image, name and date-time views in ScheduleLiveActivity's layout with the
 * current profile and a title built from the schedule. It then posts the runnable after a short
 * delay.
 */
package app.adapters;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ScheduleLiveActivity;
import com.zalratec.astrologer.customcontrol.CircularNetworkImageView;

import app.listeners.ShareScheduledLiveRunnable;
import app.util.AstroUtils;

import d.c.a.b.h.f.FontUtils;
import app.model.DaySchedule;

public class SharePreviewClickListener implements View.OnClickListener {
    public final DaySchedule schedule;

    public SharePreviewClickListener(ScheduleAdapter adapter, DaySchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onClick(View v) {
        String imgName = schedule.getDate() + ", " + schedule.getDay();
        // The title is the date, a comma and space, the day, then " | " and the time of the first
        // schedule entry. The schedule list must be non-empty or get(0) throws.
        String title = imgName + " | " + schedule.getSchedules().get(0).getTime();
        ScheduleLiveActivity hostActivity = (ScheduleLiveActivity) v.getContext();

        CircularNetworkImageView ri_profile_img_share = (CircularNetworkImageView) hostActivity.findViewById(R.id.ri_profile_img_share);
        TextView profileNameTVShare = (TextView) hostActivity.findViewById(R.id.profileNameTVShare);
        TextView dateTimeUpcomingLive = (TextView) hostActivity.findViewById(R.id.dateTimeUpcomingLive);
        FontUtils.setTextViewFont(hostActivity.hostActivity, profileNameTVShare, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(hostActivity.hostActivity, dateTimeUpcomingLive, "fonts/OpenSans-Regular.ttf");

        String url_photo = AstroUtils.getProfileUrl(hostActivity.hostActivity);
        // With no stored photo URL, the image view keeps whatever it already showed.
        if(!TextUtils.isEmpty(url_photo))
            ri_profile_img_share.setImageUrl(url_photo, hostActivity.dataStore);
        profileNameTVShare.setText(AstroUtils.getProfileName(hostActivity.hostActivity));
        dateTimeUpcomingLive.setText(title);

        // Handler() binds to the current thread's looper, which is the main thread inside onClick.
        // The 200 ms delay lets the view changes above be processed before the runnable runs with
        // the title.
        Handler handler = new Handler();
        handler.postDelayed(new ShareScheduledLiveRunnable(hostActivity, title), 200);
    }
}
