/*
 * Builds a vertical month/year picker entirely in code: a purple header with a month label and a
 * year label, a ListView of months backed by MonthGridAdapter, a YearPickerView list of years, and
 * a Cancel/OK button row. The constructor passes this view to every click and selection handler it
 * creates, so those handlers can read and change the public fields below, such as selectedMonth,
 * selectedYear and the two labels. The yearOnly flag decides which of the two lists is shown
 * first, and monthOnly also hides the year label.
 */
package com.zalratec.astrologer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalratec.astrologer.R;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import app.dialog.CancelButtonListener;
import app.dialog.MonthGridAdapter;
import app.dialog.MonthSelectionHandler;
import app.dialog.OkButtonListener;
import app.dialog.ShowMonthsClickListener;
import app.dialog.ShowYearsClickListener;
import app.dialog.YearSelectionHandler;

/**
 * Month/year picker: a header with the picked month and year (tap to switch grids), the month
 * grid, the year list, and Cancel / OK buttons. Months are 0-based.
 */
public class MonthPickerView extends LinearLayout {
    /**
     * Month names are in English whatever the device locale, indexed by the 0-based month, so
     * index 0 is "January" and index 11 is "December".
     */
    public String[] monthNames = new DateFormatSymbols(Locale.US).getMonths();
    public boolean monthOnly;
    /**
     * The current pick starts as the constructor's year and month; the fields are public, so the
     * handlers given this view can update them.
     */
    public int selectedMonth, selectedYear;
    /**
     * Header label colours: the label for the list in view is white, and the other label is a pale
     * lavender.
     */
    public int normalTextColor = Color.parseColor("#B39DDB"), selectedTextColor = Color.WHITE;
    public TextView monthLabel, yearLabel;
    public ListView monthGrid;
    public YearPickerView yearGrid;
    /**
     * These callback fields start null and nothing in this class assigns them, so code that calls
     * them has to check for null first.
     */
    public EventListener eventListener;
    public ViewListener viewListener;
    public MonthChangedListener monthChangedListener;
    public YearChangedListener yearChangedListener;

    /**
     * month is 0-based, and a negative value or one above 12 throws when the label text is looked
     * up. minYear and maxYear bound the year list, and year is highlighted there only if it falls
     * inside that range.
     */
    public MonthPickerView(Context context, int year, int month, boolean monthOnly, boolean yearOnly, int minYear, int maxYear) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        this.monthOnly = monthOnly;
        selectedMonth = month;
        selectedYear = year;
        int purple = ContextCompat.getColor(context, R.color.dark_purple);

        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(purple);
        // Header padding is in raw pixels, not dp, unlike the year list's height below.
        header.setPadding(32, 24, 32, 24);
        monthLabel = new TextView(context);
        monthLabel.setText(monthNames[month]);
        monthLabel.setTextSize(22);
        // In year-only mode the year label is white and the month label lavender; otherwise the
        // colours are the other way round.
        monthLabel.setTextColor(yearOnly ? normalTextColor : selectedTextColor);
        monthLabel.setPadding(0, 0, 32, 0);
        // Both labels get a listener constructed with this view, so their taps can reach its lists
        // and fields.
        monthLabel.setOnClickListener(new ShowMonthsClickListener(this));
        yearLabel = new TextView(context);
        yearLabel.setText("" + year);
        yearLabel.setTextSize(22);
        yearLabel.setTextColor(yearOnly ? selectedTextColor : normalTextColor);
        yearLabel.setOnClickListener(new ShowYearsClickListener(this));
        header.addView(monthLabel);
        header.addView(yearLabel);
        addView(header);

        MonthGridAdapter adapter = new MonthGridAdapter(context);
        // The grid's colours travel in a fresh map under string keys: purple for the picked
        // month's background, plus three font colours for normal, picked and disabled months.
        adapter.colorMap = new HashMap<>();
        adapter.colorMap.put("monthBgSelectedColor", purple);
        adapter.colorMap.put("monthFontColorNormal", Color.parseColor("#212121"));
        adapter.colorMap.put("monthFontColorSelected", Color.WHITE);
        adapter.colorMap.put("monthFontColorDisabled", Color.parseColor("#BDBDBD"));
        // The adapter field named selectedDay carries the month index here, the same 0-based value
        // as selectedMonth.
        adapter.selectedDay = month;
        adapter.callback = new MonthSelectionHandler(this);
        monthGrid = new ListView(context);
        monthGrid.setAdapter(adapter);
        addView(monthGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The list is built with the same starting year as the header label, so its highlighted
        // row and the label agree at first.
        yearGrid = new YearPickerView(context, minYear, maxYear, year);
        yearGrid.onYearSelectedListener = new YearSelectionHandler(this);
        // The height is 260 dp converted to pixels and truncated: at density 2.0 that is 520 px,
        // and at 2.625 it is 682 px (682.5 cut down).
        addView(yearGrid, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (260 * getResources().getDisplayMetrics().density)));

        // yearOnly wins over monthOnly: with both set, the month label and grid are hidden and the
        // year list shows. Without yearOnly the year list starts hidden, and monthOnly also
        // removes the year label, so the years cannot be reached from the header.
        if (yearOnly) {
            monthLabel.setVisibility(View.GONE);
            monthGrid.setVisibility(View.GONE);
        } else {
            yearGrid.setVisibility(View.GONE);
            if (monthOnly) yearLabel.setVisibility(View.GONE);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        // The Cancel and OK listeners also get this view; OK is added last, so it sits at the far
        // end of the right-aligned row.
        cancel.setOnClickListener(new CancelButtonListener(this));
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new OkButtonListener(this));
        buttons.addView(cancel);
        buttons.addView(ok);
        addView(buttons);
    }

    public interface EventListener {
    }

    public interface ViewListener {
    }

    public interface MonthChangedListener {
        void onMonthChanged(int month);
    }

    public interface YearChangedListener {
        void onYearChanged(int year);
    }
}
