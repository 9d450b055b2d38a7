package com.fenviro.bearguard.child;

import android.content.Context;

import com.tencent.bugly.Bugly;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests and the start run with no crash-report service: Bugly's own classes fail the JVM's
 * bytecode verifier and would reach for Tencent's servers, so its init does nothing here.
 */
@Implements(Bugly.class)
public class ShadowBugly {

    /**
     * The signature must match Bugly.init(Context, String, boolean) for Robolectric to put this
     * body in its place.
     */
    @Implementation
    protected static void init(Context context, String appId, boolean debug) {
    }
}
