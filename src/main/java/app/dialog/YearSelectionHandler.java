/*
 * Holds the picker view that a year selection belongs to. It defines no year handling itself, so
 * it adds only that reference.
 */
package app.dialog;

import com.zalratec.astrologer.dialog.MonthPickerView;
import com.zalratec.astrologer.dialog.YearPickerView;

public class YearSelectionHandler implements YearPickerView.SelectionListener  {
    public final MonthPickerView pickerView;
    public YearSelectionHandler(MonthPickerView pickerView) { this.pickerView = pickerView;}

}
