package com.fenviro.bearguard.child.application;

import com.fenviro.bearguard.child.server.ServerStandIn;

/**
 * Robolectric runs this in place of GuardApp in the tests and the start: the server stand-in is up
 * before GuardApp's start-up first reads the server address.
 */
public class TestGuardApp extends GuardApp {

    @Override
    public void onCreate() {
        // Must come before super.onCreate(), which reads the server address.
        ServerStandIn.start();
        super.onCreate();
    }
}
