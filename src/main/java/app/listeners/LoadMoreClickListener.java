/*
 * Pages learn-astrology videos from allVideos into the displayed topVideos list six at a time. It
 * refreshes the adapter and hides the load button once every video is shown.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.ActLearnAstrology;
import com.zalratec.astrologer.model.SliderModal;

public class LoadMoreClickListener implements View.OnClickListener {

    public final ActLearnAstrology activity;

    public LoadMoreClickListener (ActLearnAstrology activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        int allVideoCount = activity.allVideos.size();
        int topVideoCount = activity.topVideos.size();

        // Nothing happens when every video is already displayed.
        if(allVideoCount > topVideoCount) {
            // E.g. with 20 total and 8 shown, items 8 to 13 are added (14 shown, button stays);
            // with 11 total and 8 shown, the else branch adds 8 to 10 and hides the button.
            if (allVideoCount - topVideoCount >= 6) {

                for (int i = topVideoCount; i < topVideoCount + 6; i++) {
                    SliderModal sliderModal = activity.allVideos.get(i);
                    activity.topVideos.add(activity.allVideos.get(i));
                }

                activity.videoAdapter.notifyDataSetChanged();
                // keep the button while more videos remain
                if(activity.allVideos.size() != activity.topVideos.size()) {
                    // Returning skips the hide below; a page of six that lands exactly on the end
                    // falls through and hides the button.
                    return;
                }
            } else {

                for (int i = topVideoCount; i < activity.allVideos.size(); i++) {
                    SliderModal sliderModal = activity.allVideos.get(i);
                    activity.topVideos.add(activity.allVideos.get(i));

                }
                    activity.videoAdapter.notifyDataSetChanged();

            }
            activity.loadButton.setVisibility(View.GONE);
        }
    }
}
