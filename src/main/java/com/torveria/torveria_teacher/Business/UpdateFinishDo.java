/*
 * Records a finished download in the downLoadFinish table so it can be checked for later.
 * finishDownLoad stores the file path as the table's only row, and download_update_finish reports
 * whether any row exists.
 */
package com.torveria.torveria_teacher.Business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torveria.lzclib.Service.Download_service;
import com.torveria.torveria_teacher.Helper.MyDbHelper;

import java.io.File;
import java.io.Serializable;

public class UpdateFinishDo implements Download_service.FinishDownLoadDo, Serializable {
    @Override
    public void finishDownLoad(Context context, File file) {
        MyDbHelper helper = MyDbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the insert share one transaction so they take effect together. An empty
        // where clause makes the delete remove every row.
        db.beginTransaction();
        db.delete("downLoadFinish", "", new String[]{});
        ContentValues contentValues = new ContentValues();
        contentValues.put("fileName", file.getPath());
        db.insert("downLoadFinish", null, contentValues);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
    public static boolean download_update_finish(Context context){
        boolean haveDownloadFinish=false;
        MyDbHelper helper =MyDbHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from downLoadFinish", new String[]{});
        // One row is enough for a true result; its contents are not read.
        if(cursor.moveToNext()){
            haveDownloadFinish=true;
        }
        cursor.close();
        db.close();
        return haveDownloadFinish;
    }
}
