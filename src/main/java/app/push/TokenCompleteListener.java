package app.push;

import com.zalratec.astrologer.fcmservice.MyCloudRegistrationService;

import d.c.a.b.m.OnCompleteListener;
import d.c.a.b.m.Task;

import app.util.AstroUtils;

/**
 * Runs when the token request completes. It saves the token, starts registration, then stops the
 * service.
 */
public class TokenCompleteListener implements OnCompleteListener<String> {

    public final MyCloudRegistrationService service;

    public TokenCompleteListener(MyCloudRegistrationService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<String> task) {
        // When task.r() is false, nothing is saved and stopSelf is not called.
        if (!task.r()) {
            return;
        }
        String sid = task.n();
        AstroUtils.saveRegistrationId(service.getApplicationContext(), sid);

        service.registrationToken = sid;
        try {
            // Any exception here is swallowed, so stopSelf still runs.
            service.new RegistrationTask().execute(new String[]{null, null, null});
        } catch (Exception e) {
        }
        service.stopSelf();
    }
}
