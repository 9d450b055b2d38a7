/*
 * Plain holder for an installed app's package, version, label and size.
 */
package com.fenviro.bearguard.child.appmarket;

public class LocalApp {
    public String packageName;
    public String versionName;
    public String labelName;
    public int versionCode;
    public long fileSize;
}
