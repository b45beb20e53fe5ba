/*
 * Loads a list of tutorial videos from the server and shows them in a grid that expands to its
 * full height. setupData shows progress and queues a POST request. Success and failure are handled
 * by separate listener objects given this activity. setupGrid copies videoList into a new list and
 * binds the grid adapter to that copy, so videoList must be filled before setupGrid is called.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.customcontrol.ExpandedGridView;
import com.zalratec.astrologer.model.SliderModal;

import app.network.ImageLoaderManager;
import app.listeners.BaseActivity;
import app.listeners.TutorialVideoRequest;
import app.listeners.TutorialVideoResponseListener;
import app.listeners.TutorialVideoErrorListener;
import app.adapters.VideoGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class TutorialVideoActivity extends BaseActivity {

    public Toolbar toolbar;
    public TextView txtViewToolBarTitle;
    public ImageView ivBack;

    public RequestQueue requestQueue;

    public List<SliderModal> videoList, videoListCopy;
    public VideoGridAdapter videoAdapter;
    public ExpandedGridView videoGrid;

    public static final int INITIAL_INDEX = 0;


    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        txtViewToolBarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        txtViewToolBarTitle.setText(R.string.tutorials_video);

        // Uses the request queue held by the ImageLoaderManager singleton, the same one other
        // screens reach through that class.
        requestQueue = ImageLoaderManager.getInstance(this).requestQueue;


        String mUrl = "https://api.service.example/sdk/video-details";
        // Progress is shown before the request is queued. Closing it is left to the two listener
        // objects.
        showProgress();
        TutorialVideoRequest videoRequest = new TutorialVideoRequest(this, Request.Method.POST,
                mUrl, new TutorialVideoResponseListener(this, true), new TutorialVideoErrorListener(this)
                );

        // The timeout is raised to 60000 ms (60 s) per attempt, while the retry count and backoff
        // multiplier keep Volley's defaults.
        videoRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching on, Volley may answer a repeat of this request from its cache.
        videoRequest.setShouldCache(true);
        requestQueue.add(videoRequest);
    }


    public final void setupGrid() {
        // The adapter gets a new list that holds the same SliderModal objects. Adding or removing
        // items in videoList afterwards does not change what the grid shows.
        videoListCopy = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            videoListCopy.add(videoList.get(i));
        }
        videoGrid = (ExpandedGridView) findViewById(R.id.gridView);
        videoAdapter = new VideoGridAdapter(TutorialVideoActivity.this, videoListCopy);
        videoGrid.setAdapter(videoAdapter);
        // Expanded mode and the non-focusable setting are applied after the adapter is attached to
        // the grid.
        videoGrid.setExpanded(true);
        videoGrid.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_video);
    }

}
