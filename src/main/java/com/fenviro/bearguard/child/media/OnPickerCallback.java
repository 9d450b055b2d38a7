package com.fenviro.bearguard.child.media;

import java.io.File;

public interface OnPickerCallback {
    /**
     * resultFile is the written photo. requestCode tells the caller which picker produced it.
     */
    void onPicker(int requestCode, File resultFile);
}
