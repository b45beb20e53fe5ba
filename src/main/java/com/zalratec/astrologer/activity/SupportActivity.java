/*
 * A support menu with three entries that each open another screen: raising a ticket, chat support
 * and the tutorial screen. setupData binds the toolbar and the three rows and sends every click to
 * onClick. onClick builds the matching Intent and starts it, while the back icon goes through
 * onBackPressed instead.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalratec.astrologer.R;

import app.listeners.BaseActivity;

public class SupportActivity extends BaseActivity {

    public Toolbar toolbar;
    public ImageView ivBack;
    public TextView txtViewToolBarTitle;


    public LinearLayout tvTicketRaise, tvChatSupport, tvTutorialVideos;


    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        txtViewToolBarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        ivBack = toolbar.findViewById(R.id.ivBack);
        txtViewToolBarTitle.setText(R.string.support);

        tvTicketRaise = findViewById(R.id.ticketRaise);
        tvChatSupport = findViewById(R.id.chatSupport);
        tvTutorialVideos = findViewById(R.id.tutorialVideos);

        ivBack.setOnClickListener(this);
        tvTicketRaise.setOnClickListener(this);
        tvChatSupport.setOnClickListener(this);
        tvTutorialVideos.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Back and unknown ids return early, so startActivity is reached only with one of the
        // three intents and never with null.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                return;
            case R.id.ticketRaise:
                intent = new Intent(this, RaiseTicketActivity.class);
                break;
            case R.id.chatSupport:
                intent = new Intent(this, ChatSupportActivity.class);
                break;
            case R.id.tutorialVideos:
                intent = new Intent(this, ActLearnAstrology.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
    }
}
