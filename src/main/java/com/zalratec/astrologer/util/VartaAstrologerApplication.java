/*
 * An Application subclass that registers itself as an observer of the process lifecycle and, on
 * creation, reads the stored language setting on a background thread.
 */
package com.zalratec.astrologer.util;

import android.content.SharedPreferences;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import app.constants.AppConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VartaAstrologerApplication extends MultiDexApplication implements LifecycleObserver {

    public final static int DEFAULT_VALUE = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A registration failure is only logged, so startup continues.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExecutorService executorService = Executors
                .newSingleThreadExecutor();
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    SharedPreferences pref = getSharedPreferences(
                            "KundliLanguagePref2", 0);
                    // Falls back to DEFAULT_VALUE, which is 0, when "LT" has never been stored.
                    int languageCode = pref.getInt("LT", DEFAULT_VALUE);


                } catch (Exception e) {
                    // If reading the preferences throws, the default index from AppConstants is
                    // used instead.
                    int languageCode = AppConstants.defaultIndex;

                }

            }
        });
        // shutdown lets the submitted read finish but accepts no new tasks, so the executor's
        // thread ends afterwards.
        executorService.shutdown();
    }

}
