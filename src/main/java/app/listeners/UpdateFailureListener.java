/*
 * Logs a failed app update info request under the "mUpdateLog" tag; it holds no state, so the
 * single INSTANCE can be reused everywhere.
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class UpdateFailureListener implements OnFailureListener {
    public static final UpdateFailureListener INSTANCE = new UpdateFailureListener();
    @Override
    public final void onFailure(Exception exc) {
        Log.d("mUpdateLog", "appUpdateInfoTask: " + exc);
    }
}
