/*
 * Keeps every value in one SQLite table keyed by tag and kind, so a string and an object may share
 * a tag without clashing. Every static method goes through db(), which builds one helper on the
 * application context on first use and returns its writable database. Saving replaces the row with
 * the same key, and reading finds at most one row. Objects are stored as Java serialization bytes
 * and read back with the classes of the running app.
 */
package com.torveria.lzclib.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A key/value store in SQLite: strings and Serializable objects, each kind under its own tags.
 * Note the argument orders: saveDataToDB(context, object, tag) but saveDataToDB(context, tag, text).
 */
public class LzcDbHelper extends SQLiteOpenHelper {

    /**
     * Rows store the ordinal of these constants, so reordering them or inserting one before
     * another would make old rows read as the other kind.
     */
    public enum DATA_TYPE {
        Data_Type_String, Data_Type_Serializable
    }

    private static final String TABLE = "lzc_data";
    /**
     * Created lazily under the class lock in db(); because it is built on the application context,
     * it never holds an activity.
     */
    private static LzcDbHelper helper;

    private LzcDbHelper(Context context) {
        super(context.getApplicationContext(), "lzc_data.db", null, 1);
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new LzcDbHelper(context);
        }
        // The first getWritableDatabase call creates the table through onCreate.
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what makes CONFLICT_REPLACE overwrite: saving tag "a" as a
        // string twice leaves one row, while saving "a" as an object adds a second row of the
        // other type.
        db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT NOT NULL, type INTEGER NOT NULL, text_value TEXT, "
                + "object_value BLOB, PRIMARY KEY (tag, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores data under tag, replacing what was there. */
    public static void saveDataToDB(Context context, Serializable data, String tag) {
        // Serialization errors, such as a member that is not Serializable, are printed and the
        // save is skipped, leaving any earlier value in place.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("type", DATA_TYPE.Data_Type_Serializable.ordinal());
            values.put("object_value", bytes.toByteArray());
            db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores value under tag, replacing what was there. */
    public static void saveDataToDB(Context context, String tag, String value) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("type", DATA_TYPE.Data_Type_String.ordinal());
        values.put("text_value", value);
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The object stored under tag, or null. */
    public static Object getSerializableFromDB(Context context, String tag) {
        Cursor cursor = query(context, tag, DATA_TYPE.Data_Type_Serializable, "object_value");
        try {
            // A missing row and a null blob both fall through to the null return; a class that
            // changed since the save makes readObject throw, which also ends in null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                try {
                    return in.readObject();
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return null;
    }

    /** The string stored under tag, or null. */
    public static String getDataFromDb(Context context, String tag) {
        Cursor cursor = query(context, tag, DATA_TYPE.Data_Type_String, "text_value");
        try {
            // Column 0 is the only column, because query() selects just the one it is given.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Removes only the row of the given kind; the same tag stored under the other kind stays.
     */
    public static void clearData(Context context, String tag, DATA_TYPE type) {
        db(context).delete(TABLE, "tag = ? AND type = ?", new String[]{tag, String.valueOf(type.ordinal())});
    }

    private static Cursor query(Context context, String tag, DATA_TYPE type, String column) {
        return db(context).query(TABLE, new String[]{column}, "tag = ? AND type = ?",
                new String[]{tag, String.valueOf(type.ordinal())}, null, null, null);
    }
}
