/*
 * Handles the view button of an article row. Status "1" opens the article's url in whatever app
 * handles ACTION_VIEW. Null, "0", "2" and "3" open AddArticleActivity in update mode with the same
 * extras as the share listener. Any other non-null status does nothing.
 */
package app.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalratec.astrologer.activity.AddArticleActivity;

import app.model.Article;

public class ArticleViewClickListener implements View.OnClickListener {
    public final Article article;
    public final ArticleAdapter adapter;
    public final String type;


    public  ArticleViewClickListener(ArticleAdapter adapter, String type, Article article){
        this.adapter = adapter;
        this.type = type;
        this.article = article;
    }

    @Override
    public void onClick(View view) {
        if (type != null && !type.equals("2") && !type.equals("3") && !type.equals("0")) {
            // Other non-null statuses that pass the check above end here without any action.
            if (type.equals("1")) {
                // Only a non-null url is parsed; a failure to start the viewer is caught and
                // ignored.
                if (article.url != null) {
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(article.url));
                        adapter.activity.startActivity(webIntent);
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            Intent intent = new Intent(adapter.activity, AddArticleActivity.class);
            intent.putExtra("isUpdate", true);
            intent.putExtra("SC_ID", ""+article.id);
            intent.putExtra("SC_HEAD", article.heading);
            intent.putExtra("SC_CONT", article.content);
            adapter.activity.startActivity(intent);
        }
    }
}
