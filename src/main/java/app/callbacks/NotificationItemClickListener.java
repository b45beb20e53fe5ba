/*
 * Callback for a tapped row, given that row's position in its list.
 */
package app.callbacks;

public interface NotificationItemClickListener {
    void onRowClick(int position);
}
