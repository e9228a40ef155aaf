/*
 * Stores strings in the "history" table under an integer type, using the database from
 * MyDbHelper.getInstance. Saving inserts one row per call, so repeats add duplicate rows, and
 * GetHistory folds these by grouping on name, newest id first. Deletion removes either one name
 * within a type or every row of a type. On the normal path each method opens the database and
 * closes it before returning. Exceptions inside the try blocks are printed and not rethrown, so a
 * failure shows only as no change or an empty list.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HistoryHelper {

    public static void SaveHistory(Context context, int type, String data) {
        try {
            // Null, empty or whitespace-only strings are not saved.
            if (data == null || data.trim().equals("")) return;
            MyDbHelper helper = MyDbHelper.getInstance(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("name", data);

            // There is no duplicate check: saving the same name twice adds two rows.
            database.insert("history", null, values);

            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void DeleteHistory(Context context,int type,String data){
        // Blank names are ignored, so nothing is deleted for them.
        if (data == null || data.trim().equals("")) return;
        SQLiteDatabase database = null;
        try {
            MyDbHelper helper = MyDbHelper.getInstance(context);
            database = helper.getWritableDatabase();
            database.delete("history","name=? and type=?",new String[]{data,String.valueOf(type)});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public static void DeleteHistory(Context context, int type) {
        MyDbHelper helper = MyDbHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            // The type is bound as a string argument, and every row of that type is removed.
            database.delete("history", "type=?", new String[]{String.valueOf(type)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public static List<String> GetHistory(Context context, int type, int limit) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        List<String> result = new ArrayList<>();
        try {
            MyDbHelper helper = MyDbHelper.getInstance(context);
            database = helper.getReadableDatabase();
            String sql = "";
            // -1 means no limit; for example, a limit of 5 appends " limit 5" to the query.
            if (limit != -1) {
                sql = " limit " + limit;
            }
            // GROUP BY name returns one row per distinct name, so duplicates from SaveHistory
            // appear once, ordered from highest id down.
            cursor = database.rawQuery("SELECT * FROM history WHERE type=? GROUP BY name ORDER BY id DESC" + sql, new String[]{String.valueOf(type)});//分组查询
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
