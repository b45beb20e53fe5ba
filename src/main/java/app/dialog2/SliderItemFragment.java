/*
 * One slider page that shows a slide's image, title and description from a SliderModal passed
 * under "DATA" in the arguments. A tap opens ActPlayVideo with the whole argument bundle when the
 * YouTube API service is available. The image is the slide's own url, or a YouTube thumbnail built
 * from the video id when that url is null or empty. The inflated view is kept in itemView and
 * reused across view recreation.
 */
package app.dialog2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ActPlayVideo;
import com.zalratec.astrologer.model.SliderModal;

import app.network.ImageLoaderManager;
import app.textutil.StringHelper;

public class SliderItemFragment extends Fragment {

    public SliderModal slide;
    public NetworkImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
    public YouTubeThumbnailView thumbnailView;
    public View itemView;
    public Bundle dataBundle;

    public SliderItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is detached from its previous parent first, because a view with a parent
        // cannot be added to the new container.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.slider_view_learn_astro, container, false);
        } else {
            if ((ViewGroup) itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }
        dataBundle = getArguments();

        if (dataBundle != null) {
            // A SliderModal under "DATA" is required; slide is dereferenced unconditionally
            // further down.
            slide = (SliderModal) dataBundle.get("DATA");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YouTubeInitializationResult ss = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
                // On failure, the YouTube library's own error dialog is shown with request code 0.
                if (ss == YouTubeInitializationResult.SUCCESS) {
                    Intent newIntent = new Intent(getActivity(), ActPlayVideo.class);
                    // The whole argument bundle is nested under "DATA", so the receiving activity
                    // gets a Bundle rather than the SliderModal itself.
                    newIntent.putExtra("DATA", dataBundle);
                    Context hostContext = SliderItemFragment.this.getContext();
                    if (hostContext == null) {
                        throw new IllegalStateException("Fragment " + SliderItemFragment.this + " not attached to Activity");
                    }
                    ContextCompat.startActivity(hostContext, newIntent, null);
                } else {
                    ss.getErrorDialog(getActivity(), 0).show();
                }

            }
        });


        String imageThumbURI = StringHelper.newBuilder("https://img.youtube.com/vi/").append(slide.getVideo_url().trim()).append("/0.jpg").toString();


        // Link the UI elements.
        thumbnailView = itemView.findViewById(R.id.thumbnail);
        imageView = itemView.findViewById(R.id.imgSlides);
        titleView = itemView.findViewById(R.id.tvTitle);
        subtitleView = itemView.findViewById(R.id.tvSubTitle);

        // The slide's url takes priority, and the YouTube thumbnail is used only when that url is
        // null or empty.
        String imageURLLocal = (slide.getUrl() != null && !slide.getUrl().isEmpty() ? slide.getUrl() : imageThumbURI);

        ImageLoader thumbnailImageLoader = ImageLoaderManager.getInstance(getActivity()).imageLoader;
        // Sizes of 0 ask Volley for no downscaling, and the listener writes the bitmap into
        // imageView directly.
        thumbnailImageLoader.get(imageURLLocal, new SliderImageListener(this), 0, 0, ImageView.ScaleType.CENTER_INSIDE);

        // The same URL is also bound through the NetworkImageView, sharing the ImageLoader from
        // ImageLoaderManager.
        imageView.setImageUrl(imageURLLocal, ImageLoaderManager.getInstance(getActivity()).imageLoader);

        titleView.setText(slide.getTitle());

        subtitleView.setText(slide.getDescription());

        return itemView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
