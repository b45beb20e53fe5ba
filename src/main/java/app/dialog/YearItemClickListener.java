/*
 * Handles a tap in the year list: it turns the row position into a year and marks that year
 * selected in the adapter. It then updates the month picker's year label and label colours and
 * tells the picker's year-changed listener.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.zalratec.astrologer.dialog.MonthPickerView;
import com.zalratec.astrologer.dialog.YearPickerView;

import app.textutil.StringHelper;

public class YearItemClickListener implements AdapterView.OnItemClickListener {
    public final YearPickerView yearPicker;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        YearPickerView.YearAdapter adapter = this.yearPicker.adapter;
        // Rows start at minYear, so with minYear 1950 position 3 is 1953.
        int year = adapter.minYear + position;
        int selectedYear = adapter.selectedYear;
        // Tapping the year that is already selected skips the adapter refresh but still updates
        // the picker below.
        if (selectedYear != year) {
            adapter.selectedYear = year;
            adapter.notifyDataSetChanged();
        }

        YearPickerView.OnYearSelectedListener listener = this.yearPicker.onYearSelectedListener;
        if (listener != null) {
            // Only a YearSelectionHandler is accepted here; any other listener type fails this
            // cast with a ClassCastException.
            YearSelectionHandler handler = (YearSelectionHandler) listener;
            StringHelper.newBuilderWithInt("selected year = ", year, "----------------");

            MonthPickerView pickerView = handler.pickerView;
            pickerView.selectedYear = year;
            pickerView.yearLabel.setText("" + year);
            pickerView.yearLabel.setTextColor(pickerView.selectedTextColor);
            pickerView.monthLabel.setTextColor(pickerView.normalTextColor);
            if (handler.pickerView.yearChangedListener != null) {
                handler.pickerView.yearChangedListener.onYearChanged(year);
            }
        }

    }
    public YearItemClickListener(YearPickerView yearPicker) {
        this.yearPicker = yearPicker;
    }


}
