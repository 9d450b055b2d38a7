package com.fenviro.bearguard.child.user;

import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.util.DateTimeUtils;

import java.io.File;

public class UserData {

    /**
     * A new jpg file in the pictures folder, or null when that folder is unavailable.
     */
    public static File makeSaveImageFileName() {
        File dir = StorageUtils.getPicturesDir();
        // The millisecond part of the name keeps two saves made in the same second apart.
        return dir != null ? new File(dir, "IMG_" + DateTimeUtils.makeFullDataTime() + ".jpg") : null;
    }
}
