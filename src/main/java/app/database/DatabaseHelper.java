/*
 * Defines the SQLite schema of NOTIFICATION.DB, with the NOTIFICATION, SHORTCUTS and ARTICLES
 * tables read by the DAO classes. Android's open helper calls onCreate on first open and onUpgrade
 * when the stored version is below 3.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NOTIFICATION.DB";
    private static final int DATABASE_VERSION = 3;

    public DatabaseHelper(Context context) {
       super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS NOTIFICATION(id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, title TEXT, link TEXT, ntId TEXT, extra TEXT, imgUrl TEXT, blogId TEXT, notificationType INTEGER, timestamp TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS SHORTCUTS(id INTEGER PRIMARY KEY AUTOINCREMENT, head TEXT, content TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS ARTICLES(id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, date TEXT);");

        } catch (Exception e) {
            // An exception from any statement skips the statements after it and is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the IF NOT EXISTS statements adds any missing table and leaves existing
        // tables, their columns and their rows as they are.
        this.onCreate(db);
    }
}
