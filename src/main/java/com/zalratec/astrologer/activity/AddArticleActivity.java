/*
 * Lets the user write an article, then either save it as a draft in the local SQLite ARTICLES
 * table or publish it to the server. The screen works in one of three modes, chosen by
 * MyArticleActivity.lastTab and the isUpdate extra: a draft from the drafts tab (lastTab 1), an
 * edit of an existing post, or a new post. setupData reads the intent extras and sets the labels
 * to match the mode. onClick handles the back, save, publish and delete buttons. Server replies to
 * both publish paths come back to onResult with request code 0. The database and keyboard calls
 * use hostActivity, which setupViews sets.
 */
package com.zalratec.astrologer.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.database.DatabaseHelper;
import app.listeners.AddArticleCancelListener;
import app.listeners.BaseActivity;
import app.listeners.DialogCancelListener;
import app.network.ResponseListener;
import app.util.AstroUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AddArticleActivity extends BaseActivity implements ResponseListener {

    public Button saveDraftButton;
    public Button deleteDraftButton;
    public EditText titleEdit;
    public EditText descriptionEdit;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public ImageView backButton;
    public Button publishButton;
    /**
     * Row id of the draft or article, passed in as SC_ID. It is the where-argument for updating or
     * deleting the ARTICLES row and is sent as articleId when an existing post is edited on the
     * server. It stays empty when the intent has no extras.
     */
    public String articleId = "";
    public String articleHead = "", articleContent = "";
    /**
     * True only when the intent's isUpdate extra is true. Together with MyArticleActivity.lastTab
     * it decides the labels, the publish request and what happens after a successful reply.
     */
    public boolean isUpdate;

    @Override
    public void setupViews() {
        // Context used later for the database helper and for hiding the keyboard, so it must be
        // set before any click is handled.
        hostActivity = this;
    }

    @Override
    public void setupListeners() {


    }

    @Override
    public void setupData() {

        toolbar = findViewById(R.id.tool_barAppModule);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        titleEdit = findViewById(R.id.editTitle);
        descriptionEdit = findViewById(R.id.editDescription);
        saveDraftButton = findViewById(R.id.save_draft);
        deleteDraftButton = findViewById(R.id.delete_draft);
        publishButton = findViewById(R.id.btnPublish);

        // get the extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Bundle getters return false or null for keys that are missing, so an intent that has
            // extras but no SC_ID leaves articleId null rather than empty.
            isUpdate = extras.getBoolean("isUpdate");
            articleId = extras.getString("SC_ID");
            articleHead = extras.getString("SC_HEAD");
            articleContent = extras.getString("SC_CONT");

            titleEdit.setText(articleHead);
            descriptionEdit.setText(articleContent);

        }

        // update the text in the button and toolbar
        // for drafts from all articles
        if(MyArticleActivity.lastTab == 1){
            // Tab 1 is handled as the drafts tab: the save button is relabelled as an edit of the
            // draft instead of a new save.
            toolbarTitle.setText(R.string.edit_draft);
            saveDraftButton.setText(R.string.edit_draft);

            // Delete is shown only in draft mode, where articleId names a row in the local table.
            deleteDraftButton.setVisibility(View.VISIBLE);
        }
        // for posts not opened from drafts
        else{
            deleteDraftButton.setVisibility(View.GONE);
            // for existing posts
            if(isUpdate){
                toolbarTitle.setText(R.string.edit_post);
                publishButton.setText(R.string.edit_publish);
            }
            // for new posts
            else{
                toolbarTitle.setText(R.string.create_post);
                publishButton.setText(R.string.publish);
            }
        }

        // All three buttons, and the back icon set above, are routed to onClick, which dispatches
        // on the view id.
        saveDraftButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        deleteDraftButton.setOnClickListener(this);
        // let the description scroll inside the parent while it has focus
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the description has focus, the parent is asked not to intercept touches,
                // so drags scroll the text box instead of the page. Returning false lets the
                // EditText still handle the event itself.
                if (descriptionEdit.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

    }


    @Override
    public void onError(VolleyError error) {
        // On a network error only the progress indicator is hidden. The fields keep their text, so
        // the user can try again.
        dismissProgress();
    }

    @Override
    public void onResult(String response, int request_code) {

        dismissProgress();
        // Both publish paths in onClick use request code 0, so this branch handles replies for new
        // posts and for edited posts alike.
        if (request_code == 0) {
            if (response != null && response.length() > 0) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The key looked up is "status". A reply that is not JSON, or lacks status or
                    // msg, throws here and is swallowed by the empty catch, which leaves the
                    // screen unchanged.
                    String status_str = jsonObject.getString("Status".toLowerCase());
                    String messageStr = jsonObject.getString("msg");


                    // Status "1" means success. Any other status shows the server's msg text
                    // instead.
                    if (status_str.equals("1")) {

                        // for drafts from all articles
                        if(MyArticleActivity.lastTab == 1){
                            // A published draft is removed from the local table. deleteArticle
                            // shows its own message and finishes when a row is deleted.
                            deleteArticle();
                            showSnackbar(toolbar,
                                    getString(R.string.article_publish_successfull));
                            finish();
                        }

                        // for new posts
                        else if (!isUpdate) {
                            // A new post keeps the screen open. The clearing below then leaves
                            // empty fields ready for another article.
                            showSnackbar(toolbar,
                                    getString(R.string.article_publish_successfull));
                        }
                        // for existing posts
                        else {
                            showSnackbar(toolbar,
                                    getString(R.string.article_edit_successfull));
                            finish();
                        }
                        // The fields are cleared after every successful publish, whichever mode
                        // the screen is in.
                        titleEdit.setText("");
                        descriptionEdit.setText("");

                    } else {
                        showSnackbar(toolbar, messageStr);
                    }
                } catch (Exception e) {


                }
            }
        }

    }

    /*
    delete the draft article from drafts of all-articles
     */
    public void deleteArticle() {
        // Each call opens its own helper and writable database. The finally block closes the
        // database even if the delete throws.
        DatabaseHelper databaseHelper = new DatabaseHelper(hostActivity);

        String id = articleId;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int result;
        try {
            result = database.delete("ARTICLES", "id = ?", new String[]{id});
        } finally {
            database.close();
        }
        // delete returns the number of rows removed, so 0 means no row had this id.
        if (result > 0) {
            // set the title and description to empty strings
            titleEdit.setText("");
            descriptionEdit.setText("");
            showSnackbar(toolbar,
                    getResources().getString(R.string.articledelete));
            finish();
        } else {
            showSnackbar(toolbar,
                    getResources().getString(R.string.articlenotdelete));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.save_draft:

                // The keyboard is hidden before validation so the snackbar is not covered.
                AstroUtils.hideKeyboard(hostActivity);
                // Saving a draft only requires both fields to be non-empty; there is no length
                // minimum. The title is checked first, so when both are empty the title field gets
                // focus.
                if (titleEdit.getText().toString().equals("") ||
                        descriptionEdit.getText().toString().equals("")) {

                    if (titleEdit.getText().toString().equals("")) {
                        titleEdit.requestFocus();
                        showSnackbar(toolbar,
                                getResources().getString(R.string.article_title_blank));
                    } else if (descriptionEdit.getText().toString().equals("")) {
                        descriptionEdit.requestFocus();
                        showSnackbar(toolbar,
                                getResources().getString(R.string.article_description_blank));
                    }
                } else {


                    String sc_head = titleEdit.getText().toString();
                    String sc_cont = descriptionEdit.getText().toString();

                    // code for checking if the article being added
                    // is a draft from the all articles
                    if(MyArticleActivity.lastTab == 1){
                        // perform update operation on the button click
                        DateFormat localDateFormat = new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.getDefault());
                        // The timestamp uses the day, the short month name, the year and 12-hour
                        // time with an AM/PM marker, in the device's default locale. It is stored
                        // as text in the date column.
                        Date localdate = new Date();
                        String sc_date = localDateFormat.format(localdate);
                        sc_date = sc_date + "";


                        // Any exception from opening or updating the database shows the not-updated
                        // message.
                        try {
                            // The outer try also catches failures while opening the database. The
                            // inner finally closes the database whether or not the update
                            // succeeds.
                            DatabaseHelper databaseHelper = new DatabaseHelper(hostActivity);

                            String id = articleId;
                            // update the draft in the database
                            SQLiteDatabase database = databaseHelper.getWritableDatabase();
                            int result;
                            try {
                                ContentValues values = new ContentValues();
                                values.put("title", sc_head);
                                values.put("description", sc_cont);
                                values.put("date", sc_date);
                                // The update changes title, description and date of the row whose
                                // id matches articleId, and returns the number of rows changed.
                                result = database.update("ARTICLES", values, "id = ?", new String[]{id});
                            } finally {
                                database.close();
                            }
                            // 0 rows changed means no draft had this id; the not-updated message
                            // is shown and the screen stays open.
                            if (result > 0) {
                                // set the title and description to empty strings
                                titleEdit.setText("");
                                descriptionEdit.setText("");
                                showSnackbar(toolbar,
                                        getResources().getString(R.string.articleupdate));
                                finish();
                            } else {
                                showSnackbar(toolbar,
                                        getResources().getString(R.string.articlenotupdate));
                            }
                        } catch (Exception e) {
                            showSnackbar(toolbar,
                                    getResources().getString(R.string.articlenotupdate));
                        }
                    }
                    else{
                        //code set current date time
                        DateFormat localDateFormat = new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.getDefault());
                        Date localdate = new Date();
                        String sc_date = localDateFormat.format(localdate);
                        sc_date = sc_date + "";

                        try {
                            // insert the new draft into the database
                            SQLiteDatabase database = new DatabaseHelper(hostActivity).getWritableDatabase();
                            // insert returns the new row id, or -1 on error. The cast and the
                            // greater-than-zero test therefore treat -1 as a failure.
                            long result;
                            try {
                                ContentValues values = new ContentValues();
                                values.put("title", sc_head);
                                values.put("description", sc_cont);
                                values.put("date", sc_date);
                                result = database.insert("ARTICLES", null, values);
                            } finally {
                                database.close();
                            }
                            if ((int) result > 0) {

                                // set the title and description to empty strings
                                titleEdit.setText("");
                                descriptionEdit.setText("");


                                showSnackbar(toolbar,
                                        getResources().getString(R.string.articleaddsucc));
                                finish();
                            } else {
                                showSnackbar(toolbar,
                                        getResources().getString(R.string.articlenotadd));
                            }
                        } catch (Exception e) {
                            showSnackbar(toolbar,
                                    getResources().getString(R.string.articlenotadd));
                        }

                    }

                }
                break;

            case R.id.btnPublish:
                // Publishing is stricter than saving a draft: the title must be non-empty and the
                // description at least 500 characters long. For example, a 499-character
                // description shows the minimum-length message and moves focus to the description.
                if (titleEdit.getText().toString().equals("") ||
                        (descriptionEdit.getText().toString().length() < 500)) {
                    if (titleEdit.getText().toString().equals("")) {
                        titleEdit.requestFocus();
                        showSnackbar(toolbar,
                                getResources().getString(R.string.article_title_blank));
                    } else if (descriptionEdit.getText().toString().length() < 500) {
                        descriptionEdit.requestFocus();
                        showSnackbar(toolbar,
                                getResources().getString(R.string.artical_desc_500_min));
                    }
                } else {
                    // Without a network no request is made: progress is never shown, and the
                    // snackbar reports the missing connection.
                    if (AstroUtils.isNetworkAvailable(this)) {

                        showProgress();

                        String sc_head = titleEdit.getText().toString();
                        String sc_cont = descriptionEdit.getText().toString();

                        // Only an existing post opened outside the drafts tab is edited on the
                        // server by its id. A draft or a new article goes through
                        // AstroUtils.saveArticle; after a successful reply, onResult deletes the
                        // local draft row.
                        if (MyArticleActivity.lastTab == 0 && isUpdate) {
                            //for editing existing articles
                            VartaAstrologerApplication application = VartaAstrologerApplication.instance;
                            String deviceId = AstroUtils.getAndroidId(application);
                            String key = AstroUtils.getAppSignature(application);
                            String maValue = AstroUtils.getMaParam(application);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("key", key);
                            map.put("ma", maValue);
                            map.put("articleId", articleId);
                            map.put("articleTitle", sc_head);
                            map.put("articleDescription", sc_cont);
                            map.put("device_id", deviceId);
                            map.put("packageName", AstroUtils.getAppPackage(application));
                            map.put("appversion", "" + AstroUtils.getVersionCode(application));
                            map.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                            AstroUtils.sendRequest(this, "https://api.example/sdk/save-astrologer-article", map, 0);
                        } else {
                            //for posting new article.
                            AstroUtils.saveArticle(this, sc_head, sc_cont, 0);
                        }
                    } else {
                        showSnackbar(toolbar,
                                getResources().getString(R.string.no_internet));
                    }
                }
                break;


            case R.id.delete_draft:

                // The confirmation dialog is built in code with no title bar and a transparent
                // window background, so the shape of the layout shows.
                final Dialog dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.delete_draft_confirm_dialog);

                final Button accept_btn = (Button)dialog.findViewById(R.id.accept_button);
                final Button reject_btn = (Button)dialog.findViewById(R.id.reject_button);

                // check button click event
                accept_btn.setOnClickListener(new AddArticleCancelListener(AddArticleActivity.this,dialog));

                // check button click event
                reject_btn.setOnClickListener(new DialogCancelListener(AddArticleActivity.this,dialog));

                // The dialog cannot be cancelled, so a back press or a tap outside does not close
                // it; only the two buttons can.
                dialog.setCancelable(false);
                dialog.show();

                break;
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is set here; its views are looked up later in setupData.
        setContentView(R.layout.activity_add_article);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
