/*
 * Mirrors the month switch. It shows the year grid, hides the month grid and moves the highlight
 * color to the year label, and does nothing when the year grid is already visible.
 */
package app.dialog;

import android.view.View;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class ShowYearsClickListener implements View.OnClickListener  {
    public final MonthPickerView pickerView;
    public ShowYearsClickListener(MonthPickerView pickerView) { this.pickerView = pickerView;}

    @Override
    public void onClick(View v) {
        if (pickerView.yearGrid.getVisibility() == View.GONE) {
            pickerView.monthGrid.setVisibility(View.GONE);
            pickerView.yearGrid.setVisibility(View.VISIBLE);
            pickerView.yearLabel.setTextColor(pickerView.selectedTextColor);
            pickerView.monthLabel.setTextColor(pickerView.normalTextColor);
        }
    }
}
