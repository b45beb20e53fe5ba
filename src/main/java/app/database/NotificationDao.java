/*
 * Pages through stored notifications, newest timestamp first, turning each NOTIFICATION row into a
 * Notification2. Each call builds its own query, opens the database, reads the cursor and closes
 * both before returning the list.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Notification2;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao {
    public DatabaseHelper helper;
    public Context context;

    public NotificationDao(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }
    public List<Notification2> getNotifications(int offset, int limit) {
        List<Notification2> notifications = new ArrayList<>();
        // offset and limit fill SQLite's LIMIT offset,count form: offset 20 with limit 10 returns
        // the 21st to 30th rows of the sorted result. timestamp is a TEXT column, so rows sort by
        // string comparison.
        String query =
                "SELECT  id,message,title,link,ntId,extra,imgUrl,blogId,notificationType,timestamp"
                        + " FROM NOTIFICATION order by timestamp DESC Limit " + offset + "," + limit;
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            try {
                // moveToFirst is false for an empty result, so a page past the end gives an empty
                // list without reading any row.
                if (cursor.moveToFirst()) {
                    do {
                        Notification2 n = new Notification2();
                        n.id = cursor.getInt(0);
                        n.message = cursor.getString(1);
                        n.title = cursor.getString(2);
                        n.link = cursor.getString(3);
                        n.ntId = cursor.getString(4);
                        n.extra = cursor.getString(5);
                        n.imgUrl = cursor.getString(6);
                        n.blogId = cursor.getString(7);
                        n.notificationType = cursor.getInt(8);
                        n.timestamp = cursor.getString(9);

                        notifications.add(n);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return notifications;
    }
}
