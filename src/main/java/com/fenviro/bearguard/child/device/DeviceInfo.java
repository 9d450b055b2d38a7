/*
 * Holds one snapshot of device data as filled by DeviceUtils.getDeviceInfo; fields not gathered
 * keep null or zero.
 */
package com.fenviro.bearguard.child.device;

/**
 * 设备信息
 *
 */
public class DeviceInfo {
    public String brand;    // 品牌
    public String model;    // 型号
    public String serial;   // 设备号
    public String version; //  系统版本
    public int sdkVersion;  // Android API
    public String cpu;
    public int screenWidth;
    public int screenHeight;
    public SpaceInfo ram;
    public SpaceInfo storage;
}
