/*
 * Keeps a reference to its PickerDialog so that OkButtonListener can reach the dialog from the
 * picker view.
 */
package app.dialog;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class PickerDialogEventListener implements MonthPickerView.EventListener {
    public final PickerDialog picker;
    public PickerDialogEventListener(PickerDialog picker) { this.picker = picker;}
}
