/*
 * Switches the picker from the year grid back to the month grid and moves the highlight color to
 * the month label. The visibility check makes a tap do nothing while months are already shown.
 */
package app.dialog;

import android.view.View;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class ShowMonthsClickListener implements View.OnClickListener  {
    public final MonthPickerView pickerView;
    public ShowMonthsClickListener(MonthPickerView pickerView) { this.pickerView = pickerView;}

    @Override
    public void onClick(View v) {
        if (pickerView.monthGrid.getVisibility() == View.GONE) {
            pickerView.yearGrid.setVisibility(View.GONE);
            pickerView.monthGrid.setVisibility(View.VISIBLE);
            pickerView.yearLabel.setTextColor(pickerView.normalTextColor);
            pickerView.monthLabel.setTextColor(pickerView.selectedTextColor);
        }
    }
}
