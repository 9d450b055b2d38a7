/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a table name and DBField descriptors, then
 * runs it. Creating a table that already exists is therefore a no-op. A failure is printed and
 * logged instead of being thrown, so the caller cannot tell whether the table was made.
 */
package com.fenviro.bearguard.child.db;

import android.database.sqlite.SQLiteDatabase;

import com.fenviro.bearguard.child.application.Dbg;

public class DBFactory {

    public static void createTable(SQLiteDatabase database, String tableName, DBField... dbFields) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName);
        // For null or empty fields no column list is added, so execSQL fails and the exception is
        // caught below.
        if (dbFields != null && dbFields.length > 0) {
            int size = dbFields.length;
            builder.append(" (");
            for (int i = 0; i < size; i++) {
                DBField dbField = dbFields[i];
                // Any type code other than 0 or 1 falls back to INTEGER.
                String type = "INTEGER";
                // 0: integer field, 1: text field
                switch (dbField.type) {
                    case 0:
                        type = "INTEGER";
                        break;
                    case 1:
                        type = "TEXT";
                        break;
                }
                builder.append(dbField.name + " " + type);
                if (dbField.defaultValue != null) {
                    // defaultValue is appended as-is, so a text default must already carry its own
                    // SQL quotes.
                    builder.append(" DEFAULT " + dbField.defaultValue);
                }
                if (dbField.flags != null) { // primary key / not null
                    for (int j = 0; j < dbField.flags.length; j++) {
                        builder.append(" " + dbField.flags[j]);
                    }
                }

                // Commas go only between columns. For example, (id, 0) with flag PRIMARY KEY plus
                // (name, 1) gives "(id INTEGER PRIMARY KEY,name TEXT)".
                if (i < size - 1) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }
        try {
            database.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("createTable", e.toString());
        }
    }
}
