/*
 * Wraps a MonthPickerView in a dialog with no title bar. The constructor builds the view from the
 * given month, year, mode flags and year range, attaches the dialog's event and view listeners to
 * it, and keeps selectionCallback for them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zalratec.astrologer.dialog.MonthPickerView;

import app.dialog.picker.NumberChangeListener;

/**
 * Dialog around a {@link MonthPickerView}; OK passes the picked month and year to selectionCallback.
 */
public class PickerDialog extends Dialog {
    public MonthPickerView pickerView;
    public NumberChangeListener selectionCallback;

    public PickerDialog(Context context, NumberChangeListener selectionCallback, int year, int month,
                        boolean monthOnly, boolean yearOnly, int minYear, int maxYear) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.selectionCallback = selectionCallback;
        pickerView = new MonthPickerView(context, year, month, monthOnly, yearOnly, minYear, maxYear);
        // Both listeners get this dialog, so they can reach its public pickerView and
        // selectionCallback.
        pickerView.eventListener = new PickerDialogEventListener(this);
        pickerView.viewListener = new PickerDialogViewListener(this);
        setContentView(pickerView);
    }

    public interface SelectionListener {
    }
}
