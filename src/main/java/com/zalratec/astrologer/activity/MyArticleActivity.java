/*
 * Lists the user's articles under three tabs: drafts read from the local database, and submitted
 * and published articles fetched from the server. onResume rereads the drafts, sends the server
 * request and sets an adapter for the current tab. onResult parses the reply, splits the server
 * articles by status and rebuilds the adapter for tab 0 or 2. The three count views also act as
 * tab buttons: onClick recolours them, records the tab in currentTab and lastTab, and swaps the
 * adapter. setupData must have bound the views before onResume or a click uses them.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.adapters.ArticleAdapter;
import app.constants.AppConstants;
import app.listeners.BaseActivity;
import app.util.AstroUtils;
import app.database.AppDatabase;
import app.model.Article;
import app.network.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab indexes used throughout are 0 for submitted, 1 for drafts and 2 for published, and
 * currentTab decides which list the adapter wraps.
 */
public class MyArticleActivity extends BaseActivity implements ResponseListener {
    public RecyclerView articleRecycler;
    public LinearLayoutManager layoutManager;
    public ImageView backIcon;
    public TextView toolbarTitle;
    public Toolbar toolbar;
    /**
     * Holds every server article from the last fetch, which is then split into submittedArticles
     * and publishedArticles. onResume clears all three before each request, and each reply clears
     * them again before filling them, so results don't pile up across resumes.
     */
    public List<Article> allArticles = new ArrayList<Article>();
    /**
     * Replaced by a fresh database read on every resume, so it reflects drafts added or removed on
     * other screens.
     */
    public List<Article> draftArticles;
    public List<Article> submittedArticles = new ArrayList<Article>();
    public List<Article> publishedArticles = new ArrayList<Article>();
    public ArticleAdapter articleAdapter;
    public TextView submittedCountView, publishedCountView, draftCountView;
    public AppDatabase dbHelper;
    /**
     * Static copy of the tab index, written alongside currentTab; the two add-article clicks reset
     * it to 0 without changing currentTab.
     */
    public static int lastTab;
    public TextView addArticleText;
    public LinearLayout emptyLayout;
    public ImageView addArticleIcon;
    /**
     * Index of the shown tab, 0 to 2. It starts at 0 in setupData and is kept across resumes, so
     * coming back from another screen reopens the same tab.
     */
    public int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {

    }

    /**
     * Binds the toolbar, the add controls, the empty-state layout, the three count views and the
     * recycler, and sends every click to onClick. Both tab indexes start at 0, the submitted tab.
     */
    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backIcon = toolbar.findViewById(R.id.ivBack);
        toolbarTitle.setText(R.string.my_article);
        backIcon.setOnClickListener(this);

