/*
 * Records where an app sits on screen (page and slot) and where it sits in the backing data list
 * (listIndex).
 */
package com.fenviro.bearguard.child.app.bean;

public class AppPosition {
	
	public int page = -1;	//所在界面
	public int position = -1;	//在界面中的位置
	public int listIndex = -1;	//在数据列表中的位置
	
	public AppPosition(int page, int position, int listIndex) {
		super();
		this.page = page;
		this.position = position;
		this.listIndex = listIndex;
	}
	
}
