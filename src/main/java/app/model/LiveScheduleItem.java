package app.model;

/** One scheduled live session: its start time and topic. */
public class LiveScheduleItem {
    private final String time, topic;

    public LiveScheduleItem(String time, String topic) {
        this.time = time;
        this.topic = topic;
    }

    public String getTime() { return time; }

    public String getTopic() { return topic; }
}
