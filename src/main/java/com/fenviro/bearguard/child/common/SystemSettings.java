package com.fenviro.bearguard.child.common;

import com.fenviro.bearguard.child.storage.CommonStorage;

public class SystemSettings {

    /**
     * Stores the flag in CommonStorage (FLAG_PERMISSION_OK / hasPermission).
     */
    public static void setPermissionOk(boolean ok) {
        CommonStorage.hasPermission = ok;
        CommonStorage.put(CommonStorage.FLAG_PERMISSION_OK, ok);
    }
}
