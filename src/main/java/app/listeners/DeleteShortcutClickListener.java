/*
 * Deletes the current shortcut after confirmation. It closes the dialog and removes the SHORTCUTS
 * row whose id equals activity.shortcutId. If a row was removed, it shows a toast and finishes the
 * screen; if none was, it shows a snackbar and the screen stays open.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import app.database.DatabaseHelper;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ShortcutsAddActivity;

public class DeleteShortcutClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ShortcutsAddActivity activity;

    public DeleteShortcutClickListener(ShortcutsAddActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        Activity hostActivity = activity.hostActivity;
        DatabaseHelper databaseHelper = new DatabaseHelper(hostActivity);
        String id = activity.shortcutId;
        int result = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            // The id is bound as a query argument; the return value is the number of rows removed,
            // which is 0 when no row matches.
            result = db.delete("SHORTCUTS", "id = ?",
                    new String[]{id});
        } finally {
            // Closing in finally releases the database even if delete throws.
            db.close();
        }
        if (result > 0) {
            // The toast uses the application context, so it keeps showing after finish closes the
            // screen.
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.shortcutdelete), Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            activity.showSnackbar(activity.btnDelete, activity.getResources().getString(R.string.shortcutnotdelete));
        }
    }
}
