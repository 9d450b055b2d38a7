package com.fenviro.bearguard.child.bean;

/**
 * A calendar date; month is 0-based as in Calendar and DatePicker.
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * "yyyy-M-d" with the month 1-based, e.g. "2010-3-5", as UserUtils.parseCustomDate reads it.
     */
    @Override
    public String toString() {
        return year + "-" + (month + 1) + "-" + day;
    }
}
