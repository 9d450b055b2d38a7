/*
 * Device admin receiver that adds nothing to the DeviceAdminReceiver base behavior.
 */
package com.fenviro.bearguard.child.permissions;

import android.app.admin.DeviceAdminReceiver;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
