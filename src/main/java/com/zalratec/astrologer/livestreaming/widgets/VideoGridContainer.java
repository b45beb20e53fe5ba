/*
 * Tiles up to four video SurfaceViews in a RelativeLayout and overlays each tile with a small
 * stats TextView that refreshes every two seconds. userIds sets the tile order, with the local
 * view placed first, and videoViews maps each uid to its wrapper layout. addVideoView and
 * removeVideoView update both collections, and the matching StatsConfig uids and entries, then
 * call relayoutVideoViews. That call rebuilds the children in userIds order. run reads the stats
 * for child i from userIds index i, so it depends on that ordering, and it reposts itself through
 * the main-looper handler.
 */
package com.zalratec.astrologer.livestreaming.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.astrologer.R;

import app.live.stats.LocalStatsEntry;
import app.live.stats.RemoteStatsEntry;
import app.live.stats.StatsEntry;
import app.live.stats.StatsConfig;

import java.util.ArrayList;
import java.util.List;

public class VideoGridContainer extends RelativeLayout implements Runnable {

    public SparseArray<ViewGroup> videoViews;
    /**
     * Tile order, capped at four entries; index 0 is the first tile placed by relayoutVideoViews.
     */
    public List<Integer> userIds;
    public StatsConfig statsManager;

    public int statMarginBottom;

    /**
     * Bound to the main looper so run() updates views on the UI thread.
     */
    public Handler handler;

    public VideoGridContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoViews = new SparseArray<>(4);
        userIds = new ArrayList<>(4);
        setBackgroundResource(R.drawable.live_room_bg);

        statMarginBottom = getResources().getDimensionPixelSize(R.dimen.live_stat_margin_bottom);

