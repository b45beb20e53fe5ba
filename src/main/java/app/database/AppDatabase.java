/*
 * Loads every row of the ARTICLES table into Article objects through a DatabaseHelper built from
 * the given Context. Each call opens the database, walks a cursor over all rows and closes both
 * before returning, so no connection stays open between calls.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Article;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase {
    public DatabaseHelper helper;
    public Context context;


    public AppDatabase(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }

    /** The drafts of the ARTICLES table, newest first. */
    public List<Article> getAllArticle() {
        List<Article> articles = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT id, title, description, date FROM ARTICLES order by id DESC", null);
            try {
                while (cursor.moveToNext()) {
                    Article article = new Article();
                    // Column indexes follow the SELECT order: 0 id, 1 title into heading, 2
                    // description into content, 3 date. An empty table returns an empty list.
                    article.id = cursor.getInt(0);
                    article.heading = cursor.getString(1);
                    article.content = cursor.getString(2);
                    article.date = cursor.getString(3);
                    articles.add(article);
                }
            } finally {
                cursor.close();
            }
        } finally {
            // The inner finally runs first, so the cursor is closed before its database.
            db.close();
        }
        return articles;
    }

}
