/*
 * Loads every row of the SHORTCUTS table as Shortcut objects in ascending id order, and closes the
 * cursor and the database before it returns.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Shortcut;

import java.util.ArrayList;

public class ShortcutDao {
    public DatabaseHelper helper;
    public Context context;

    public ShortcutDao(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }
    public ArrayList<Shortcut> getShortcuts() {
        ArrayList<Shortcut> shortcuts = new ArrayList<>();
        String query =
                "SELECT * FROM SHORTCUTS order by id ASC ";
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            try {
                // An empty table skips the loop and returns an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        Shortcut n = new Shortcut();
                        // SELECT * returns columns in the order of DatabaseHelper's CREATE TABLE,
                        // id, head, content, and these indexes rely on that order.
                        n.id = cursor.getInt(0);
                        n.head = cursor.getString(1);
                        n.content = cursor.getString(2);
                        shortcuts.add(n);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return shortcuts;
    }
}
