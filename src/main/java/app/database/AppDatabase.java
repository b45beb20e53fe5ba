package app.database;

import android.content.Context;

/**
 * Each instance builds its own DatabaseHelper over NOTIFICATION.DB.
 */
public class AppDatabase {
    public DatabaseHelper helper;
    public Context context;


    public AppDatabase(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }

}
