/*
 * Stores the end date chosen in a date picker on ApplyLeaveActivity, shows it as dd-MM-yyyy, then
 * has the activity recompute the leave days.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalratec.astrologer.activity.ApplyLeaveActivity;

import app.util.AstroUtils;

public class LeaveDateListener implements DatePickerDialog.OnDateSetListener {
    public final ApplyLeaveActivity activity;

    public LeaveDateListener(ApplyLeaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.endYear = year;
        activity.endMonth = monthOfYear;
        activity.endDay = dayOfMonth;
        // monthOfYear is zero-based, so the display adds one while endMonth keeps the raw value:
        // day 5, month 2 shows as 05-03 followed by the year.
        activity.endDateValue.setText(AstroUtils.padTwoDigits(dayOfMonth) + "-" + AstroUtils.padTwoDigits(monthOfYear + 1) + "-" + year);
        activity.updateLeaveDays();
    }
}
