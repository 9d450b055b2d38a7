/*
 * Holds the sizes for laying out app cells: cell width and height, padding, icon and text size,
 * and column count.
 */
package com.fenviro.bearguard.child.app.bean;

import java.io.Serializable;

public class AppLayoutParams implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int itemWidth;
	public int itemHeight;
	public int padding;
	public int iconSize;
	public int textSize;
	public int columns;

	public AppLayoutParams() {
		
	}
	
	/**
	 * Sets only height, text size and padding; itemWidth, iconSize and columns stay 0 until
	 * assigned.
	 */
	public AppLayoutParams(int itemHeight, int textSize, int padding) {
		this.itemHeight = itemHeight;
		this.textSize = textSize;
		this.padding = padding;
	}

}
