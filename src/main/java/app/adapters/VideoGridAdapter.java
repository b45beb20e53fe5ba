/*
 * Feeds a grid of video slides, each cell showing a network-loaded thumbnail and the slide's
 * title. getView inflates a new cell on every call without reusing convertView. It builds the
 * thumbnail address from the slide's video value and loads it through the shared
 * ImageLoaderManager's Volley image loader. Each cell is sized from the parent's current width so
 * that two cells fit per row.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.model.SliderModal;

import app.network.ImageLoaderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VideoGridAdapter extends BaseAdapter {

    /**
     * The most recent thumbnail address. getView overwrites it on each call, and the log line
     * reads it beforehand.
     */
    public String lastImageUrl = "";
    public final List<SliderModal> slides;
    public final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnails;
    public Context context;

    public final LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return slides.get(position);
    }

    public VideoGridAdapter(Context context, List<SliderModal> slides) {
        Random r = new Random();
        this.slides = slides;
        thumbnails = new HashMap<>();
        inflater = LayoutInflater.from(context);
        this.context = context;


    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SliderModal curSlide = slides.get(position);
        View view = null;
        view = inflater.inflate(R.layout.lay_video_grid, parent, false);
        NetworkImageView imgSlide = view.findViewById(R.id.imgSlides);
        Log.e("img_url1", "" + ":" + lastImageUrl + ":" + position);
        // The getVideo_url value fills the video id segment of the thumbnail address.
        lastImageUrl = "http://img.youtube.com/vi/" + curSlide.getVideo_url() + "/mqdefault.jpg";
        imgSlide.setImageUrl(lastImageUrl, ImageLoaderManager.getInstance(context).imageLoader);

        {
            // Cell is half the grid width, trimmed for spacing
            int viewWidth = parent.getWidth();
            viewWidth = viewWidth / 2;
            // For a grid 1080 px wide, half is 540, so each cell is 520 px wide and 440 px tall.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(viewWidth - 20,
                    viewWidth - 100);
            view.setLayoutParams(layoutParams);
            TextView textView = view.findViewById(R.id.tvTitle);
            textView.setText(curSlide.getTitle());
        }

        return view;
    }
}
