package com.fenviro.bearguard.child.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenviro.bearguard.child.storage.StorageUtils;

public class DBUtils {

    /**
     * clearAllTable empties exactly these tables. A new db_xxsh table is only cleared once it is
     * listed here.
     */
    private static final String[] TABLES = {"tb_apps", "tb_phones", "tb_contacts", "tb_web_policies"};

    private static YunOpenHelper mOpenHelper;

    /**
     * Called from GuardApp.onCreate: sets the folders that GuardDB, MsgDB and WebDB open their
     * files in, and creates the db_xxsh helper.
     */
    public static void init(Context context) {
        // The application context is stored so these static fields never hold an Activity.
        StorageUtils.mContext = context.getApplicationContext();
        StorageUtils.mInternalUserDir = context.getFilesDir();
        // clearAllTable dereferences mOpenHelper and getOpenHelper returns it, so init must run
        // first.
        mOpenHelper = new YunOpenHelper(context.getApplicationContext());
    }

    /**
     * The db_xxsh helper, which owns tb_phones.
     */
    public static SQLiteOpenHelper getOpenHelper() {
        return mOpenHelper;
    }

    /**
     * Deletes every row of the db_xxsh tables.
     */
    public static void clearAllTable() {
        // A null where clause deletes every row but keeps the tables and their schema.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    /**
     * Null-safe, so a finally block can close whatever was actually opened.
     */
    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void close(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
}
