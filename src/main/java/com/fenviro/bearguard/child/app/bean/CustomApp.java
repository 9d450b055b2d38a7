/*
 * Pairs a display name with an int icon resource id for a locally defined entry.
 */
package com.fenviro.bearguard.child.app.bean;

/**
 * 自定义本地应用信息
 */
public class CustomApp {

	// 应用名称
	public String name;
	// 应用图标资源
	public int icon;

	public CustomApp(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

}
