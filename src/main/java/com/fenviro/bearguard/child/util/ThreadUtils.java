/*
 * Sleep helpers that report interruption through their return value instead of throwing.
 */
package com.fenviro.bearguard.child.util;

public class ThreadUtils {

    /**
     * Returns true only when interrupted. Catching the exception clears the thread's interrupt
     * flag, so this return value is the caller's only signal.
     */
    public static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Converts seconds to milliseconds in long arithmetic, so 3 becomes 3000.
     */
    public static boolean sleepSec(long second) {
        return sleep(1000 * second);
    }
}
