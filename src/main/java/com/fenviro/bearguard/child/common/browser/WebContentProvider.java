/*
 * Read-only ContentProvider that lets other components read the web whitelist and blacklist rule
 * tables from WebDB. The last path segment of the URI selects the table. query returns every row
 * and column of that table and ignores the projection, selection and sort arguments. insert,
 * update, delete and getType do nothing and return null or 0.
 */
package com.fenviro.bearguard.child.common.browser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.fenviro.bearguard.child.db.GuardOpenHelper;
import com.fenviro.bearguard.child.db.WebDB;

public class WebContentProvider extends ContentProvider implements GuardOpenHelper.OnDatabaseListener {

    private static final String AUTHORITY = "com.fenviro.bearguard.child.WebContentProvider";
    private static final String TABLE_WEB_WHITE_RULE = "tb_web_white_rule";
    private static final String TABLE_WEB_BLACK_RULE = "tb_web_black_rule";

    private static final int WEB_WHITE = 1;
    private static final int WEB_BLACK = 2;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, TABLE_WEB_WHITE_RULE, WEB_WHITE);
        matcher.addURI(AUTHORITY, TABLE_WEB_BLACK_RULE, WEB_BLACK);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // If the database cannot be opened, the caller gets a null cursor instead of an exception.
        SQLiteDatabase db = WebDB.openReadableDB();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        // An unmatched URI falls through the switch and returns null.
        switch (matcher.match(uri)) {
            case WEB_WHITE:
                cursor = db.query(TABLE_WEB_WHITE_RULE, null, null, null, null, null, null);
                break;
            case WEB_BLACK:
                cursor = db.query(TABLE_WEB_BLACK_RULE, null, null, null, null, null, null);
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Callback from GuardOpenHelper.OnDatabaseListener; this provider does no work when the
     * database is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
}
