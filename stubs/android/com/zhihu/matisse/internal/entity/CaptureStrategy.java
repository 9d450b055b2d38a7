package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse image picker library (not served by any registry): where a camera
 * capture would be stored (FileProvider authority and folder). The system picker used by the
 * stand-in has no camera entry, so nothing is kept.
 */
public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
