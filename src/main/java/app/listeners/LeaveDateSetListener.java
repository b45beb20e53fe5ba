/*
 * Stores the picked leave start date on the activity, shows it as day-month-year and then
 * recomputes the number of leave days.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalratec.astrologer.activity.ApplyLeaveActivity;

import app.util.AstroUtils;

public class LeaveDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final ApplyLeaveActivity activity;

    public LeaveDateSetListener(ApplyLeaveActivity activity){
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        activity.startYear = year;
        activity.startMonth = month;
        activity.startDay = day;

        // The picker's month is zero-based, so 1 is added before display; day and month go through
        // padTwoDigits and are joined with hyphens.
        activity.startDateValue.setText(AstroUtils.padTwoDigits(day) + "-" + AstroUtils.padTwoDigits(month + 1) + "-" + year);
        // Runs last, after the new start fields and text are in place.
        activity.updateLeaveDays();
    }
}
