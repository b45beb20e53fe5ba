/*
 * Shows a list of articles in a RecyclerView, one row per article with heading, date, image, a
 * status badge and two buttons (view and share or edit). Each bind styles the row from the
 * article's status string, with "1" approved, "0" or "2" pending and "3" rejected, while a null
 * status shows only the edit label. It then loads the image with Picasso and gives both buttons
 * new ArticleViewClickListener and ArticleShareClickListener instances that carry the same status
 * and article. Each holder's constructor writes the screen size into the adapter's shared fields,
 * and binding reads those fields to size the badge.
 */
package app.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Article;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {
    /**
     * Used to inflate rows, read resources and build the badge size, and read by the click
     * listeners as adapter.activity to start other activities.
     */
    public Activity activity;
    /**
     * Screen size in pixels, written by every ArticleViewHolder constructor and zero until the
     * first holder exists; badge sizes are percentages of these values.
     */
    public int screenHeight, screenWidth;
    /**
     * Kept by reference as passed in; null is allowed and counts as an empty list in getItemCount
     * and onBindViewHolder.
     */
    public List<Article> articles;

    public ArticleAdapter(Activity activity, List<Article> articles) {
        this.activity = activity;
        this.articles = articles;
    }


    /**
     * Inflating with attachToRoot false lets the RecyclerView attach the row itself while parent
     * still supplies layout params; building the holder also refreshes screenWidth and
     * screenHeight.
     */
    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // to inflate the layout for each item of recycler view.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_article, parent, false);
        return new ArticleViewHolder(view);
    }

    /**
     * Listeners are created anew on every bind, so a recycled row always acts on the article and
     * status it currently shows.
     */
    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        // Set the data to textview and imageview.
        if (articles == null || articles.size() <= position) return;
        Article model = articles.get(position);
        // A null entry returns without touching the holder, so its views keep whatever they last
        // displayed.
        if (model != null) {
            try {
                Article article = model;
                holder.title.setText(article.heading);
                holder.date.setText(article.date);
                // The same string picks the badge style here and, through the listeners, what each
                // button does.
                String status = article.status;
                // A null status gets the edit label here and its status badge is hidden. Image
                // loading and click listeners still run.
                if (status == null) {
                    holder.statusParent.setVisibility(View.GONE);
                    holder.shareText.setText(activity.getResources().getString(R.string.article_edit));
                    holder.shareIcon.setImageResource(R.drawable.edit_account);
                    holder.shareText.setVisibility(View.VISIBLE);
                    holder.shareIcon.setVisibility(View.VISIBLE);
                }
                // A failure while styling the status is caught here, so image loading and listener
                // setup below still run for the row.
                try {
                    // These two views are shown for every status, including null and any value
                    // that matches no branch below.
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    // Each branch sets only its own views; any view a branch leaves alone keeps
                    // the value a recycled holder last gave it.
                    if ("1".equals(status)) {//status for approved articles
                        // The badge is 30% of the screen wide and 5% tall, so 1080 by 1920 pixels
                        // gives 324 by 96; multiplying before dividing keeps integer division from
                        // dropping to 0.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(30 * screenWidth / 100, 5 * screenHeight / 100);
                        // Negative left and top margins shift the badge 3 pixels past the parent's
                        // top-left edge.
                        layoutParams.setMargins(-3, -3, 0, 0);
                        holder.statusParent.setLayoutParams(layoutParams);
                        holder.statusParent.setVisibility(View.VISIBLE);
                        holder.viewText.setText(activity.getResources().getString(R.string.article_view));
                        holder.viewIcon.setImageResource(R.drawable.ic_view_article);
                        holder.viewText.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                        holder.approvedLabel.setTextColor(activity.getResources().getColor(R.color.article_color_verified));
                        holder.approvedIcon.setImageResource(R.drawable.article_verified);
                        holder.approvedLabel.setText(activity.getResources().getString(R.string.articlesApproved));
                        // Cleared so text set earlier on a recycled holder does not remain
                        // visible.
                        holder.rejectionText.setText("");
                        holder.shareText.setTextColor(activity.getResources().getColor(R.color.black));
                        holder.shareIcon.setImageResource(R.drawable.ic_share_article);
                        holder.shareText.setText(activity.getResources().getString(R.string.articlesShare));

                    } else if ("2".equals(status) || "0".equals(status)) {// status for pending articles
                        // Pending rows use the same badge size and offset as approved rows.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(30 * screenWidth / 100, 5 * screenHeight / 100);
                        layoutParams.setMargins(-3, -3, 0, 0);
                        holder.statusParent.setLayoutParams(layoutParams);
                        holder.statusParent.setVisibility(View.VISIBLE);
                        holder.shareText.setText(activity.getResources().getString(R.string.article_edit));
                        holder.shareIcon.setImageResource(R.drawable.edit_account);
                        holder.viewText.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);

                        // Cleared for the same reason as in the approved branch.
                        holder.rejectionText.setText("");
                        holder.approvedLabel.setText(activity.getResources().getString(R.string.articlesPending));
                        holder.approvedLabel.setTextColor(activity.getResources().getColor(R.color.article_color_pending));
                        holder.approvedIcon.setImageResource(R.drawable.article_pending);
                    } else if ("3".equals(status)) {//status for rejected articles
                        // Rejected badges are 60% of the screen wide, 648 pixels at 1080, and are
                        // pulled 7 pixels left instead of 3.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(60 * screenWidth / 100, 5 * screenHeight / 100);
                        layoutParams.setMargins(-7, -3, 0, 0);
                        holder.statusParent.setLayoutParams(layoutParams);
                        holder.statusParent.setVisibility(View.VISIBLE);
                        holder.shareText.setText(activity.getResources().getString(R.string.article_edit));
                        holder.shareIcon.setImageResource(R.drawable.edit_account);
                        holder.viewText.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                        holder.rejectionText.setTextColor(activity.getResources().getColor(R.color.article_color_unverified));
                        holder.approvedLabel.setTextColor(activity.getResources().getColor(R.color.article_color_unverified));
                        holder.approvedIcon.setImageResource(R.drawable.article_unverified);
                        // A null rejectionReason shows as the word "null", because Java string
                        // concatenation renders null that way.
                        holder.approvedLabel.setText(activity.getResources().getString(R.string.articlesRejected) + " - " + article.rejectionReason);
                    }
                } catch (Exception e) {
                }
                // A null or empty image URL falls back to a fixed default image address.
                String selecetdImageUrl = article.imageUrl;
                RequestCreator requestCreator;
                if (selecetdImageUrl != null && !selecetdImageUrl.equals("")) {
                    requestCreator = Picasso.get()
                            .load(article.imageUrl);
                    // fit() resizes the image to the ImageView's measured bounds and waits until
                    // layout has measured it.
                    requestCreator.fit();
                } else {
                    requestCreator = Picasso.get()
                            .load("https://www.articles.example/images/article/article.jpg");
                    requestCreator.fit();
                }
                // A null callback means no code is told whether the load succeeded or failed.
                requestCreator.into(holder.articleImage, null);
                // Each listener decides from the status whether to view, share or open the editor.
                holder.viewButton.setOnClickListener(new ArticleViewClickListener(this, status, article));
                holder.shareButton.setOnClickListener(new ArticleShareClickListener(this, status, article));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (articles == null) return 0;
        return articles.size();
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding can reuse them.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView date;
        public ImageView articleImage;
        public ImageView statusIcon;
        public TextView statusLabel;
        public TextView approvedLabel;
        public LinearLayout viewButton, shareButton, statusParent;
        public ImageView approvedIcon, viewIcon, shareIcon;
        public TextView viewText, shareText, rejectionText;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            // Find all views ids

            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Every new holder overwrites the adapter's shared screen size, so all rows use the
            // latest display metrics.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;

            title = (TextView) itemView.findViewById(R.id.sc_head);
            date = (TextView) itemView.findViewById(R.id.sc_date);
            articleImage = (ImageView) itemView.findViewById(R.id.articleView);
            viewButton = (LinearLayout) itemView.findViewById(R.id.view_article);
            shareButton = (LinearLayout) itemView.findViewById(R.id.share_article);
            statusIcon = (ImageView) itemView.findViewById(R.id.statusImg);
            statusLabel = (TextView) itemView.findViewById(R.id.statusText);
            approvedIcon = (ImageView) itemView.findViewById(R.id.statusImgApproved);
            approvedLabel = (TextView) itemView.findViewById(R.id.statusTextApproved);
            viewIcon = (ImageView) itemView.findViewById(R.id.view_icon);
            viewText = (TextView) itemView.findViewById(R.id.view_text);
            shareIcon = (ImageView) itemView.findViewById(R.id.share_img);
            shareText = (TextView) itemView.findViewById(R.id.share_text);
            rejectionText = (TextView) itemView.findViewById(R.id.statusRejectionText);
            statusParent = (LinearLayout) itemView.findViewById(R.id.status_parent);
        }


        @Override
        public void onClick(View view) {
            // Registers this holder as the click listener of both buttons.
            viewButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }
    }


}
