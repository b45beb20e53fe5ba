/*
 * Opens the tapped learn-astrology video in ActPlayVideo. When the YouTube player service is not
 * available, it shows that service's error dialog instead.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.zalratec.astrologer.activity.ActLearnAstrology;
import com.zalratec.astrologer.activity.ActPlayVideo;

public class VideoItemClickListener implements AdapterView.OnItemClickListener {

    public final ActLearnAstrology activity;

    public VideoItemClickListener (ActLearnAstrology activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (activity.allVideos != null) {
            // The chosen SliderModal is serialized into a new Bundle kept in activity.savedState
            // and sent under DATA; position indexes allVideos directly, so the list must be in the
            // adapter's order.
            activity.savedState = new Bundle();
            activity.savedState.putSerializable("DATA", activity.allVideos.get(position));
            final Intent intent = new Intent(activity, ActPlayVideo.class);
            intent.putExtra("DATA", activity.savedState);
            intent.putExtra("ISRESUME", false);
            YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity);
            if (result != YouTubeInitializationResult.SUCCESS) {
                // getErrorDialog builds the player library's recovery dialog for the failure
                // reason, and the activity is not started in this case.
                result.getErrorDialog(activity, 0).show();
            } else {
                activity.startActivity(intent);
            }
        }
    }
}
