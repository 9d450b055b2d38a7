package com.fenviro.bearguard.child.constant;

/**
 * Grid display modes, stored as plain ints.
 */
public class GridViewType {
    /** 普通模式 */
    public static final int NORMAL = 0;
    /** 首页模式 */
    public static final int MAIN = 1;
    /** 目录模式 */
    public static final int DIRECTORY = 2;
}
