/*
 * Saves the start date picked on the login-hours screen in year_x, month_x and day_x, and shows it
 * in tvStartDate as day-month-year.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.AstroUtils;

import com.zalratec.astrologer.activity.ShowLoginHoursActivity;

public class LoginHoursFromDateListener implements DatePickerDialog.OnDateSetListener {

    public final ShowLoginHoursActivity activity;

    public LoginHoursFromDateListener(ShowLoginHoursActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int newYear, int newMonth, int newDay) {
        activity.year_x = newYear;
        activity.month_x = newMonth;
        activity.day_x = newDay;
        // DatePicker months are 0-based and month_x keeps them that way; only the label adds 1, so
        // day 7 with month 0 shows "07-01-" followed by the year.
        activity.tvStartDate.setText(AstroUtils.padTwoDigits(newDay) +
                "-" + AstroUtils.padTwoDigits(newMonth + 1) + "-" + newYear);
    }
}
