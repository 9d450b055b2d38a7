/*
 * Gathers the package names the code refers to: platform and vendor packages, plus the app's own
 * browser. It also holds package-style ids under com.fenviro.bearguard.id that tag built-in
 * command entries rather than installed apps. One shared SystemApp instance lives here too.
 */
package com.fenviro.bearguard.child.app.constants;

import com.fenviro.bearguard.child.app.SystemApp;

public class AppID {

	/** 系统设置 */
	public static final String ID_SETTINGS = "com.android.settings";
	/** 系统短信 */
	public static final String ID_MMS = "com.android.mms";
	/** 系统Launcher */
	public static final String ID_LAUNCHER = "com.android.launcher3";
	/** Huawei儿童模式 */
	public static final String ID_KIDSMODE = "com.huawei.kidsmode";
	/** 系统UI */
	public static final String ID_SYSTEM_UI = "com.android.systemui";
	/** 浏览器APP */
	public static final String ID_BROWSER = "com.android.browser";
	/** 自有浏览器APP */
	public static final String ID_YUN_BROWSER = "com.fenviro.bearguard.browser";
	/** 华为文件管理器*/
	public static final String ID_HUAWEI_FILEMANAGER = "com.huawei.hidisk";

	/**
	 * Created once when AppID is first loaded and shared through AppID.System. Inside this class
	 * the field obscures java.lang.System, so a bare System here resolves to this field.
	 */
	public static final SystemApp System = new SystemApp();

	// 命令应用信息包名
	/** 短信 */
	public static final String ID_COMMAND_MESSAGE = "com.fenviro.bearguard.id.message";
	/** 通知 */
	public static final String ID_COMMAND_INFORMATION = "com.fenviro.bearguard.id.mms";
	/** 商店 */
	public static final String ID_COMMAND_APPMARKET = "com.fenviro.bearguard.id.appmarket";
	/** 浏览器 */
	public static final String ID_COMMAND_BROWSER = "com.fenviro.bearguard.id.browser";
	/** 测试 */
	public static final String ID_COMMAND_TEST = "com.fenviro.bearguard.id.test";
	/** 电话 */
	public static final String ID_COMMAND_PHONE = "com.fenviro.bearguard.id.phone";
	/** 设置 */
	public static final String ID_COMMAND_SETTINGS = "com.fenviro.bearguard.id.settings";
	/** 我 */
	public static final String ID_COMMAND_ME = "com.fenviro.bearguard.id.me";

}
