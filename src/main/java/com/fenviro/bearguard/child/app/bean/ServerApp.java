/*
 * Carries an app record as the server describes it: id, package name, update time, policy and the
 * URL of its icon.
 */
package com.fenviro.bearguard.child.app.bean;

/**
 * APP信息
 */
public class ServerApp {

	public int id;
	public String packageName;
	public long updateTime;
	public AppPolicy policy;
	//用于下载应用图标
	public String iconUrl;

	public ServerApp() {

	}

	/**
	 * Leaves iconUrl null; unlike App, policy has no default here, so it may be null.
	 */
	public ServerApp(int id, String packageName, long updateTime, AppPolicy policy) {
		this.id = id;
		this.packageName = packageName;
		this.updateTime = updateTime;
		this.policy = policy;
	}

	public ServerApp(int id, String packageName, long updateTime, AppPolicy policy, String icon) {
		this.id = id;
		this.packageName = packageName;
		this.updateTime = updateTime;
		this.policy = policy;
		this.iconUrl = icon;
	}

}
