/*
 * Hour-and-minute value that parses "H:mm" or "HH:mm" strings, orders two times by hour and then
 * minute, and prints them back with a zero-padded minute.
 */
package com.fenviro.bearguard.child.bean;

import java.io.Serializable;

public class Time implements Serializable {

    private static final long serialVersionUID = 1L;

    public int hour;
    public int minute;

    public Time() {

    }

    public Time(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Returns 0:00 for null input, a length other than 4 or 5, a missing colon, a colon at the
     * start or end, or non-numeric parts; there is no range check, so "12:30" gives 12 and 30, and
     * "99:99" gives 99 and 99.
     */
    public static Time parse(String time) {
        Time result = new Time();
        try {
            if (time == null || time.length() < 4 || time.length() > 5) {
                return result;
            }

            int idx = time.indexOf(":");
            if (idx <= 0 || idx >= (time.length() - 1) ) {
                return result;
            }

            int hour = Integer.parseInt(time.substring(0, idx));
            int minute = Integer.parseInt(time.substring(idx + 1, time.length()));

            result.hour = hour;
            result.minute = minute;
        }
        catch (Exception e) {

        }

        return result;
    }

    /**
     * Yields -1, 0 or 1, comparing hour first and then minute; for example 8:30 against 9:00 gives
     * -1, and 9:10 against 9:05 gives 1.
     */
    public int compare(Time time) {
        if (this.hour == time.hour && this.minute == time.minute) {
            return 0;
        }

        if (this.hour < time.hour) {
            return -1;
        }

        if ((this.hour == time.hour) && (this.minute < time.minute)){
            return -1;
        }

        return 1;

    }

    @Override
    public String toString(){
        // Hour is not padded, so 9:05 prints as "9:05" and 14:30 as "14:30".
        String time = String.valueOf(hour);
        if (minute < 10) {
            time += ":0" + minute;
        } else {
            time += ":" + minute;
        }
        return time;
    }
}
