/*
 * Opens a version-1 SQLite database under a name the caller chooses and hands table creation to an
 * OnDatabaseListener, so the schema is defined by the caller.
 */
package com.fenviro.bearguard.child.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GuardOpenHelper extends SQLiteOpenHelper {
    private OnDatabaseListener onDatabaseListener;

    public GuardOpenHelper(Context context, String name, OnDatabaseListener listener) {
        super(context, name, null, 1);
        this.onDatabaseListener = listener;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // With no listener, the new database is created with no tables.
        if (onDatabaseListener != null) {
            onDatabaseListener.onCreate(db);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called from onCreate, which runs when the database file is first created.
     */
    public interface OnDatabaseListener {
        void onCreate(SQLiteDatabase database);
    }
}
