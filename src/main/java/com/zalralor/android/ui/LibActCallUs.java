/*
 * Shows the support contact screen. onCreate applies night mode before inflating the layout, then
 * applies the shared typeface across the whole window. onCallUsCancel finishes without setting a
 * result.
 */
package com.zalralor.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.astrologer.R;
import app.constants.NotificationConstants;
import d.c.a.b.h.f.FontUtils;

/**
 * This is used to call support
 */
public class LibActCallUs extends Activity {

    public void onCallUsCancel(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtils.applyNightMode(LibActCallUs.this, 0);
        setContentView(R.layout.zalralor_lay_callus);
        // Runs after setContentView so that the inflated views already sit under the decor view.
        FontUtils.applyTypeface((ViewGroup) getWindow().getDecorView(),
                NotificationConstants.typeface);
    }

}
