package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): where a camera
 * capture would be stored (FileProvider authority and folder). The system picker used by the
 * stand-in has no camera entry, so this is only carried along.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
