/*
 * Dismisses the month picker dialog without reporting a value. It reaches the dialog through the
 * picker view's viewListener, which must be a PickerDialogViewListener for the cast to hold.
 */
package app.dialog;

import android.view.View;

import com.zalratec.astrologer.dialog.MonthPickerView;

public class CancelButtonListener implements View.OnClickListener {
    public final MonthPickerView pickerView;
    public CancelButtonListener(MonthPickerView pickerView) { this.pickerView = pickerView;}

    @Override
    public void onClick(View v) {
        PickerDialogViewListener viewListener = (PickerDialogViewListener) pickerView.viewListener;
        viewListener.picker.dismiss();
    }
}
