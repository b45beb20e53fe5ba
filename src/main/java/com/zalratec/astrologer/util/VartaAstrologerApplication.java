package com.zalratec.astrologer.util;

import android.content.SharedPreferences;

import c.q.n;
import c.q.w;
import c.t.b_2;

import app.constants.AppConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VartaAstrologerApplication extends b_2 implements n {

    public final static int DEFAULT_VALUE = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure to register the lifecycle observer is only logged, so app startup
            // continues.
            w.c().getLifecycle().a(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExecutorService executorService = Executors
                .newSingleThreadExecutor();
        // The language preference is read on a separate single thread, off the thread running
        // onCreate. If the key "LT" is absent it reads 0.
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    SharedPreferences pref = getSharedPreferences(
                            "KundliLanguagePref2", 0);
                    int languageCode = pref.getInt("LT", DEFAULT_VALUE);


                } catch (Exception e) {
                    int languageCode = AppConstants.defaultIndex;

                }

            }
        });
    }

}
