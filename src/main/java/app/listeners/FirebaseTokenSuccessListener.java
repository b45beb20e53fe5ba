/*
 * When the signed-in user's Firebase token arrives, this logs the success and lets the dashboard
 * attach its Firebase listener.
 */
package app.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.GetTokenResult;
import com.zalratec.astrologer.activity.DashboardActivity;

import app.util.AstroUtils;

public class FirebaseTokenSuccessListener implements OnSuccessListener<GetTokenResult> {

    public final DashboardActivity activity;
    public FirebaseTokenSuccessListener(DashboardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSuccess(GetTokenResult getTokenResult) {
        AstroUtils.appendDebugLog("DashboardActivity getFirebaseAccessToken() firebaseUser onSuccess()");
        activity.setupAstroFirebaseListener();
    }
}
