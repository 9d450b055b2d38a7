/*
 * Carries an app's name, package name and update time, without any policy.
 */
package com.fenviro.bearguard.child.app.bean;

/**
 * APP信息
 */
public class AppInfo {

	public String name;
	
	public String packageName;

	public long updateTime;

}
