/*
 * Lazily creates one shared single-thread executor, so submitted tasks run one at a time in the
 * order they were submitted.
 */
package com.fenviro.bearguard.child.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecuteUtils {

    private static ExecutorService mAppMonitorThread;

    public static ExecutorService getAppMonitorThread() {
        if (mAppMonitorThread == null) {
            mAppMonitorThread = Executors.newSingleThreadExecutor();
        }
        return mAppMonitorThread;
    }
}
