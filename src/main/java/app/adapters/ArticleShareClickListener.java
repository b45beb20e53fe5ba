/*
 * Handles the share-or-edit button of an article row. Approved articles, and any other non-null
 * status besides pending and rejected, open a plain-text share chooser. Null, pending ("0", "2")
 * and rejected ("3") articles open AddArticleActivity in update mode with the article's id,
 * heading and content.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.AddArticleActivity;

import app.model.Article;

public class ArticleShareClickListener implements View.OnClickListener {
    public final ArticleAdapter adapter;
    public final String type;
    public final Article article;

    public ArticleShareClickListener(ArticleAdapter adapter, String type, Article article){
        this.adapter = adapter;
        this.type = type;
        this.article = article;
    }
    @Override
    public void onClick(View view) {
        // A null type takes the else branch, so articles without a status always open the editor.
        if (type != null && !type.equals("2") && !type.equals("0") && !type.equals("3")) {
            String heading = article.heading;
            String body = article.content;
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        adapter.activity.getString(R.string.app_name));
                // The shared text is the heading and the body, separated by a blank line, with one
                // leading newline and two trailing ones.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n"
                        + heading + "\n\n" + body + "\n\n");
                adapter.activity.startActivity(Intent.createChooser(sharingIntent,
                        "choose one"));
            } catch (Exception ex) {
            }
        } else {
            // SC_ID is passed as a string, built by concatenating the id with an empty string.
            Intent intent = new Intent(adapter.activity, AddArticleActivity.class);
            intent.putExtra("isUpdate", true);
            intent.putExtra("SC_ID", ""+article.id);
            intent.putExtra("SC_HEAD", article.heading);
            intent.putExtra("SC_CONT", article.content);
            adapter.activity.startActivity(intent);
        }
    }
}
