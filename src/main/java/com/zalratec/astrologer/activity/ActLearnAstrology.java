/*
 * Shows a screen of learning videos: a list of SliderModal items is fetched with a cached POST
 * request and parsed by loadVideos into a slider of featured items and a grid of at most ten
 * items. onCreate first shows a usable copy from the Volley cache, then either shows a no-internet
 * toast or queues the request, passing the response listener a getData flag that says whether the
 * cache gave nothing usable. A timer started in onCreate drives the slideshow and is cancelled in
 * onDestroy, which also releases the grid's thumbnail loaders. onResume rebuilds a horizontal row
 * of saved videos from shared preferences each time the screen returns.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.customcontrol.ExpandedGridView;
import com.zalratec.astrologer.model.SliderModal;

import app.adapters.VideoGridAdapter;
import app.adapters.VideoSliderAdapter;
import app.constants.NotificationConstants;
import app.constants.AppConstants;
import app.listeners.BaseActivity;
import app.listeners.HandlerTimerTask;
import app.listeners.LearnAstrologyRequest;
import app.listeners.LearnAstrologyResponseListener;
import app.listeners.LearnSliderTypeToken;
import app.listeners.LoadMoreClickListener;
import app.listeners.SlideshowRunnable;
import app.listeners.VideoItemClickListener;
import app.listeners.VolleyErrorListener;
import app.network.ImageLoaderManager;
import app.slider.SliderPagerAdapter;
import app.util.AstroUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class ActLearnAstrology extends BaseActivity {
    public Toolbar toolbar;
    public ImageView backButton;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SliderPagerAdapter pagerAdapter;
    public VideoGridAdapter videoAdapter;
    /**
     * Static, so the slide count and the selected page are shared by every instance; featuredCount
     * is set in setupPager and currentPosition on each page selection.
     */
    public static int featuredCount;
    public static int currentPosition;
    /**
     * Full parsed list; null until loadVideos succeeds, and replaced on each later call.
     */
    public List<SliderModal> allVideos;
    public RequestQueue requestQueue;

    public ScrollView scrollView;
    public TextView videoTitle;
    public TextView resultTitle;
    public Button loadButton;
    public ExpandedGridView gridView;

    public List<SliderModal> topVideos;

    public RecyclerView savedVideosRecycler;
    public ArrayList<SliderModal> savedVideos;
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter savedVideosAdapter;

    public Bundle savedState;

    /**
     * Drives the slideshow; created in onCreate and cancelled in onDestroy so its thread stops
     * with the screen.
     */
    private Timer swipeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_lear_astrology);

        ImageLoaderManager loaderManager = ImageLoaderManager.getInstance(ActLearnAstrology.this);
        requestQueue = loaderManager.requestQueue;


        savedVideosRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        videoTitle = (TextView) findViewById(R.id.tvVidTitle);
        resultTitle = (TextView) findViewById(R.id.tvResTitle);
        loadButton = (Button) findViewById(R.id.btnLoad);
        gridView = (ExpandedGridView) findViewById(R.id.gridView);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Keeps up to three slides on each side of the current one alive, so nearby slide
        // fragments are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);

        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = (ImageView) toolbar.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        // Hidden until videos are parsed; loadVideos shows them again.
        setButtonsVisible(false);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        gridView.setFocusable(false);
        // Becomes true whenever the cache gives nothing usable; it decides whether progress is
        // shown and is handed to the response listener.
        boolean getData = false;
        String baseUrl = AppConstants.baseUrl;
        String url = "https://api.videos.example/sdk/video-details";

        // Show the cached response of the POST request (cache key "1-" + url) right away
        Cache cache = ImageLoaderManager.getInstance(ActLearnAstrology.this).requestQueue.getCache();
        Cache.Entry entry = cache.get("1-" + url);
        if (entry != null) {
            try {
                String res = new String(entry.data, "UTF-8");
                // A cached body is used only when it is non-empty and does not contain the marker
                // [{"Result":"2"}]; an empty body, or one holding that marker, leaves the screen
                // empty and sets getData.
                if (!TextUtils.isEmpty(res) && !res.trim().contains("[{\"Result\":\"2\"}]")) {
                    loadVideos(res);
                } else {
                    getData = true;
                }
            } catch (UnsupportedEncodingException e) {
                getData = true;
                e.printStackTrace();
            }
        } else {
            getData = true;
        }
        // Offline, any cached content stays on screen, no request is queued and a custom toast is
        // shown; online, the request is queued whether or not the cache was usable.
        if (!AstroUtils.isNetworkAvailable(ActLearnAstrology.this)) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.lib_toast_layout,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.textMsg);
            String msg = getResources().getString(R.string.no_internet);
            text.setText(msg);
            text.setTypeface(NotificationConstants.typeface);

            Toast toast = new Toast(ActLearnAstrology.this);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 75);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } else {
            // Progress appears only when nothing could be shown from the cache.
            if (getData)
                showProgress();
            LearnAstrologyRequest jsonObjReq = new LearnAstrologyRequest(ActLearnAstrology.this, Request.Method.POST,
                    url,
                    new LearnAstrologyResponseListener(ActLearnAstrology.this, getData),
                    new VolleyErrorListener(ActLearnAstrology.this));
            // 60000 ms timeout with one retry; with the default multiplier of 1 the retry waits up
            // to 60000 + 60000 × 1 = 120000 ms.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                    1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching has to stay on, because onCreate reads the stored reply under this URL's key
            // on the next start.
            jsonObjReq.setShouldCache(true);
            requestQueue.add(jsonObjReq);
        }

        loadButton.setOnClickListener(new LoadMoreClickListener(this));


        Handler handler = new Handler();
        Runnable runnable = new SlideshowRunnable(this);
        swipeTimer = new Timer();
        // First tick after 8000 ms, then every 5000 ms; the task gets a Handler created here on
        // the main thread, so its runnable can be posted back to the UI thread from the timer
        // thread.
        swipeTimer.schedule(new HandlerTimerTask(this, handler, runnable), 8000,
                5000);
        gridView.setOnItemClickListener(new VideoItemClickListener(this));


    }

    // Parses the list of Learn Astrology videos and fills the slider and the grid
    public final void loadVideos(String response) {
        // Any parse or view failure, such as a reply that is not a JSON list or a null featured
        // flag, is caught and printed rather than thrown.
        try {
            allVideos =
                    new Gson().fromJson(response, new TypeToken<ArrayList<SliderModal>>() {}.getType());
            // Shown before setupGrid runs so that setupGrid can hide the load button again when
            // there are ten or fewer videos.
            setButtonsVisible(true);
            setupPager();
            setupGrid();
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            gridView.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the slider from the featured subset only: an item counts when getIsfeatured() equals
     * "1", ignoring case; for example flags 1, 0, 1 give two slides and featuredCount 2.
     */
    public final void setupPager() {
        final ArrayList<SliderModal> sliderModals = new ArrayList<>();
        for (SliderModal sliderModal : allVideos) {
            if (sliderModal.getIsfeatured().equalsIgnoreCase("1"))
                sliderModals.add(sliderModal);
        }

        //Adapter for the Sliding Views
        pagerAdapter = new SliderPagerAdapter(ActLearnAstrology.this.getSupportFragmentManager(), sliderModals);
        viewPager.setAdapter(pagerAdapter);
        featuredCount = sliderModals.size();
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // Refreshes the adapter and records the selected page in the static
                    // currentPosition; any exception here is swallowed.
                    pagerAdapter.notifyDataSetChanged();
                    currentPosition = position;
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Linking the tabs after the adapter is set gives one tab indicator per featured slide.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shows at most the first ten videos: 25 videos give ten cells and leave the load button
     * visible, while 10 or fewer show every item and hide the button, as there is nothing more to
     * load.
     */
    public final void setupGrid() {
        //Filling data to the grid
        topVideos = new ArrayList<>();
        if (allVideos.size() > 10) {
            for (int i = 0; i < 10; i++) {
                topVideos.add(allVideos.get(i));
            }
        } else {
            // A copy, so later changes to topVideos leave allVideos untouched.
            topVideos = new ArrayList<>(allVideos);
            loadButton.setVisibility(View.GONE);
        }
        videoAdapter = new VideoGridAdapter(this, topVideos);
        gridView.setAdapter(videoAdapter);

        //Ensuring that no scroll bar is displayed for the grid view
        gridView.setExpanded(true);

        //Ensuring the scroll view acts as the main scrollable view
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        gridView.setFocusable(false);
    }

    /**
     * Toggles the load button and the video title heading together.
     */
    public final void setButtonsVisible(Boolean visible) {
        if (visible) {
            loadButton.setVisibility(View.VISIBLE);
        } else {
            loadButton.setVisibility(View.GONE);
        }
        videoTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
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
    public void onResume() {
        super.onResume();
        // The preference key works out to "SAVEDVIDEOS0"; a missing key yields "", which Gson
        // parses to null, and the saved section is then hidden.
        String VID = String.valueOf(0);
        String userJson = getSharedPreferences("VartaAstrologerPref", MODE_PRIVATE).getString("SAVEDVIDEOS" + VID, "");

        savedVideos =
                new Gson().fromJson(userJson, new LearnSliderTypeToken(this).getType());
        if (savedVideos != null && savedVideos.size() > 0) {
            resultTitle.setVisibility(View.VISIBLE);
            savedVideosRecycler.setVisibility(View.VISIBLE);
            // Reversed in place, so the last entry in the stored list appears first in the row.
            Collections.reverse(savedVideos);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            savedVideosAdapter = new VideoSliderAdapter(this, savedVideos);
            savedVideosRecycler.setAdapter(savedVideosAdapter);
            savedVideosRecycler.setLayoutManager(layoutManager);

        } else {
            resultTitle.setVisibility(View.GONE);
            savedVideosRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * Same custom toast as the offline notice in onCreate: the message in the app typeface,
     * centred vertically with a 75-pixel offset, shown for the long duration.
     */
    public static void showToast(ActLearnAstrology activity, String msg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.lib_toast_layout,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.textMsg);
        text.setText(msg);
        text.setTypeface(NotificationConstants.typeface);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 75);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back icon is handled; it behaves like the system back key.
        switch (v.getId()) {

            case R.id.ivBack:
                onBackPressed();
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);


        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so no slideshow tick runs while the activity is torn down.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
        // Each thumbnail loader held by the grid adapter is released; the adapter exists only if
        // loadVideos got as far as setupGrid.
        if (videoAdapter != null) {
            for (YouTubeThumbnailLoader view : videoAdapter.thumbnails.values()) {
                view.release();
            }
        }
    }
}
