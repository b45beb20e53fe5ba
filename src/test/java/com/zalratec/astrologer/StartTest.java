package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.zalratec.astrologer.activity.LoginActivity;

import app.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
    }

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof LoginActivity);
        for (int id : new int[]{R.id.edtMailId, R.id.edtPassword, R.id.btnSignIn, R.id.textViewForgetPass}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void firstStartSeedsShortcutsOnce() throws Exception {
        String[] entries = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.shortcut_list);
        launch();
        launch();
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT head, content FROM SHORTCUTS ORDER BY id", null)) {
            assertEquals(entries.length, c.getCount());
            for (String entry : entries) {
                c.moveToNext();
                String[] parts = entry.split("-");
                assertEquals("/" + parts[0], c.getString(0));
                assertEquals(parts[1], c.getString(1));
            }
        }
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("VartaAstrologerPref", Context.MODE_PRIVATE)
                .getBoolean("shortcut_save", false));
    }
}
