/*
 * Creates the version-1 database db_xxsh with four tables in one onCreate pass: apps, phone
 * numbers, contacts and web policies. onCreate runs only when the database is first created, so
 * edits to these statements do not reach a database that already exists.
 */
package com.fenviro.bearguard.child.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class YunOpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "db_xxsh";

    public YunOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name is unique and not null, so a second row for the same package fails to
        // insert. page and position default to -1, and state_type defaults to 2. SQLite does not
        // enforce the varchar lengths.
        db.execSQL("create table tb_apps (id integer primary key, is_dir integer default 0, name varchar(32), " +
                "package_name varchar(256) unique not null, is_main integer default 0," +
                "page integer default -1, position integer default -1, parent varchar(64)," +
                "state_type integer default 2,is_lock_app integer default 0," +
                "restrict_times varchar(64))");
        // The phone number is the key, so each number is stored once.
        db.execSQL("create table tb_phones (phone_number varchar(16) primary key, name varchar(16))");
        // There is one row per user_id.
        db.execSQL("create table tb_contacts (user_id varchar(16) primary key, name varchar(16), " +
                "named integer, message_id varchar(32), time long, sendid varchar(32), toid varchar(32), " +
                "type integer, content varchar(512))");
        db.execSQL("create table tb_web_policies (id integer primary key, type integer default 0, " +
                "content varchar(256))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
