/*
 * Date picker callback for the start of the call-details range. It stores the picked year,
 * zero-based month and day on the activity. It then writes the date twice: as dd-MM-yyyy for
 * display and as MM/dd/yyyy in startDateStr.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalratec.astrologer.activity.CallDetailsActivity;

import app.util.AstroUtils;

public class CallDetailsFromDateListener implements DatePickerDialog.OnDateSetListener {
    public final CallDetailsActivity activity;

    @Override
    public void onDateSet(DatePicker view,
                          int selectedYear, int selectedMonth,
                          int selectedDay) {
        activity.startYear = selectedYear;
        activity.startMonth = selectedMonth;
        activity.startDay = selectedDay;
        // The picker's month is zero-based, so 1 is added; day 5 with month index 0 shows "05-01-"
        // followed by the year.
        activity.startDateValue.setText(AstroUtils.padTwoDigits(selectedDay) + "-" + AstroUtils.padTwoDigits(selectedMonth + 1) + "-" + selectedYear);
        // Same date with month first, e.g. "01/05/" plus the year, kept separately from the
        // displayed text.
        activity.startDateStr = (AstroUtils.padTwoDigits(selectedMonth + 1) + "/"
                + AstroUtils.padTwoDigits(selectedDay) + "/"
                + selectedYear);
    }

    public CallDetailsFromDateListener(CallDetailsActivity activity) {
        this.activity = activity;
    }
}
