package com.fenviro.bearguard.child.app;

/**
 * Holds package-name strings for system roles such as launcher, camera and clock, plus an array
 * for more than one launcher, all starting null.
 */
public class SystemApp {
    public String launcher;
    public String recents;
    public String camera;
    public String clock;
    public String photos;
    public String calculator;
    public String soundRecorder;
    public String calendar;
    public String fileManager;

    public String[] launchers;

    public SystemApp() {
    }
}
