/*
 * Reacts to a month tapped in the picker grid. It stores the month on the picker view and shows
 * its name in the month label. In the full picker it swaps the grids and label colors as
 * ShowYearsClickListener does, then passes the zero-based month to any monthChangedListener.
 */
package app.dialog;

import android.util.Log;
import android.view.View;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class MonthSelectionHandler implements MonthGridAdapter.MonthSelectionCallback  {
    public final MonthPickerView pickerView;
    public MonthSelectionHandler(MonthPickerView pickerView) { this.pickerView = pickerView;}

    @Override
    public void onMonthSelected(int month) {
        Log.d("----------------", "MonthPickerDialogStyle selected month = " + month);
        pickerView.selectedMonth = month;
        // month indexes monthNames, so it must be within that array's bounds.
        pickerView.monthLabel.setText(pickerView.monthNames[month]);
        // after a month is picked, move on to the year grid unless only months are shown
        if (!pickerView.monthOnly) {
            pickerView.monthGrid.setVisibility(View.GONE);
            pickerView.yearGrid.setVisibility(View.VISIBLE);
            pickerView.monthLabel.setTextColor(pickerView.normalTextColor);
            pickerView.yearLabel.setTextColor(pickerView.selectedTextColor);
        }
        if (pickerView.monthChangedListener != null) {
            pickerView.monthChangedListener.onMonthChanged(month);
        }
    }
}
