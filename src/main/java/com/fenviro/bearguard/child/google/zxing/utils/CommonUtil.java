/*
 * Tests camera availability by opening the default camera: an exception or a null result means
 * unusable, and an opened camera is released at once so it can be opened again.
 */
package com.fenviro.bearguard.child.google.zxing.utils;

import android.hardware.Camera;

public class CommonUtil {
    /**
     * 判断相机是否可用
     * @return
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            // null when the device has no back-facing camera
            canUse = camera != null;
        }catch(Exception e){
            canUse = false;
        }

        if(canUse){
            if(camera != null){
                camera.release();
            }
        }
        return canUse;
    }
}
