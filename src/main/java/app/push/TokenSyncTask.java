/*
 * Moves push topic subscriptions on a background thread: it unsubscribes from the topic of each
 * language in AppConstants.menuOrder, then subscribes to the topic for the language index passed
 * first.
 */
package app.push;

import android.os.AsyncTask;
import android.util.Log;

import com.zalratec.astrologer.fcmservice.MyCloudRegistrationService;

import app.constants.AppConstants;
import app.util.AstroUtils;

public class TokenSyncTask extends AsyncTask<Integer, Void, Void> {

    public final MyCloudRegistrationService.RegistrationTask owner;
    public TokenSyncTask(MyCloudRegistrationService.RegistrationTask outer) { owner = outer; }

    @Override
    public Void doInBackground(Integer... lang) {
        // An exception ends the unsubscribe loop early, but the separate try below still attempts
        // the new subscription.
        try {
            for (int i = 0; i < AppConstants.menuOrder.length; ++i) {
                String oldTopic = AstroUtils.getLanguageKey(AppConstants.menuOrder[i]);
                AstroUtils.unsubscribeFromTopic(oldTopic);
            }
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
        }

        try {
            // Only lang[0] is used; calling with no arguments throws here and the exception is
            // silently ignored.
            String newTopic = AstroUtils.getLanguageKey(lang[0]);
            AstroUtils.subscribeToTopic(newTopic, owner.service.getApplicationContext());
        } catch (Exception ignored) {}

        return null;
    }
}
