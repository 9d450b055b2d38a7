/*
 * Collects the string names used for app fields, including id, name, package name, update time,
 * icon, state type, lock type and restricted times. It also holds the maximum number of apps a
 * folder may contain.
 */
package com.fenviro.bearguard.child.app.constants;

/**
 * APP定义
 */
public class AppConstants {

	/**
	 * These are plain strings, so any reader and writer of a field must use the same constant.
	 */
	public static final String APPLICATION_ID = "applicationId";
	public static final String APPLICATION_NAME = "applicationName";
	public static final String FILE = "file";
	/** 应用包名 */
	public static final String PACKAGE_NAME = "packageName";
	/** 应用更新时间标识 */
	public static final String UPDATE_TIME = "appUpdatetime";
	/** 应用图标标识 */
	public static final String ICON = "icon";
	/** 应用屏蔽策略标识 */
	public static final String STATE_TYPE = "applicationType";
	/** 锁定策略类型 */
	public static final String LOCK_APP = "lockType";
	/** 应用更新标识 */
	public static final String UPDATE = "update";
	/** 应用可用次数标识 */
	public static final String RESTRICT_TIMES = "times";
	
	// 文件夹最大包含APP数量
	public static final int DIR_MAX_FILE = 9;

}
