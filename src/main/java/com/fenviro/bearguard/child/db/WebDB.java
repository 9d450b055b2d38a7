/*
 * Keeps web white-list and black-list rules in the SQLite file web.db under the internal user
 * directory. Every open call first creates both rule tables if they are missing, so callers need
 * no separate setup step. Each update method opens a writable handle, wipes its table, inserts the
 * given rules one by one and closes the handle. Both updates are static synchronized methods, so
 * they never run at the same time. clear deletes the whole file, and the next open recreates it
 * empty.
 */
package com.fenviro.bearguard.child.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.common.browser.WebRule;
import com.fenviro.bearguard.child.storage.StorageUtils;

import java.io.File;
import java.util.List;

public class WebDB {

    public static final String FILE_DB = "web.db";

    /**
     * Returns null when opening or table setup fails, so callers must check the result.
     */
    public static SQLiteDatabase openReadableDB() {
        return openDatabase(SQLiteDatabase.OPEN_READONLY);
    }

    public static SQLiteDatabase openWritableDB() {
        return openDatabase(SQLiteDatabase.OPEN_READWRITE);
    }

    private static SQLiteDatabase openDatabase(int flags) {
        SQLiteDatabase db = null;
        try {
            File file = new File(StorageUtils.mInternalUserDir, FILE_DB);
            if(file.exists()) {
                db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, flags);
            } else {
                // When the file does not exist yet, it is created and opened read-write, whatever
                // flags were asked for.
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                db.setVersion(1);
            }
            // 判断table是否存在, 不存在则创建
            DBFactory.createTable(db, TABLE_WEB_WHITE_RULE,
                    new DBField(Field.ID, 0).flags("PRIMARY KEY"),
                    new DBField(Field.NAME, 1),
                    new DBField(Field.HOST, 1));
            DBFactory.createTable(db, TABLE_WEB_BLACK_RULE,
                    new DBField(Field.ID, 0).flags("PRIMARY KEY"),
                    new DBField(Field.NAME, 1),
                    new DBField(Field.HOST, 1));
            return db;
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("openDatabase", e.toString());
            // Any failure in opening or table setup returns null instead of throwing an exception.
            return null;
        }
    }

    public static synchronized void updateWebWhiteRule(List<WebRule> rules) {
        SQLiteDatabase database = openWritableDB();
        // If the database cannot be opened, the stored rules stay as they were.
        if (database == null) {
            return;
        }
        // All rows are removed before the new list is checked, so a null or empty list leaves the
        // table empty.
        database.delete(TABLE_WEB_WHITE_RULE, null, null);
        if(rules == null || rules.isEmpty()) {
            DBUtils.close(database);
            return ;
        }
        // Rows are inserted one at a time with no transaction. A rule that throws is printed and
        // skipped, and the rest are still inserted. Because id is the primary key, a rule whose id
        // repeats an earlier one is not stored, and the earlier rule stays.
        for (WebRule rule : rules) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(Field.ID, rule.id);
                contentValues.put(Field.NAME, rule.name);
                contentValues.put(Field.HOST, rule.host);
                database.insert(TABLE_WEB_WHITE_RULE, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DBUtils.close(database);
    }

    /**
     * Same steps as updateWebWhiteRule, applied to the black-list table.
     */
    public static synchronized void updateWebBlackRule(List<WebRule> rules) {
        SQLiteDatabase database = openWritableDB();
        if (database == null) {
            return;
        }
        // 更新一张表的所有数据
        database.delete(TABLE_WEB_BLACK_RULE, null, null);
        if(rules == null || rules.isEmpty()) {
            DBUtils.close(database);
            return ;
        }
        for (WebRule rule : rules) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(Field.ID, rule.id);
                contentValues.put(Field.NAME, rule.name);
                contentValues.put(Field.HOST, rule.host);
                database.insert(TABLE_WEB_BLACK_RULE, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DBUtils.close(database);
    }

    /**
     * Removes both lists at once by deleting the file; failures are only printed.
     */
    public static void clear() {
        try {
            File file = new File(StorageUtils.mInternalUserDir, FILE_DB);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Table names used by the create calls in openDatabase and by both update methods.
     */
    public static final String TABLE_WEB_WHITE_RULE = "tb_web_white_rule";
    public static final String TABLE_WEB_BLACK_RULE = "tb_web_black_rule";

    /** CREATE TABLE
     *  CREATE TABLE IF NOT EXISTS tb_web_white_rule (id INTEGER PRIMARY KEY, name TEXT, host TEXT)
     * CREATE TABLE IF NOT EXISTS tb_web_black_rule(id INTEGER PRIMARY KEY, name TEXT, host TEXT)
     */

    public static class Field {
        /**
         * Column names shared by both tables: id is the INTEGER primary key, and name and host are
         * TEXT.
         */
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String HOST = "host";
    }
}
