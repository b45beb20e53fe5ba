package app.model;

/**
 * A row of the NOTIFICATION table; expanded is the list row's "true"/"false" state.
 */
public class Notification2 {
    public int id;
    public String message;
    public String title;
    public String link;
    public String ntId;
    public String extra;
    public String imgUrl;
    public String blogId;
    public int notificationType;
    public String timestamp;
    public String expanded = "false";
}
