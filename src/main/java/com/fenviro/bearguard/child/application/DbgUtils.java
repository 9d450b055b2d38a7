package com.fenviro.bearguard.child.application;

import android.content.Context;

import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.util.Calendar;

public class DbgUtils {

	// 调试设备机器码
	public static final String DEBUG_ANDROID_ID = "24bf3890e87ad233";
	
	/**
	 * Only in a debuggable build: matches the device id exactly against DEBUG_ANDROID_ID.
	 */
	public static boolean isDebugDevice(Context context) {
	    return GuardApp.isDebug() && DeviceUtils.getDeviceId(context).equals(DEBUG_ANDROID_ID);
	}
	
	/**
	 * 检查是否为开发调试设备
	 */
	public static boolean checkDebug(Context context) {
		// Takes effect only in a debuggable build on that device and only while the hour is 0,
		// meaning 00:00 to 00:59 local time.
		if(isDebugDevice(context)) {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if(hour == 0) {
				// Turns off hooks and the launcher, then stops the accessibility service and
				// device manager.
				DbgPrefs.disabledHook = true;
				DbgPrefs.enableLauncher = false;
				PermissionUtils.stopAccessibilityService(context);
				PermissionUtils.cancelDeviceManager(context);
				ToastUtils.show(context, "God mode is open！");
				return true;
			}
		}
		return false;
	}
	
	
}
