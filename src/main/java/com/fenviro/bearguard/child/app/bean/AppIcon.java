/*
 * Pairs an App with the Drawable to draw for it.
 */
package com.fenviro.bearguard.child.app.bean;

import android.graphics.drawable.Drawable;

public class AppIcon {
	
	public Drawable icon;
	
	public App app;

	public AppIcon(App app, Drawable icon) {
		this.app = app;
		this.icon = icon;
	}
	
}
