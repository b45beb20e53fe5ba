/*
 * Plays one learning video from an embedded page in a WebView and shows its title and description.
 * onCreate takes the SliderModal from a Bundle stored under "DATA" inside the intent extras,
 * builds an autoplaying embed URL from its video id, and loads an iframe page holding that URL
 * into the WebView. FullscreenChromeClient moves the player's full-screen view into the main
 * layout and hides the regular content until the player leaves full screen. The back key and the
 * home menu item both close the screen.
 */
package com.zalratec.astrologer.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.model.SliderModal;

import app.listeners.BaseActivity;
import app.listeners.NoOpWebViewClient;
import app.listeners.VideoBackClickListener;
import app.network.ImageLoaderManager;

/**
 * This activity is used to show Learn AStrology Video player in webview with related
 * information
 */

public class ActPlayVideo extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AppCompatCallback {
    public WebView webView;

    public Button fullscreenButton;
    public CompoundButton landscapeCheckbox;

    public LinearLayout rootLayout;
    public View otherViews;
    public RelativeLayout mainLayout;
    /**
     * Set only from the intent extras; the title and description views read it, so the extras have
     * to carry it.
     */
    public SliderModal video;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public ImageView backButton;
    public TextView descriptionText;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoaderManager loaderManager = ImageLoaderManager.getInstance(ActPlayVideo.this);
        RequestQueue requestQueue =loaderManager.requestQueue;
        setContentView(R.layout.lay_play_video);
        if (getIntent().getExtras() != null) {
            // The extras hold a Bundle under "DATA", which in turn holds the SliderModal under the
            // same key.
            Bundle bundle = (Bundle) getIntent().getExtras().get(
                    "DATA");
            video = (SliderModal) bundle.get("DATA");
            boolean shouldResume = bundle.getBoolean("ISRESUME");

        }

        VartaAstrologerApplication vartaApp = (VartaAstrologerApplication) getApplication();
        int languageCode = vartaApp.languageIndex;
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        webView = (WebView) findViewById(R.id.webViewYoutube);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        fullscreenButton =  findViewById(R.id.fullscreen_button);
        landscapeCheckbox = (CompoundButton) findViewById(R.id.landscape_fullscreen_checkbox);
        otherViews = findViewById(R.id.other_views);
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = (ImageView) toolbar.findViewById(R.id.ivBack);


        landscapeCheckbox.setOnCheckedChangeListener(this);
        fullscreenButton.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.tvDiscritption);
        titleText = (TextView) findViewById(R.id.tvVidTitle);
        titleText.setText(video.getTitle());
        descriptionText.setText(video.getDescription());
        toolbarTitle.setText(video.getTitle());

        // The video id goes between the embed path and an autoplay query parameter.
        String videoUrl = "https://www.youtube.com/embed/" + video.getVideo_url() + "?autoplay=1";
        // The URL is HTML-encoded because it sits inside a single-quoted src attribute; a quote or
        // ampersand in the id would otherwise end the attribute or be read as an entity.
        String frameVideo = "<html><body><iframe width=\"100%\" height=\"550\" src='" + TextUtils.htmlEncode(videoUrl) + "' frameborder=\"0\" allow=\"autoplay\" allowfullscreen></iframe></body></html>";

        if (videoUrl.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+")) {
            webView.setWebViewClient(new NoOpWebViewClient(this));
            // Full-screen video goes into mainLayout while rootLayout, which holds the page
            // content, is hidden.
            webView.setWebChromeClient(new FullscreenChromeClient(mainLayout,
                    rootLayout));

            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are needed by the embedded player; wide viewport with
            // overview mode fits the 100%-wide iframe to the screen.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // Lets the autoplay parameter start playback without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webView.loadData(frameVideo, "text/html", "utf-8");
        }


        backButton.setOnClickListener(new VideoBackClickListener(this));

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    // Shows the web view's full-screen video view in place of the page content
    public class FullscreenChromeClient extends WebChromeClient {

        public ViewGroup videoFrame;
        public ViewGroup contentFrame;
        public View customView;
        /**
         * Makes the full-screen view fill its parent.
         */
        public LinearLayout.LayoutParams fullscreenParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        public FullscreenChromeClient(ViewGroup videoFrame,
                                      ViewGroup contentFrame) {
            this.videoFrame = videoFrame;
            this.contentFrame = contentFrame;

        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            contentFrame.setVisibility(View.VISIBLE);
            // Cleared so the field refers only to a full-screen view that is currently shown.
            videoFrame.removeView(customView);
            customView = null;
        }

        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The view is kept, sized to fill, and added before the regular content is hidden.
            customView = view;
            view.setLayoutParams(fullscreenParams);
            videoFrame.addView(view);
            contentFrame.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen and is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
