package com.fenviro.bearguard.child.google.zxing.utils;

import android.hardware.Camera;

public class CommonUtil {
    /**
     * 判断相机是否可用
     * @return
     */
    public static boolean isCameraCanUse() {
        // The camera is released right after opening, so this only checks that it can be opened at
        // this moment.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            // null when the device has no back-facing camera
            canUse = mCamera != null;
        }catch(Exception e){
            canUse = false;
        }

        if(canUse){
            if(mCamera != null){
                mCamera.release();
            }
        }
        return canUse;
    }
}