        handler = new Handler(getContext().getMainLooper());
    }

    public void addVideoView(int uid, SurfaceView videoView, boolean isLocal) {
        if (videoView == null) {
            return;
        }

        // -1 means the view is not added, 0 means insert at the front (local), and any other value
        // means append.
        int op = -1;

        // A local view first drops any tile stored under uid 0. If four tiles remain, it evicts
        // the oldest: with [11,12,13,14], tile 11 and its stats go, giving [uid,12,13,14].
        if (isLocal) {
            final int localUid = 0;
            if (userIds.contains(localUid)) {
                // The cast selects List.remove(Object), which removes by value rather than by
                // index.
                userIds.remove((Integer) localUid);
                videoViews.remove(localUid);
            }

            if (userIds.size() == 4) {
                // Without a cast, remove(0) on a List<Integer> removes by index, so this takes the
                // first tile.
                int evicted = userIds.remove(0);
                videoViews.remove(evicted);
                if (statsManager != null) {
                    statsManager.uids.remove((Integer) evicted);
                    statsManager.entries.remove(evicted);
                }
            }
            op = localUid;

        } else {
            // A remote view replaces its own earlier tile, but when four tiles are already shown
            // it is not added and nothing is evicted.
            if (userIds.contains(uid)) {
                userIds.remove((Integer) uid);
                videoViews.remove(uid);
            }
            if (userIds.size() < 4) {
                op = uid;
            }
        }

        if (op == 0) {
            userIds.add(0, uid);
        } else if (op != -1) {
            userIds.add(uid);
        }

        if (op != -1) {
            SparseArray<ViewGroup> viewArray = videoViews;
            // Parent view of {@link SurfaceView}
            RelativeLayout videoCont = new RelativeLayout(getContext());
            // IDs come from hashCode so relayout rules can anchor to each wrapper, and run() can
            // find the stats view by the wrapper's hashCode.
            videoCont.setId(videoView.hashCode());
            videoCont.addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView stats = new TextView(getContext());
            stats.setId(videoCont.hashCode());

            LayoutParams statsLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            statsLayoutParams.bottomMargin = statMarginBottom;
            // A raw 34-pixel left margin, not scaled by density.
            statsLayoutParams.leftMargin=34;
            stats.setTextColor(Color.WHITE);
            stats.setTextSize(10);
            videoCont.addView(stats, statsLayoutParams);


            viewArray.append(uid, videoCont);

            if (statsManager != null) {
                // An entry is created only when the uid is missing from uids or entries; local
                // uids go to the front, mirroring userIds.
                if (!statsManager.uids.contains(uid) || !statsManager.entries.containsKey(uid)) {
                    StatsEntry entry = isLocal ? new LocalStatsEntry() : new RemoteStatsEntry();
                    // uid is kept as an unsigned 32-bit value
                    entry.setUid(0xFFFFFFFFL & uid);
                    if(isLocal) {
                        statsManager.uids.add(0, uid);
                    }else {
                        statsManager.uids.add(uid);
                    }
                    statsManager.entries.put(uid, entry);
                }
                if (statsManager.enabled) {
                    // Removing before posting keeps a single pending refresh, which fires 2000 ms
                    // after the latest add.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 2000);
                }
            }

            relayoutVideoViews();
        }
    }

    public void removeVideoView(int uid, boolean isLocl) {
        // For a local removal, the tile under key 0 is removed whatever uid is passed; the stats
        // cleanup below uses the uid argument.
        if (isLocl && userIds.contains(0)) {
            userIds.remove((Integer) 0);
            videoViews.remove(0);
        } else {
            if (userIds.contains(uid)) {
                userIds.remove((Integer) uid);
                videoViews.remove(uid);
            }
        }
        StatsConfig statsConfig = this.statsManager;

        // Stats are dropped only when the uid is present in both uids and entries.
        if (statsConfig.uids.contains(uid) && statsConfig.entries.containsKey(uid)) {
            statsConfig.uids.remove((Integer) uid);
            statsConfig.entries.remove(uid);
        }

        relayoutVideoViews();
        
        // Stops the refresh loop once no tiles remain.
        if (getChildCount() == 0) {
            handler.removeCallbacks(this);
        }
    }

    public final void relayoutVideoViews() {
        // Detaching everything and re-adding in userIds order makes child index i match userIds
        // index i.
        removeAllViews();

        final int count = userIds.size();
        // Sizes come from the last measure pass of this container.
        final int cvw = getMeasuredWidth();
        final int cvh = getMeasuredHeight();

        RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[count];
        // Example for 1080x1920 px: one tile fills the view; two stack at 1080x960; three give a
        // top 1080x960 tile over two 540x960 tiles; four make a 2x2 grid of 540x960 tiles.
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                params[0] = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params[0].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params[0].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else if (i == 1) {
                params[1] = new RelativeLayout.LayoutParams(cvw, cvh / 2);
                // When a second tile exists, the first tile shrinks to half height.
                params[0].height = params[1].height;

                params[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params[1].addRule(RelativeLayout.BELOW, videoViews.get(userIds.get(0)).getId());
            } else if (i == 2) {
                params[i] = new RelativeLayout.LayoutParams(cvw / 2, cvh / 2);
                params[i - 1].width = params[i].width;

                params[i].addRule(RelativeLayout.RIGHT_OF, videoViews.get(userIds.get(i - 1)).getId());
                params[i].addRule(RelativeLayout.ALIGN_TOP, videoViews.get(userIds.get(i - 1)).getId());
            } else if (i == 3) {
                params[i] = new RelativeLayout.LayoutParams(cvw / 2, cvh / 2);
                params[0].width = params[i].width;

                // An anchor of 0 clears the earlier rule, moving tile 1 to the top-right and tile
                // 2 to the bottom-left.
                params[1].addRule(RelativeLayout.BELOW, 0);
                params[1].addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params[1].addRule(RelativeLayout.RIGHT_OF, videoViews.get(userIds.get(0)).getId());
                params[1].addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                params[2].addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params[2].addRule(RelativeLayout.RIGHT_OF, 0);
                params[2].addRule(RelativeLayout.ALIGN_TOP, 0);
                params[2].addRule(RelativeLayout.BELOW, videoViews.get(userIds.get(0)).getId());

                params[3].addRule(RelativeLayout.BELOW, videoViews.get(userIds.get(1)).getId());
                params[3].addRule(RelativeLayout.RIGHT_OF, videoViews.get(userIds.get(2)).getId());
            }
        }

        for (int i = 0; i < count; i++) {
            ViewGroup view = videoViews.get(userIds.get(i));

            addView(view, params[i]);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Empties the views and both collections and stops the refresh; the StatsConfig entries
        // are left as they are.
        removeAllViews();

        videoViews.clear();
        userIds.clear();

        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        StatsConfig statsConfig = statsManager;
        // Returns without reposting, which ends the loop until addVideoView posts it again.
        if (statsConfig == null || !statsConfig.enabled) {
            return;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout videoCont = (RelativeLayout) getChildAt(i);
            TextView stats = videoCont.findViewById(videoCont.hashCode());

            if (stats != null) {
                int uid = userIds.get(i);
                // The uid comes from the same index as the child; a null entry or text leaves the
                // previous text shown.
                StatsEntry data = statsManager.getStatsData(uid);
                String statsStr = data != null ? data.toString() : null;
                if (statsStr != null) {
                    stats.setText(statsStr);
                }
            }
        }

        handler.postDelayed(this, 2000);
    }

    /**
     * addVideoView creates stats entries and schedules refreshes only when this has been set.
     */
    public void setStatsManager(StatsConfig statsManager) {
        this.statsManager = statsManager;
    }
}
