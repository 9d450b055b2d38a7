/*
 * Ties an App to the View that shows it and the GridView that holds it; neither constructor sets
 * position.
 */
package com.fenviro.bearguard.child.app.bean;

import android.view.View;
import android.widget.GridView;

/**
 * APP条目
 */
public class AppItem {

	public App app;
	public View itemView;
	public GridView gridView;
	public int position;

	public AppItem() {

	}

	public AppItem(App app, View itemView, GridView gridView) {
		this.app = app;
		this.itemView = itemView;
		this.gridView = gridView;
	}
	
}
