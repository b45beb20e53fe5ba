/*
 * Gives CancelButtonListener a path from the picker view back to its PickerDialog so it can
 * dismiss it.
 */
package app.dialog;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class PickerDialogViewListener implements MonthPickerView.ViewListener {
    public final PickerDialog picker;
    public PickerDialogViewListener(PickerDialog picker) { this.picker = picker;}
}
