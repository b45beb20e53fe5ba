/*
 * Handles the result of a push token request for MyCloudRegistrationService: on success it saves
 * the token, stores it on the service and starts the service's RegistrationTask. The service is
 * stopped on both the success and the failure path.
 */
package app.push;

import com.zalratec.astrologer.fcmservice.MyCloudRegistrationService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.AstroUtils;

public class TokenCompleteListener implements OnCompleteListener<String> {

    public final MyCloudRegistrationService service;

    public TokenCompleteListener(MyCloudRegistrationService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<String> task) {
        // When the task did not succeed, nothing is saved and the service is stopped.
        if (!task.isSuccessful()) {
            service.stopSelf();
            return;
        }
        String sid = task.getResult();
        AstroUtils.saveRegistrationId(service.getApplicationContext(), sid);

        service.registrationToken = sid;
        try {
            // The task receives three null parameters; any exception while starting it is ignored
            // so stopSelf still runs.
            service.new RegistrationTask().execute(new String[]{null, null, null});
        } catch (Exception e) {
        }
        service.stopSelf();
    }
}
