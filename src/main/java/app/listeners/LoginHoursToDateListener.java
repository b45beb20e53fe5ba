/*
 * Saves the end date picked on the login-hours screen in year_y, month_y and day_y, and shows it
 * in tvEndDate as day-month-year.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.AstroUtils;

import com.zalratec.astrologer.activity.ShowLoginHoursActivity;

public class LoginHoursToDateListener implements DatePickerDialog.OnDateSetListener {

    public final ShowLoginHoursActivity activity;

    public LoginHoursToDateListener(ShowLoginHoursActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int newYear, int newMonth, int newDay) {
        activity.year_y = newYear;
        activity.month_y = newMonth;
        activity.day_y = newDay;
        // month_y stays 0-based as DatePicker gives it; only the label adds 1, so day 9 with month
        // 11 shows "09-12-" followed by the year.
        activity.tvEndDate.setText(AstroUtils.padTwoDigits(newDay) +
                "-" + AstroUtils.padTwoDigits(newMonth + 1) + "-" + newYear);
    }
}
