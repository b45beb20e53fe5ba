/*
 * Scrolls the year list so that the given year's row sits centred, reading the picker's view and
 * row heights at the moment it runs.
 */
package app.dialog;

import com.zalratec.astrologer.dialog.YearPickerView;

public class ScrollToYearRunnable implements Runnable {
    public final YearPickerView yearPicker;
    public final int position;

    @Override
    public void run() {
        YearPickerView.YearAdapter adapter = this.yearPicker.adapter;
        int offset = this.position - adapter.minYear;
        // For example, minYear 1950 and year 1990 give row 40; with a 600-pixel list and 100-pixel
        // rows, that row's top is placed 250 pixels down. Years before minYear are ignored.
        if (offset >= 0) {
            // keep the selected year centred in the list
            this.yearPicker.setSelectionFromTop(offset, this.yearPicker.viewHeight / 2 - this.yearPicker.childHeight / 2);
        }

    }

    public ScrollToYearRunnable(YearPickerView yearPicker, int position) {
        this.yearPicker = yearPicker;
        this.position = position;
    }
}
