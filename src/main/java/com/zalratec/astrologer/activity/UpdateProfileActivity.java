/*
 * Screen for updating a profile; its visible behaviour is a toolbar title, a back button and a
 * categories row. The setup hooks it overrides look up the views, apply fonts and title, and
 * register this activity as the click listener. Clicks and network replies come back to onClick,
 * onResult and onError.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.listeners.BaseActivity;
import app.network.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileActivity extends BaseActivity implements ResponseListener {

    /**
     * Row whose click opens the categories screen; it shares the id checked in onClick.
     */
    public LinearLayout categoriesLayout;
    public TextView titleText;
    public ImageView backImage;
    public TextView categoriesText;

    public Toolbar toolbar;


    @Override
    public void setupData() {
        // The queue is taken from the shared image-loader singleton bound to this activity.
        RequestQueue mRequestQueue = ImageLoaderManager.getInstance(UpdateProfileActivity.this).requestQueue;

        // Title and back views are found inside the toolbar, not the whole layout, so the ids only
        // need to be unique within it.
        toolbar = findViewById(R.id.tool_barAppModule);
        titleText = toolbar.findViewById(R.id.tv_toolbar_title);
        backImage = toolbar.findViewById(R.id.ivBack);
        categoriesText = findViewById(R.id.tv_categories);
        categoriesLayout = findViewById(R.id.ll_categories);


        // Fonts are applied through hostActivity, which setupViews assigns to this activity.
        FontUtils.setTextViewFont(hostActivity, titleText, "fonts/roboto-bold.ttf");
        FontUtils.setTextViewFont(hostActivity, categoriesText, "fonts/Roboto-Regular.ttf");

        titleText.setText(R.string.update_profile);
    }

    @Override
    public void setupViews() {
        // Other setup code reads hostActivity as its context, so it must be set before any of that
        // code needs it.
        hostActivity = this;
    }

    @Override
    public void setupListeners() {
        //setup listeners
        backImage.setOnClickListener(this);
        // This activity is the listener for both views, so onClick must tell them apart by id.
        categoriesLayout.setOnClickListener(this);

    }


    @Override
    public void onResult(String result, int requestCode) {
        // The progress indicator is closed before parsing, so it goes away even if the reply is
        // not valid JSON.
        dismissProgress();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws JSONException when "status" or "msg" is missing, and that exception
            // is only printed.
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("msg");
            if (status.equalsIgnoreCase("1")) {

            } else {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error) {
        dismissProgress();
    }


    @Override
    public void onClick(View v) {

        // Only the back icon and the categories row are handled; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.ll_categories:
                startActivity(new Intent(this, CategoriesActivity.class));
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views that setupData looks up by id come from this layout.
        setContentView(R.layout.activity_update_profile);
    }
}
