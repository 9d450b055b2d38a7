/*
 * Starts an activity by class, with helpers for a plain start, a start with an optional result
 * request, and a start in a new task.
 */
package com.fenviro.bearguard.child.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ApplicationUtils {

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
	}
	
	/**
	 * A null requestCode falls back to a plain start, so no result is delivered to
	 * onActivityResult.
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, Integer requestCode) {
		Intent intent = new Intent(activity, cls);
		if(requestCode != null) {
			activity.startActivityForResult(intent, requestCode);
		}else {
			activity.startActivity(intent);
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context, such as the Application
	 * or a service.
	 */
	public static void startActivityNewTask(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
}
