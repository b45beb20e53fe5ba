/*
 * Makes sure the device has a push registration token, subscribes it to push topics and reports it
 * to the app's server. onStartCommand reads the stored token. If none is stored, it asks
 * FirebaseMessaging for one and passes the result to TokenCompleteListener. Otherwise it starts
 * RegistrationTask and stops itself. The task subscribes to two fixed topics and to each saved
 * topic marked subscribed, then writes 1 under instanceIdKey. On the main thread it registers the
 * token through ServerRegistrar and starts TokenSyncTask with the selected language index.
 */
package com.zalratec.astrologer.fcmservice;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.astro.base.model.Topic;
import app.push.ServerRegistrar;
import app.push.TokenCompleteListener;
import app.push.TokenSyncTask;
import app.util.AstroUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subscribes the device to its push topics and sends the registration token to the server.
 */
public class MyCloudRegistrationService extends Service {
    /**
     * Read by RegistrationTask through the outer instance, so it must be set before the task is
     * executed.
     */
    public String registrationToken;

    public MyCloudRegistrationService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onNewToken in OjasFirebaseMessagingService saves a new token with saveRegistrationId and
        // then starts this service, so a restart after a token change takes the else branch.
        registrationToken = AstroUtils.getRegistrationId(getApplicationContext());
        if (TextUtils.isEmpty(registrationToken)) {
            // Without a token the fetch is asynchronous and this branch does not call stopSelf.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new TokenCompleteListener(this));
        } else {
            try {
                // The three null arguments are ignored, because doInBackground reads only fields.
                new MyCloudRegistrationService.RegistrationTask().execute(null, null, null);
            } catch (Exception e) {
            }
            // stopSelf does not wait for the task, which keeps its own reference to this service
            // while it runs.
            this.stopSelf();
        }
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Background work runs in doInBackground; the server report runs in onPostExecute on the main
     * thread only if the preference write succeeded.
     */
    public class RegistrationTask extends AsyncTask<String, Void, Void> {
        /**
         * Only a failed instanceIdKey write clears this flag; topic subscription errors leave it
         * true.
         */
        public boolean registrationSucceeded = true;
        public final MyCloudRegistrationService service = MyCloudRegistrationService.this;

        @Override
        public Void doInBackground(String... params) {
            try {
                String authorizedEntity = registrationToken;
                AstroUtils.subscribeToTopic("VA_ALL", MyCloudRegistrationService.this);

                authorizedEntity = registrationToken;
                AstroUtils.subscribeToTopic("VA_V128", MyCloudRegistrationService.this);

                ArrayList<Topic> topicArrayList = null;
                try {
                    // The saved topics are a JSON array of Topic objects kept under "topiclist".
                    SharedPreferences sharedPreferences = getSharedPreferences("TOPICSPREF", MODE_PRIVATE);
                    if (sharedPreferences.contains("topiclist")) {
                        String jsonFavorites = sharedPreferences.getString("topiclist", null);
                        Gson gson = new Gson();
                        // Any parse error, including a null array that makes Arrays.asList throw,
                        // lands in the catch below and leaves topicArrayList null.
                        Topic[] favoriteItems = gson.fromJson(jsonFavorites, Topic[].class);

                        topicArrayList = new ArrayList<>(Arrays.asList(favoriteItems));
                    }
                } catch (Exception e) {
                    // unreadable topic list: no extra topics are subscribed
                }
                // Topics whose isSubscribed is false are skipped.
                if (topicArrayList != null) {
                    for (int i = 0; i < topicArrayList.size(); i++) {
                        if (topicArrayList.get(i).isSubscribed()) {
                            authorizedEntity = registrationToken;
                            AstroUtils.subscribeToTopic(topicArrayList.get(i).getTopicId(), MyCloudRegistrationService.this);
                        }
                    }
                }
            } catch (Exception e) {
                // topic subscription failures are ignored
            }
            try {
                // The write is tried twice, and the flag ends false only if both attempts throw.
                AstroUtils.putPreferenceInt(getApplicationContext(), AppConstants.instanceIdKey, 1);
            } catch (Exception ec) {
                registrationSucceeded = false;
                try {
                    registrationSucceeded = true;
                    AstroUtils.putPreferenceInt(getApplicationContext(), AppConstants.instanceIdKey, 1);
                } catch (Exception ex) {
                    registrationSucceeded = false;
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (registrationSucceeded) {
                String userId = AstroUtils.getUserId(MyCloudRegistrationService.this.getApplicationContext());
                // The language index comes from the application object and is passed both to the
                // server registration and to TokenSyncTask.
                int selectedLanguage = ((VartaAstrologerApplication) getApplication()).languageIndex;
                new ServerRegistrar().register(VartaAstrologerApplication.instance, registrationToken, selectedLanguage, userId);
                new TokenSyncTask(this).execute(selectedLanguage, null, null);
            }
        }
    }
}
