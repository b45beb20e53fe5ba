/*
 * Closes the confirmation dialog first and then calls deleteArticle on the activity, so this
 * button deletes the article.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.AddArticleActivity;

public class AddArticleCancelListener implements View.OnClickListener {
    public final  AddArticleActivity activity;
    public final Dialog dialog;

    public AddArticleCancelListener(AddArticleActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.cancel();
        activity.deleteArticle();
    }
}
