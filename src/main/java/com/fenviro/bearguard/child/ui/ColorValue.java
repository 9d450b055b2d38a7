/*
 * Shared colour constants as ARGB ints for code that sets colours directly; each has alpha 0xff,
 * so all are fully opaque, and BottomMenuDialog uses DIVIDER for its list lines.
 */
package com.fenviro.bearguard.child.ui;

public class ColorValue {
    public final static int GRAY = 0xff808080;
    public final static int MAIN = 0xffff696a;
    public final static int MAIN2 = 0xffffc600;
    public final static int NORMAL_TEXT = 0xff333333;
    public final static int SUB_TEXT = 0xff666666;
    public final static int NORMAL_NICK = 0xff333333;
    public final static int COMMENT_NICK = 0xff666666;
    public final static int VIP_NICK = 0xffe65e5e;
    public final static int DIVIDER = 0xffe0e0e0;
    public final static int LABEL = 0xff4c7bd1;
    public final static int GRAY_TEXT = 0xff888888;
}
