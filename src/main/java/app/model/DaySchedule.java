/*
 * Plain holder for one scheduled day, built with all its values at once. day has no setter, and
 * every other value can be replaced later.
 */
package app.model;

import java.util.ArrayList;

/** One scheduled live day: its server id, weekday and date as shown, the date as sent (dd-MM-yyyy) and its sessions. */
public class DaySchedule {
    private String id, day, date, actualDate;
    private ArrayList<LiveScheduleItem> schedules;

    public DaySchedule(String id, String day, String date, String actualDate, ArrayList<LiveScheduleItem> schedules) {
        this.id = id;
        this.day = day;
        this.date = date;
        this.actualDate = actualDate;
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // here.
        this.schedules = schedules;
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getDay() { return day; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getActualDate() { return actualDate; }

    public void setActualDate(String actualDate) { this.actualDate = actualDate; }

    public ArrayList<LiveScheduleItem> getSchedules() { return schedules; }

    public void setSchedules(ArrayList<LiveScheduleItem> schedules) { this.schedules = schedules; }
}
