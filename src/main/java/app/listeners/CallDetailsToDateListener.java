/*
 * Date picker callback for the end of the call-details range, mirroring the start-date listener
 * but writing the end fields. It shows dd-MM-yyyy and stores MM/dd/yyyy in endDateStr.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalratec.astrologer.activity.CallDetailsActivity;

import app.util.AstroUtils;

public class CallDetailsToDateListener implements DatePickerDialog.OnDateSetListener {
    public final CallDetailsActivity activity;

    @Override
    public void onDateSet(DatePicker view,
                          int selectedYear, int selectedMonth,
                          int selectedDay) {
        activity.endYear = selectedYear;
        activity.endMonth = selectedMonth;
        activity.endDay = selectedDay;
        // The picker's month is zero-based, so 1 is added; day 9 with month index 11 shows
        // "09-12-" followed by the year.
        activity.endDateValue.setText(AstroUtils.padTwoDigits(selectedDay) + "-" + AstroUtils.padTwoDigits(selectedMonth + 1) + "-" + selectedYear);
        // Month-first form of the same date, kept apart from the displayed text.
        activity.endDateStr = (AstroUtils.padTwoDigits(selectedMonth + 1) + "/"
                + AstroUtils.padTwoDigits(selectedDay) + "/"
                + selectedYear);
    }

    public CallDetailsToDateListener(CallDetailsActivity activity) {
        this.activity = activity;
    }
}
