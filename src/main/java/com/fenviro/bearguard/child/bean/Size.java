package com.fenviro.bearguard.child.bean;

/**
 * Width and height in pixels, read as fields (android.util.Size has only getters).
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
