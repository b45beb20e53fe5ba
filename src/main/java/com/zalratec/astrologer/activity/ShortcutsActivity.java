/*
 * Lists saved shortcuts from ShortcutDao in a vertical RecyclerView and opens ShortcutsAddActivity
 * from the add button. setupData creates the store, list and adapter. onResume reads the store
 * again and installs a fresh adapter, so shortcuts added on the add screen appear on return. The
 * toolbar earnings text is always set to the rupee symbol followed by 0.
 */
package com.zalratec.astrologer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.adapters.ShortcutAdapter;
import app.database.ShortcutDao;
import app.model.Shortcut;

import java.util.List;

public class ShortcutsActivity extends BaseActivity {

    public TextView toolbarTitle;
    public TextView todayEarningValue;
    public ImageView backButton;
    public Toolbar toolbar;
    public ShortcutAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public List<Shortcut> shortcuts;
    public ShortcutDao shortcutStore;
    public ImageView addShortcutButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);
    }

    @Override
    public void onClick(View v) {

        // Handles the add button, registered in setupData, and the back button, registered in
        // setupListeners. Other ids are ignored.
        switch (v.getId()) {


            case R.id.add_shortcut:

                Intent intent = new Intent(ShortcutsActivity.this, ShortcutsAddActivity.class);
                startActivity(intent);
                break;

            case R.id.ivBack:
                finish();
                break;

        }
    }

    @Override
    public void setupViews() {
        // hostActivity is the context passed to the store, adapter and FontUtils in setupData, so
        // it must be set before that runs.
        hostActivity = ShortcutsActivity.this;


    }

    @Override
    public void setupListeners() {
        backButton.setOnClickListener(this);

    }

    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        todayEarningValue = (TextView) toolbar.findViewById(R.id.todayEarnngValTV);

        backButton = (ImageView) toolbar.findViewById(R.id.ivBack);

        recyclerView = (RecyclerView) findViewById(R.id.recyler_shortcut_details);
        addShortcutButton = (ImageView) findViewById(R.id.add_shortcut);

        toolbarTitle.setText(R.string.shortcuttoolbar);
        shortcutStore = new ShortcutDao(hostActivity);
        shortcuts = shortcutStore.getShortcuts();
        if (shortcuts.isEmpty()) {
        }

        adapter = new ShortcutAdapter(hostActivity, shortcuts);
        layoutManager = new LinearLayoutManager(hostActivity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);

        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, todayEarningValue, "fonts/OpenSans-Bold.ttf");

        addShortcutButton.setOnClickListener(this);

        todayEarningValue.setText(getString(R.string.rupees_symbol)+" 0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses shortcutStore and recyclerView from setupData, so setupData must already have run.
        // The old list is cleared and replaced by a fresh read from the store, which is wrapped in
        // a new adapter and attached.
        shortcuts.clear();
        shortcuts = shortcutStore.getShortcuts();
        if (shortcuts.isEmpty()) {
        }

        adapter = new ShortcutAdapter(hostActivity, shortcuts);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
