/*
 * String constants for device brand names; each keeps its own letter case, so comparing one with a
 * reported brand such as Build.BRAND must match that case or ignore it.
 */
package com.fenviro.bearguard.child.device;

public class DeviceBrand {
    // 华为
    public static final String HUAWEI = "HUAWEI";
    // 魅族
    public static final String MEIZU = "Meizu";
    // 小米
    public static final String XIAOMI = "Xiaomi";
    //荣耀
    public static final String HONOR = "Honor";
    // 平板
    public static final String TECLAST = "Teclast";
    // OPPO
    public static final String OPPO = "OPPO";
    // vivo
    public static final String VIVO = "vivo";
}
