/*
 * A process-wide SQLiteOpenHelper singleton for the app's local database. It creates the history
 * table the first time the database is opened.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite store: the search history (history: type, name). Callers close the
 * database after each use and the helper opens it again on the next call.
 */
public class MyDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "torveria_teacher.db";
    private static final int DB_VERSION = 1;
    private static MyDbHelper instance;

    private MyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** One helper per process. */
    public static synchronized MyDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static instance
            // never holds on to an activity.
            instance = new MyDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running onCreate again leaves an existing history table and its rows as they are,
        // because of IF NOT EXISTS.
        onCreate(db);
    }
}