        addArticleIcon = (ImageView) findViewById(R.id.add_article);
        addArticleIcon.setOnClickListener(this);
        addArticleText = (TextView) findViewById(R.id.add_article_txt);
        addArticleText.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.no_article_layout);

        lastTab = 0;
        currentTab = 0;
        submittedCountView = (TextView) findViewById(R.id.submitted_count);
        publishedCountView = (TextView) findViewById(R.id.published_count);
        draftCountView = (TextView) findViewById(R.id.draft_count);
        draftCountView.setOnClickListener(this);
        submittedCountView.setOnClickListener(this);
        publishedCountView.setOnClickListener(this);

        articleRecycler = findViewById(R.id.recyler_article);
        layoutManager = new LinearLayoutManager(hostActivity);
        articleRecycler.setLayoutManager(layoutManager);
        articleRecycler.setItemAnimator(new DefaultItemAnimator());
        articleRecycler.setNestedScrollingEnabled(true);
    }

    /**
     * A network failure only hides the progress and shows a generic server error; the lists,
     * counts and adapter keep their previous contents.
     */
    @Override
    public void onError(VolleyError error) {
        dismissProgress();
        showSnackbar(toolbar, getResources().getString(R.string.server_error_msg));
    }


    /**
     * Handles the article-list reply. The keys "status" (from lower-casing "Status") and "msg"
     * must both exist, or the JSON exception goes to the empty catch at the end and nothing on
     * screen changes. With status "1" the three server lists are rebuilt. Any other status shows
     * msg instead and leaves the lists as they were, though the counts below are still refreshed.
     */
    @Override
    public void onResult(String result, int requestCode) {
        dismissProgress();
        if (result != null && result.length() > 0) {
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("Status".toLowerCase());
                String msg = response.getString("msg");
                Log.e("responseV", "  : " + result);
                if (status.equals("1")) {
                    allArticles.clear();
                    publishedArticles.clear();
                    submittedArticles.clear();
                    JSONArray jsonArray = response.getJSONArray("articleList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        Article article = new Article();
                        // articleId, articleTitle and articleDescription are required: a missing
                        // one throws to the outer catch, which ends the loop with the lists only
                        // partly filled and leaves the counts and adapter unchanged.
                        article.id = jsonObj.getInt("articleId");
                        article.heading = jsonObj.getString("articleTitle");
                        article.content = jsonObj.getString("articleDescription");
                        // The first missing field ends this block and the fields after it stay
                        // unset. articleDate is set to "" only when it could not be read.
                        try {
                            article.date = jsonObj.getString("articleDate");
                            article.imageUrl = jsonObj.getString("articleThumbnail");
                            article.status = jsonObj.getString("articleStatus");
                            article.url = jsonObj.getString("articleUrl");
                            article.rejectionReason = jsonObj.getString("articleRejectReason");
                        } catch (Exception e) {
                            // Later fields such as status can remain null here, and the split
                            // below sends such articles to submitted.
                            if (article.date == null) {
                                article.date = "";
                            }
                        }
                        allArticles.add(article);

                    }
                    // Status "1" means published, and every other value, including null, goes to
                    // submitted. Example: statuses "1", "0" and null give one published and two
                    // submitted articles.
                    for (int i = 0; i < allArticles.size(); i++) {
                        if ("1".equals(allArticles.get(i).status)) {
                            publishedArticles.add(allArticles.get(i));
                        } else {
                            submittedArticles.add(allArticles.get(i));
                        }
                    }

                } else {
                    showSnackbar(toolbar, msg);
                }

                // Every "0" character in the string resource is replaced by the count, so the
                // resource's 0 serves as the placeholder; with 4 submitted articles each 0 becomes
                // 4.
                submittedCountView.setText(getString(R.string.article_count_submitted).replace("0", "" + submittedArticles.size()));
                publishedCountView.setText(getString(R.string.article_count_publish).replace("0", "" + publishedArticles.size()));
                // The adapter is rebuilt only when the server returned at least one article, and
                // only for tabs 0 and 2. On the draft tab, the adapter set in onResume or onClick
                // stays.
                if (allArticles.size() > 0) {
                    if(currentTab==0){
                        articleAdapter = new ArticleAdapter(MyArticleActivity.this, submittedArticles);
                        articleRecycler.setAdapter(articleAdapter);
                        if(submittedArticles.size()>0){
                            emptyLayout.setVisibility(View.GONE);
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if(currentTab==2 ){
                        articleAdapter = new ArticleAdapter(MyArticleActivity.this, publishedArticles);
                        articleRecycler.setAdapter(articleAdapter);
                        if(publishedArticles.size()>0){
                            emptyLayout.setVisibility(View.GONE);
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The count views work as tabs: each one turns itself black, greys the other two, shows the
     * empty layout when its list is empty and sets a new adapter over that list. The Build check
     * uses Context.getColor from API 23 and the older Resources.getColor below it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.submitted_count:
                if (Build.VERSION.SDK_INT >= 23) {
                    submittedCountView.setTextColor(getColor(R.color.black));
                    draftCountView.setTextColor(getColor(R.color.light_gray));
                    publishedCountView.setTextColor(getColor(R.color.light_gray));
                } else {
                    submittedCountView.setTextColor(getResources().getColor(R.color.black));
                    draftCountView.setTextColor(getResources().getColor(R.color.light_gray));
                    publishedCountView.setTextColor(getResources().getColor(R.color.light_gray));
                }
                if (submittedArticles.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                lastTab = 0;
                currentTab = 0;
                articleAdapter = new ArticleAdapter(MyArticleActivity.this, submittedArticles);
                articleRecycler.setAdapter(articleAdapter);
                break;
            case R.id.draft_count:
                if (Build.VERSION.SDK_INT >= 23) {
                    submittedCountView.setTextColor(getColor(R.color.light_gray));
                    draftCountView.setTextColor(getColor(R.color.black));
                    publishedCountView.setTextColor(getColor(R.color.light_gray));
                } else {
                    submittedCountView.setTextColor(getResources().getColor(R.color.light_gray));
                    draftCountView.setTextColor(getResources().getColor(R.color.black));
                    publishedCountView.setTextColor(getResources().getColor(R.color.light_gray));
                }
                if (draftArticles.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                lastTab = 1;
                currentTab = 1;
                articleAdapter = new ArticleAdapter(MyArticleActivity.this, draftArticles);
                articleRecycler.setAdapter(articleAdapter);
                break;
            case R.id.published_count:
                if (Build.VERSION.SDK_INT >= 23) {
                    submittedCountView.setTextColor(getColor(R.color.light_gray));
                    draftCountView.setTextColor(getColor(R.color.light_gray));
                    publishedCountView.setTextColor(getColor(R.color.black));
                } else {
                    submittedCountView.setTextColor(getResources().getColor(R.color.light_gray));
                    draftCountView.setTextColor(getResources().getColor(R.color.light_gray));
                    publishedCountView.setTextColor(getResources().getColor(R.color.black));
                }
                if (publishedArticles.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                lastTab = 2;
                currentTab = 2;
                articleAdapter = new ArticleAdapter(MyArticleActivity.this, publishedArticles);
                articleRecycler.setAdapter(articleAdapter);
                break;
            // Both add controls open AddArticleActivity in create mode with empty id, heading and
            // content extras. A new draft appears on return because onResume rereads the database.
            case R.id.add_article_txt:
                lastTab = 0;
                Intent intent = new Intent(MyArticleActivity.this, AddArticleActivity.class);
                intent.putExtra("isUpdate", false);
                intent.putExtra("SC_ID", "");
                intent.putExtra("SC_HEAD", "");
                intent.putExtra("SC_CONT", "");
                startActivity(intent);
                break;
            case R.id.add_article:
                lastTab = 0;
                Intent addIntent = new Intent(MyArticleActivity.this, AddArticleActivity.class);
                addIntent.putExtra("isUpdate", false);
                addIntent.putExtra("SC_ID", "");
                addIntent.putExtra("SC_HEAD", "");
                addIntent.putExtra("SC_CONT", "");
                startActivity(addIntent);
                break;

        }
    }


    /**
     * Runs on every return to the screen. Drafts and their count are reread first. If the network
     * is up, the server lists are then cleared and request 0 is sent with key, device, package,
     * version and language parameters; the reply arrives in onResult or onError.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the static lastTab in step with the tab restored from currentTab.
        lastTab = currentTab;
        // Drafts are kept in the local database; submitted and published articles come from the server.
        dbHelper = new AppDatabase(this);
        draftArticles = dbHelper.getAllArticle();
        draftCountView.setText(getString(R.string.article_count_draft).replace(String.valueOf(0), draftArticles.size() + ""));

        // When offline, the server lists are not cleared, so the current tab goes on showing the
        // articles from the last successful fetch.
        if (AstroUtils.isNetworkAvailable(this)) {
            showProgress();
            allArticles.clear();
            publishedArticles.clear();
            submittedArticles.clear();
            String baseUrl = "https://api.service.example/sdk/get-astrologer-article";
            HashMap<String, String> params = new HashMap<String, String>();
            String androidId = AstroUtils.getAndroidId(VartaAstrologerApplication.getInstance());
            String key = AstroUtils.getAppSignature(VartaAstrologerApplication.getInstance());
            String ma = AstroUtils.getUserId(VartaAstrologerApplication.getInstance());
            params.put("key", key);
            params.put("ma", AstroUtils.shiftChars(ma));
            params.put("device_id", androidId);
            params.put("packageName", AstroUtils.getAppPackage(VartaAstrologerApplication.getInstance()));
            params.put("appversion", AstroUtils.getVersionCode(VartaAstrologerApplication.getInstance()) + "");
            params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
            AstroUtils.sendRequest(this, baseUrl, params, 0);
        } else {
            showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
        // This runs before the response arrives, so for tabs 0 and 2 the lists are still empty
        // here. onResult sets a new adapter once data comes in.
        if(currentTab==0){
            if(submittedArticles.size()>0){
                emptyLayout.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
            articleAdapter = new ArticleAdapter(MyArticleActivity.this, submittedArticles);
        }
        if(currentTab==1){
            if(draftArticles.size()>0){
                emptyLayout.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
            articleAdapter = new ArticleAdapter(MyArticleActivity.this, draftArticles);
        }
        if(currentTab==2){
            if(publishedArticles.size()>0){
                emptyLayout.setVisibility(View.GONE);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
            articleAdapter = new ArticleAdapter(MyArticleActivity.this, publishedArticles);
        }

        articleRecycler.setAdapter(articleAdapter);
    }


}
