/*
 * Supplies a single month grid to a list. The adapter reports one item, and getView creates or
 * reuses a MonthGridView, styles it from colorMap when it is first created, and copies the enabled
 * range and selection into it on every call. Taps on the grid arrive through dayListener. A tap
 * inside firstDay..lastDay stores the new selection, triggers a redraw and forwards the month to
 * callback. Months are zero-based indices, 0 for January through 11 for December.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zalratec.astrologer.R;

import java.util.HashMap;

public class MonthGridAdapter extends BaseAdapter {

    /**
     * Receives the zero-based month that was tapped. Taps outside firstDay..lastDay are ignored,
     * so disabled months never change the selection or reach the callback. For example, with
     * firstDay 0 and lastDay 5, a tap on 8 does nothing.
     */
    public final MonthGridView.DayClickListener dayListener = new MonthGridView.DayClickListener() {
        @Override
        public void onDayClick(int day) {
            Log.d("MonthViewAdapter", "onDayClick " + day);
            if (day >= firstDay && day <= lastDay) {
                Log.d("MonthViewAdapter", "day not null && Calender in range " + day);
                Log.d("MonthViewAdapter", "setSelectedMonth : " + day);
                selectedDay = day;
                // Makes the list call getView again, which copies the new selectedDay into the
                // grid so it redraws with the new highlight.
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onMonthSelected(day);
                }
            }
        }
    };
    /**
     * Optional colors keyed by name. getView reads this map when it creates the grid, so it must
     * be set before the first getView call.
     */
    public HashMap<String, Integer> colorMap;
    public Context context;
    /**
     * Inclusive range of selectable months. Months outside it are drawn with the disabled paint
     * and ignore taps.
     */
    public int firstDay, lastDay;
    public int selectedDay;
    public MonthSelectionCallback callback;

    public MonthGridAdapter(Context context) {
        this.context = context;
        firstDay = 0; // 0 means January
        lastDay = 11; //11 means December
        selectedDay = 7; // 7 means August
        notifyDataSetInvalidated();
    }

    /**
     * The whole year is one grid view, so the list always has exactly one row.
     */
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        MonthGridView monthView = null;
        if (convertView != null) {
            monthView = (MonthGridView) convertView;
        }
        if (convertView == null) {
            monthView = new MonthGridView(context);
            // Colors and paints are applied only when the view is created. A reused view keeps the
            // paints it was built with.
            if (colorMap.containsKey("monthBgSelectedColor")) {
                monthView.selectedBgColor = colorMap.get("monthBgSelectedColor");
            }
            if (colorMap.containsKey("monthFontColorNormal")) {
                monthView.normalFontColor = colorMap.get("monthFontColorNormal");
            }
            if (colorMap.containsKey("monthFontColorSelected")) {
                monthView.selectedFontColor = colorMap.get("monthFontColorSelected");
            }
            if (colorMap.containsKey("monthFontColorDisabled")) {
                monthView.disabledFontColor = colorMap.get("monthFontColorDisabled");
            }

            monthView.selectedPaint = new Paint();
            monthView.selectedPaint.setAntiAlias(true);
            // A zero color means none was configured, so the paint keeps its default color.
            if (monthView.selectedBgColor != 0) {
                monthView.selectedPaint.setColor(monthView.selectedBgColor);
            }
            monthView.selectedPaint.setTextAlign(Paint.Align.CENTER);
            monthView.selectedPaint.setStyle(Paint.Style.FILL);
            monthView.selectedPaint.setFakeBoldText(true);

            monthView.normalPaint = new Paint();
            monthView.normalPaint.setAntiAlias(true);
            if (monthView.normalFontColor != 0) {
                monthView.normalPaint.setColor(monthView.normalFontColor);
            }
            // The selected paint gets no text size because onDraw uses it only to fill the
            // highlight circle.
            monthView.normalPaint.setTextSize(monthView.textSize);
            monthView.normalPaint.setTextAlign(Paint.Align.CENTER);
            monthView.normalPaint.setStyle(Paint.Style.FILL);
            monthView.normalPaint.setFakeBoldText(false);

            monthView.disabledPaint = new Paint();
            monthView.disabledPaint.setAntiAlias(true);
            if (monthView.disabledFontColor != 0) {
                monthView.disabledPaint.setColor(monthView.disabledFontColor);
            }
            monthView.disabledPaint.setTextSize(monthView.textSize);
            monthView.disabledPaint.setTextAlign(Paint.Align.CENTER);
            monthView.disabledPaint.setStyle(Paint.Style.FILL);
            monthView.disabledPaint.setFakeBoldText(false);

            // Filling the parent and being clickable lets the grid receive the touches that its
            // onTouchEvent turns into day clicks.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            monthView.setLayoutParams(params);
            monthView.setClickable(true);
            monthView.dayClickListener = dayListener;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            monthView.setBackgroundDrawable(context.getDrawable(R.drawable.month_ripplr));
        }
        // Runs for new and reused views alike, so the selection and enabled range always match the
        // adapter. Twelve months in 3 rows fits the grid's 4 columns.
        monthView.selectedDay = selectedDay;
        monthView.firstEnabledDay = firstDay;
        monthView.lastEnabledDay = lastDay;
        monthView.maxDay = 12;
        monthView.rowCount = 3;
        monthView.invalidate();
        return monthView;
    }

    public interface MonthSelectionCallback {
        void onMonthSelected(int month);
    }
}
