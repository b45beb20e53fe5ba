/*
 * Opens the schedule dialog in edit mode for a tapped row, after refreshing that row's DaySchedule
 * from the activity's scheduleArray JSON. The entry whose lsId equals the row's id supplies the
 * date, topic and time. The row then becomes the activity's editingSchedule before
 * showScheduleDialog(modeEdit) runs.
 */
package app.adapters;

import android.view.View;

import com.zalratec.astrologer.activity.ScheduleLiveActivity;

import app.model.DaySchedule;
import app.model.LiveScheduleItem;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ScheduleUpdateClickListener implements View.OnClickListener {
    public final ScheduleAdapter adapter;
    public final int position;

    public ScheduleUpdateClickListener(ScheduleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DaySchedule item = adapter.days.get(position);
        ScheduleLiveActivity hostActivity = (ScheduleLiveActivity) v.getContext();
        // fill the item from the saved schedule entry with the same id
        for(int i = 0; i < hostActivity.scheduleArray.length(); i++) {
            try {
                JSONObject jsonObject = hostActivity.scheduleArray.getJSONObject(i);
                // An entry missing any of these four keys throws JSONException, which the catch
                // below swallows, and the loop moves on.
                String date = jsonObject.getString("date");
                String lsId = jsonObject.getString("lsId");
                String topic = jsonObject.getString("topic");
                String time = jsonObject.getString("time");

                // Ids are compared as exact strings. The first match replaces the date, the actual
                // date and the whole schedule list with one item built from time and topic, then
                // ends the loop.
                if(lsId.equals(item.getId())) {
                    item.setId(lsId);
                    item.setDate(date);
                    item.setActualDate(date);
                    ArrayList<LiveScheduleItem> schedules = new ArrayList<>();
                    LiveScheduleItem scheduleItem = new LiveScheduleItem(time, topic);
                    schedules.add(scheduleItem);
                    item.setSchedules(schedules);
                    break;
                }
            } catch(Exception e) {}
        }

        // If no entry matched, the item keeps its current values and is still opened for editing.
        hostActivity.editingSchedule = item;
        try {
            hostActivity.showScheduleDialog(hostActivity.modeEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
