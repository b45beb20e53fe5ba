package app.main.core.dashboard;

import app.callbacks.NotificationItemClickListener;

/**
 * The notification centre's row listener; a row tap does nothing unless overridden.
 */
public interface CenterListener extends NotificationItemClickListener {
    @Override
    default void onRowClick(int position) {
    }
}
