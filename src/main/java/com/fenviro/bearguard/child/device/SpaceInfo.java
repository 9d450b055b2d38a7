package com.fenviro.bearguard.child.device;

/**
 * Sizes in bytes.
 */
public class SpaceInfo {
    /**
     * Both fields are 0 until set, and login sends them unchanged.
     */
    public long totalSize;
    public long availSize;
}
