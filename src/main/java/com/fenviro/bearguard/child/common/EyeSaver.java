/*
 * Plain settings holder: an enabled flag plus two ints, interval and sleep; the no-arg constructor
 * leaves them false and 0.
 */
package com.fenviro.bearguard.child.common;

public class EyeSaver {

    public boolean isEnabled;
    public int interval;
    public int sleep;

    public EyeSaver() {

    }

    public EyeSaver(boolean isEnabled, int interval, int sleep) {
        this.isEnabled = isEnabled;
        this.interval = interval;
        this.sleep = sleep;
    }
}
