package app.astro.main.models;

/**
 * One day of active (login) hours: the date and the hours as the server sends them.
 */
public class AstroHours {
    public String date;
    public String hours;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
