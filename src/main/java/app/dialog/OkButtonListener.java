/*
 * Confirms the month picker dialog. If a selection callback is set, it clears focus on the picker
 * view and passes the view's selectedMonth and selectedYear to the callback. The dialog is
 * dismissed either way. The view's eventListener must be a PickerDialogEventListener.
 */
package app.dialog;

import android.view.View;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class OkButtonListener implements View.OnClickListener {
    public final MonthPickerView pickerView;
    public OkButtonListener(MonthPickerView pickerView) { this.pickerView = pickerView;}

    @Override
    public void onClick(View v) {
        PickerDialogEventListener eventListener = (PickerDialogEventListener) pickerView.eventListener;
        if (eventListener.picker.selectionCallback != null) {
            eventListener.picker.pickerView.clearFocus();
            eventListener.picker.selectionCallback.onValueChanged(eventListener.picker.pickerView.selectedMonth, eventListener.picker.pickerView.selectedYear);
        }
        eventListener.picker.dismiss();
    }
}
