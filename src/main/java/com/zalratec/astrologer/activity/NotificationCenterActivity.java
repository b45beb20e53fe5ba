/*
 * Shows stored notifications from NotificationDao as a paged list. setupData resets the unread
 * counter preference to 0, loads the first 10 rows and attaches the adapter. setupListeners then
 * adds a scroll listener that appends up to 10 more rows each time the list is scrolled to its
 * end. setupListeners uses backIcon, notificationAdapter and notificationList, so it must run
 * after setupData has set them.
 */
package com.zalratec.astrologer.activity;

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

import app.main.core.dashboard.CenterListener;
import app.main.core.dashboard.DashboardListener;
import app.listeners.BaseActivity;
import app.listeners.NotificationAdapter;
import app.util.AstroUtils;
import app.constants.NotificationConstants;
import app.database.NotificationDao;
import app.model.Notification2;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterActivity extends BaseActivity {

    public TextView toolbarTitle;
    public Toolbar toolbar;
    public ImageView backIcon;

    public RecyclerView notificationList;
    public List<Notification2> notifications;
    public NotificationAdapter notificationAdapter;
    public LinearLayoutManager layoutManager;
    public int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * True while another page may be requested; onScrolled clears it around each load and sets it
     * again afterwards.
     */
    public boolean isLoading = true;
    public NotificationDao notificationDb;
    public TextView emptyText;
    public String baseUrl = "https://play.google.com";
    public static DashboardListener instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
    }

    @Override
    public void setupViews() {
        hostActivity = this;
    }

    @Override
    public void setupListeners() {
        backIcon.setOnClickListener(this);

        CenterListener centerListener = new CenterListener() {

        };
        notificationAdapter.setCenterListener(centerListener);

        // Load the next page of stored notifications when the list is scrolled to its end.
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a load. Example: with 10 items loaded, 6 on
                // screen and the first visible at position 4, 6 + 4 reaches 10, so up to 10 rows
                // from offset 10 (the current list size) are appended.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (isLoading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        isLoading = false;
                        notifications.addAll(notificationDb.getNotifications(notifications.size(), 10));
                        notificationAdapter.notifyDataSetChanged();
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public void setupData() {
        // Opening this screen resets the stored notification count to 0.
        AstroUtils.putPreferenceInt(hostActivity, NotificationConstants.COUNT_KEY, 0);
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backIcon = (ImageView) toolbar.findViewById(R.id.ivBack);
        emptyText = findViewById(R.id.noNotificationTV);

        notificationList = findViewById(R.id.notification_list);
        notificationDb = new NotificationDao(hostActivity);
        notifications = notificationDb.getNotifications(0, 10);
        // A null result from the DAO becomes an empty list, so the adapter and the scroll loader's
        // size() call have a list to work with.
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        // The empty text is decided only here, from the first page; pages loaded later do not
        // change it.
        if (notifications.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        notificationAdapter = new NotificationAdapter(hostActivity, notifications);

        layoutManager = new LinearLayoutManager(hostActivity);
        notificationList.setLayoutManager(layoutManager);

        notificationList.setItemAnimator(new DefaultItemAnimator());
        notificationList.setAdapter(notificationAdapter);

        toolbarTitle.setText(getResources().getString(R.string.notifications));
        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

}
