/*
 * Holds global switches for features such as hooks, device admin, accessibility, the launcher,
 * usage stats, ADB and API calls. GuardApp.onCreate overwrites most of them at startup, so these
 * initial values hold only until then. LAN_MODE is a compile-time constant.
 */
package com.fenviro.bearguard.child.application;

public class DbgPrefs {

	/** 局域网模式标识 */
	public static final boolean LAN_MODE = false;

	/** 关闭Hook */
	public static boolean disabledHook = true;
	/** 设备管理器开关 */
	public static boolean deviceManager = true;
	/** 无障碍权限 */
	public static boolean accessibility = true;
	/** Launcher开关 */
	public static boolean enableLauncher = true;
	/** 使用情况访问权限 */
	public static boolean usageStats = true;
	/** 测试用户 */
	public static boolean testUser = false;
	/** 允许执行API调用 */
	public static boolean enableApi = true;
	
	/** 允许ADB调试 */
	public static boolean enableADB = false;

	/** 自我保护 */
	public static boolean protectSelf = true;
	/** 禁用安全设置 */
	public static boolean disableSafeSettings = true;
	/** 屏幕旋转 */
	public static boolean rotationScreen = false;
	/** 禁用自动更新 */
	public static boolean disableUpdate = false;

	/**
	 * Like disableUpdate, this switch is not reset in GuardApp.initDbgPreferences, so it starts
	 * false and keeps any value set at runtime.
	 */
	public static boolean usageStatsHook;

}
