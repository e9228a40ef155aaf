/*
 * Keeps one value in memory and mirrors it through LzcDbHelper under a tag that a random UUID
 * makes unique to each instance. set keeps the value and saves non-null ones, get reads the stored
 * copy only while memory holds null, and reload rereads it; none of these reach LzcDbHelper until
 * applicationContext is assigned.
 */
package com.torveria.lzclib.Data;

import android.content.Context;

import com.torveria.lzclib.Helper.LzcDbHelper;

import java.io.Serializable;
import java.util.UUID;

public class SaveData<T> {
    public static Context applicationContext;
    private T data;
    private final String tag = "SaveData_" + UUID.randomUUID();

    public SaveData(T data) {
        this();
        set(data);
    }

    public SaveData() {

    }

    public void set(T data) {
        this.data = data;
        if (data != null && applicationContext != null) {
            // The cast means T must be Serializable once applicationContext is set, or set throws
            // ClassCastException.
            LzcDbHelper.saveDataToDB(applicationContext, (Serializable) data, tag);
        }
    }

    public T get() {
        if (data == null && applicationContext != null) {
            data = (T) LzcDbHelper.getSerializableFromDB(applicationContext, tag);
        }
        return data;
    }

    public void reload() {
        if (applicationContext != null) {
            data = (T) LzcDbHelper.getSerializableFromDB(applicationContext, tag);
        }
    }

    public void clear() {
        data = null;
        LzcDbHelper.clearData(applicationContext, tag, LzcDbHelper.DATA_TYPE.Data_Type_Serializable);
    }
}
