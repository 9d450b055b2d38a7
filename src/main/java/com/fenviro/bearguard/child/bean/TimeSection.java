/*
 * Serializable span between two time strings with an optional id, printed with either a separator
 * the caller chooses or " - ".
 */
package com.fenviro.bearguard.child.bean;

import java.io.Serializable;

public class TimeSection implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String beginTime;
    public String endTime;

    public TimeSection() {

    }

    public TimeSection(String beginTime, String endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public TimeSection(int id, String beginTime, String endTime) {
        this.id = id;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /**
     * Calls toString on both ends, so a null beginTime or endTime throws here, while toString
     * below prints "null".
     */
    public String toStringEx(String sep) {
        return beginTime.toString() + sep + endTime.toString();
    }

    @Override
    public String toString() {
        return beginTime + " - " + endTime;
    }
}
