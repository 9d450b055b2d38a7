/*
 * Plain holder for the version record that the update check parses from the server response.
 */
package com.fenviro.bearguard.child.update;

public class AppVersion {
    public String info;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String url;
    public String md5;
}
