/*
 * Date picker callback for scheduling a live session. It stores year, one-based month and day on
 * the activity and builds a d/M/yyyy string. It shows that string through the activity's
 * formatDate.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zalratec.astrologer.activity.ScheduleLiveActivity;

public class ScheduleLiveDateListener implements DatePickerDialog.OnDateSetListener {
    public final ScheduleLiveActivity activity;

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.year = year;
        // The picker gives a zero-based month, so the stored month is 1 to 12.
        activity.month = monthOfYear + 1;
        activity.dayOfMonth = dayOfMonth;
        // Parts are not zero-padded: day 5 with month index 2 gives "5/3/" followed by the year.
        activity.extraText = activity.dayOfMonth + "/" + activity.month + "/" + activity.year;
        activity.dialogDateText.setText(activity.formatDate(activity.extraText));
    }

    public ScheduleLiveDateListener(ScheduleLiveActivity activity) {
        this.activity = activity;
    }
}
