/*
 * Shared text size constants in ascending order from 12 to 16; the unit is chosen by the code
 * applying them.
 */
package com.fenviro.bearguard.child.ui;

public class DimensionValue {

    public static final float SMALL_TEXT = 12.0f;//小字体
    public static final float NORMAL_SMALL_TEXT = 13.0f;
    public static final float NORMAL_TEXT = 14.0f;
    public static final float NORMAL_LARGE_TEXT = 15.0f;
    public static final float LARGE_TEXT = 16.0f;//大字体

}
