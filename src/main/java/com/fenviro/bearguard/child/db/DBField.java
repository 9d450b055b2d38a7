package com.fenviro.bearguard.child.db;

/**
 * One column for DBFactory.createTable.
 */
public class DBField {
    public String name;
    /**
     * 0: INTEGER, 1: TEXT
     */
    public int type;
    /**
     * Written into the SQL unquoted; null for none.
     */
    public String defaultValue;
    /**
     * e.g. "PRIMARY KEY", "AUTOINCREMENT"
     */
    public String[] flags;

    /**
     * defaultValue and flags start as null, which means no default and no flags.
     */
    public DBField(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Replaces any earlier flags, keeps them in the given order, and returns this for chaining.
     */
    public DBField flags(String... flags) {
        this.flags = flags;
        return this;
    }
}
