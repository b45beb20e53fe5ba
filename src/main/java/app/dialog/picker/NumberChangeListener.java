package app.dialog.picker;

/**
 * Told the month (0-based) and year a picker dialog was confirmed with.
 */
public interface NumberChangeListener {
    void onValueChanged(int month, int year);
}
