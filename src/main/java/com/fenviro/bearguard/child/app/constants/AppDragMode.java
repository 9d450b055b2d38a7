/*
 * Numbers the drop actions for a dragged app icon: none, show information, uninstall, or make a
 * folder.
 */
package com.fenviro.bearguard.child.app.constants;

public class AppDragMode {

	// 拖拽无效命令
	public static final int NORMAL = 0;
	// 拖拽信息命令
	public static final int INFORMATION = 1;
	// 拖拽卸载命令
	public static final int UNINSTALL = 2;
	// 拖拽文件夹命令
	public static final int DIRECTORY = 3;

}
