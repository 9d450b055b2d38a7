/*
 * Numbers the three kinds of app change: install, remove and update.
 */
package com.fenviro.bearguard.child.app.constants;

public class AppUpdateType {
	
	/** 安裝应用 ：0 */
	public static final int TYPE_INSTALL = 0;
	
	/** 卸载应用 ：1 */
	public static final int TYPE_REMOVE = 1;

	/** 更新应用 ：2 */
	public static final int TYPE_UPDATE = 2;

}
