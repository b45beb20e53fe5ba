package app.listeners;

import android.util.Log;

/**
 * Holds no state, so one shared INSTANCE serves every update check.
 */
public final class UpdateFailureListener implements d.c.a.b.m.d_2 {
    public static final UpdateFailureListener INSTANCE = new UpdateFailureListener();
    @Override
    public final void onFailure(Exception exc) {
        Log.d("mUpdateLog", "appUpdateInfoTask: " + exc);
    }
}
