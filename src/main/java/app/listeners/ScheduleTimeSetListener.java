/*
 * Takes the time picked for a scheduled live session. It keeps the raw 24-hour values on the
 * activity and shows a 12-hour label with AM or PM in dialogStartTimeText, which is also stored in
 * extraText2 and amPm.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.zalratec.astrologer.activity.ScheduleLiveActivity;

public class ScheduleTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ScheduleLiveActivity activity;

    public ScheduleTimeSetListener(ScheduleLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // These are saved before hourOfDay is changed below, so the activity keeps 24-hour values.
        activity.hourOfDay = hourOfDay;
        activity.minute = minute;
        String amPM;
        switch (hourOfDay) {
            case 0 -> {
                amPM = "AM";
                hourOfDay = 12;
            }
            case 12 -> {
                amPM = "PM";
            }
            default -> {
                amPM = (hourOfDay > 12) ? "PM" : "AM";
                // 12-hour clock display
                if (hourOfDay > 12) {
                    // Only the label is converted: 15:05 shows "03:05 PM", hour 0 shows "12:05 AM"
                    // and 12 stays "12:05 PM".
                    hourOfDay -= 12;
                }
            }
        }
        activity.amPm = amPM;
        // %02d pads both parts, so a pick of 9:30 takes the default branch and shows "09:30 AM".
        activity.extraText2 = String.format("%02d:%02d "+amPM, hourOfDay, minute);
        activity.dialogStartTimeText.setText(activity.extraText2);
    }
}
