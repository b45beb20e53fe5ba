/*
 * Shows the years from minYear to maxYear, both included, as a scrolling list of centred text rows
 * of a fixed 48 dp height, and draws the selected year larger and in purple. The constructor wires
 * YearItemClickListener for taps and posts a ScrollToYearRunnable, and both hold this view.
 * viewHeight, filled on each size change, and childHeight are public so such helpers can read the
 * list's measurements.
 */
package com.zalratec.astrologer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalratec.astrologer.R;

import app.dialog.ScrollToYearRunnable;
import app.dialog.YearItemClickListener;

/**
 * List of the years minYear..maxYear; a tap selects one (YearItemClickListener) and the selected
 * year is scrolled to the middle.
 */
public class YearPickerView extends ListView {
    public YearAdapter adapter;
    public OnYearSelectedListener onYearSelectedListener;
    /**
     * viewHeight stays 0 until the first layout gives the list a size; childHeight is fixed in the
     * constructor.
     */
    public int viewHeight, childHeight;

    public YearPickerView(Context context, int minYear, int maxYear, int selectedYear) {
        super(context);
        // 48 dp in pixels, truncated: density 2.0 gives 96 px. getView forces every row to this
        // height.
        childHeight = (int) (48 * getResources().getDisplayMetrics().density);
        adapter = new YearAdapter(context, minYear, maxYear, selectedYear);
        setAdapter(adapter);
        setOnItemClickListener(new YearItemClickListener(this));
        // post defers the scroll to the UI thread's queue, so it does not run inside the
        // constructor, before the list is attached and sized.
        post(new ScrollToYearRunnable(this, selectedYear));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    public interface OnYearSelectedListener {
    }

    public interface SelectionListener extends OnYearSelectedListener {
    }

    /**
     * YearAdapter is an inner, non-static class so that getView can read the outer childHeight.
     */
    public class YearAdapter extends BaseAdapter {
        public Context context;
        public int minYear, maxYear, selectedYear;

        public YearAdapter(Context context, int minYear, int maxYear, int selectedYear) {
            this.context = context;
            this.minYear = minYear;
            this.maxYear = maxYear;
            this.selectedYear = selectedYear;
        }

        @Override
        public int getCount() {
            // One row per year with both ends included, so 1900 to 2000 gives 101 rows.
            return maxYear - minYear + 1;
        }

        @Override
        public Object getItem(int position) {
            // The year is boxed as an Integer; position 0 is minYear.
            return minYear + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is restyled in full below, because a reused row may still carry the
            // selected year's size and colour.
            TextView view = convertView != null ? (TextView) convertView : new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, childHeight));
            view.setGravity(Gravity.CENTER);
            int year = minYear + position;
            view.setText("" + year);
            // Only the row equal to the adapter's selectedYear is drawn at 22 sp in purple; every
            // other row is 16 sp in dark grey.
            view.setTextSize(year == selectedYear ? 22 : 16);
            view.setTextColor(year == selectedYear ? ContextCompat.getColor(context, R.color.dark_purple) : Color.parseColor("#212121"));
            return view;
        }
    }
}
