/*
 * When getting the signed-in user's Firebase token fails, this logs the failure and falls back to
 * fetching the auth token from the server through the dashboard.
 */
package app.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.annotations.NotNull;
import com.zalratec.astrologer.activity.DashboardActivity;

import app.util.AstroUtils;

public class FirebaseTokenFailureListener implements OnFailureListener {
    public final DashboardActivity activity;

    public FirebaseTokenFailureListener(DashboardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onFailure(@NotNull Exception e) {
        AstroUtils.appendDebugLog("DashboardActivity getFirebaseAccessToken() firebaseUser onFailure()");
        activity.fetchFirebaseAuthTokenFromServer();
    }
}
