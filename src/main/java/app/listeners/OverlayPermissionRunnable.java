/*
 * Deferred task that asks the dashboard to check the overlay permission, passing its
 * audioPermissions, unless the activity is already finishing.
 */
package app.listeners;

import com.zalratec.astrologer.activity.DashboardActivity;

public class OverlayPermissionRunnable implements Runnable {

    public final DashboardActivity activity;

    public OverlayPermissionRunnable(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.checkOverLayPermission(activity, activity.audioPermissions);
        }
    }
}
