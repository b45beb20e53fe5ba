/*
 * Shows a list of YouTube videos as cards with a thumbnail and a title, and opens a player screen
 * when a card is tapped. Binding builds the thumbnail URL from each SliderModal's video field,
 * loads it through the shared Volley ImageLoader from ImageLoaderManager, and sizes the card from
 * the screen width. The click handler, set once per holder, checks the YouTube player service
 * first. If the service is unavailable, it shows the service's error dialog instead of launching
 * ActPlayVideo.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ActLearnAstrology;
import com.zalratec.astrologer.activity.ActPlayVideo;
import com.zalratec.astrologer.model.SliderModal;

import app.network.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class VideoSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<SliderModal> slides;
    public Context context;
    public ImageLoaderManager imageHelper;
    public com.android.volley.toolbox.ImageLoader imageLoader;
    /**
     * Holds the slide last bound; each onBindViewHolder overwrites it.
     */
    public SliderModal slide;
    public VideoSliderAdapter(Context context, List<SliderModal> slides) {

        this.context = context;
        this.slides = new ArrayList<>();
        this.slides = slides;

        // The loader is fetched once here and used by every holder.
        imageHelper = ImageLoaderManager.getInstance(context);
        imageLoader = imageHelper.imageLoader;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_recycler_video, parent, false);


        RecyclerView.ViewHolder viewHolder = new VideoHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final VideoHolder holder = (VideoHolder) viewHolder;
        try {
            // The context is cast to Activity to read the display size. A non-Activity context
            // throws, the catch below prints it, and the row stays unbound.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            slide = new SliderModal();
            slide = slides.get(i);
            // getVideo_url() is placed directly into the image path, so it must hold a bare video
            // id rather than a full link; "mqdefault" names the medium-quality thumbnail.
            String img_url = "http://img.youtube.com/vi/"+slide.getVideo_url()+"/mqdefault.jpg";
            Log.e("img_url2", ":"+img_url);

            // When a recycled NetworkImageView gets a different URL, it cancels its earlier
            // request before loading through imageLoader.
            holder.thumbnailImage.setImageUrl(img_url, imageLoader);

            holder.titleView.setText(slide.getTitle());

            // Card size follows the screen width. For a 1080-pixel-wide screen the card is
            // 1080/2-35 = 505 by 1080/2-150 = 390 pixels.
            holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(width/2-35,width/2-150));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public NetworkImageView thumbnailImage;
        public TextView titleView;
        public CardView cardView;
        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            thumbnailImage = itemView.findViewById(R.id.imgSlides);
            titleView = itemView.findViewById(R.id.tvTitle);

            // Set once per holder. It reads getAdapterPosition() at click time, so it opens the
            // item currently at that position rather than the one first bound.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DATA", slides.get(getAdapterPosition()));
                    Intent intent = new Intent(context, ActPlayVideo.class);
                    // The slide travels inside a nested Bundle under "DATA", with "ISRESUME" set
                    // to true beside it.
                    intent.putExtra("DATA", bundle);
                    intent.putExtra("ISRESUME", true);
                    // Confirms that the YouTube player service is usable on the device before
                    // starting the player screen.
                    YouTubeInitializationResult initializationResult = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context);
                    if (initializationResult != YouTubeInitializationResult.SUCCESS) {
                        // The error dialog uses request code 0 and needs the context to be
                        // ActLearnAstrology for this cast.
                        initializationResult.getErrorDialog((ActLearnAstrology) context, 0).show();
                    } else {
                        context.startActivity(intent);
                    }

                }
            });
        }
    }

}
