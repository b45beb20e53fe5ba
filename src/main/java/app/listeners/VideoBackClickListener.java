/*
 * Back button handler for the video player that sends the click to onBackPressed, so it behaves
 * the same as the system back key.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.ActPlayVideo;

public class VideoBackClickListener implements View.OnClickListener {

    public final ActPlayVideo video;

    public VideoBackClickListener(ActPlayVideo video) {
        this.video = video;
    }

    @Override
    public void onClick(View v) {
            video.onBackPressed();
    }
}
