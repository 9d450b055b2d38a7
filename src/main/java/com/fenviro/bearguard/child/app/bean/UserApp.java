package com.fenviro.bearguard.child.app.bean;

/**
 * 用户安装的应用; the same fields as AppInfo (name, packageName, updateTime).
 */
public class UserApp extends AppInfo {

}
