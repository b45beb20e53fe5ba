/*
 * Lets the user confirm a language. onCreate only inflates the layout. goToOk reads the settings
 * JSON, sets "json_ulan" to 0, saves the JSON and closes the screen.
 */
package com.zalralor.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalratec.astrologer.R;
import d.c.a.b.h.f.FontUtils;

import org.json.JSONObject;

/**
 * This is used to choose the preferred language.
 */
public class LibActChooseLanguage extends Activity {

    public void goToOk(View view) {

        // Any failure while reading, updating or saving is swallowed, so finish still runs and the
        // screen closes either way.
        try {
            JSONObject jsonObject = FontUtils.readSettingsJson();
            int ulangvalue = 0;
            jsonObject.put("json_ulan", ulangvalue);
            FontUtils.saveSettingsJson(jsonObject);
        } catch (Exception e) {
        }


        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalralor_lay_chooselanguage);
    }

}
