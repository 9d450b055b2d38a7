/*
 * Numbers the kinds of draggable entry: normal app, folder, system app and command entry.
 */
package com.fenviro.bearguard.child.app.constants;

public class AppDragType {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_DIRECTORY = 1;
	
	// 系统应用
	public static final int TYPE_SYSTEM = 2;
	// 命令应用
	public static final int TYPE_COMMAND = 3;
}
