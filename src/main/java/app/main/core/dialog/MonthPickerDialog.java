/*
 * Collects a month/year picker's settings in the nested builder and turns them into a
 * PickerDialog; the outer class holds nothing else.
 */
package app.main.core.dialog;

import android.content.Context;

import app.dialog.PickerDialog;
import app.dialog.picker.NumberChangeListener;

/**
 * Month/year picker; {@link DatePickerBuilder} sets it up and builds the dialog.
 */
public class MonthPickerDialog {

    public static class DatePickerBuilder {
        public Context context;
        public NumberChangeListener listener;
        public int year, month, minYear, maxYear;
        public boolean monthOnly, yearOnly;

        /** month is 0-based; the years offered default to 1990 through the given year. */
        public DatePickerBuilder(Context context, NumberChangeListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
            // minYear starts at 1990 and maxYear at the starting year, and both keep those values
            // until setYearRange replaces them.
            minYear = 1990;
            maxYear = year;
        }

        public void setMonthOnly() {
            // The two modes exclude each other and the last call wins; with neither called, both
            // flags stay false.
            monthOnly = true;
            yearOnly = false;
        }

        public void setYearOnly() {
            yearOnly = true;
            monthOnly = false;
        }

        public void setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
        }

        public PickerDialog build() {
            // The fields are read when build runs, so every setter must be called before it, and
            // each call makes a new dialog.
            return new PickerDialog(context, listener, year, month, monthOnly, yearOnly, minYear, maxYear);
        }
    }
}
