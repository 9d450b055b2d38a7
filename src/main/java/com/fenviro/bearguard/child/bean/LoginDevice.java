/*
 * Public fields describing one device: id, name, version, MAC, battery and storage info.
 */
package com.fenviro.bearguard.child.bean;

import com.fenviro.bearguard.child.device.SpaceInfo;

public class LoginDevice {
    public String id;
    public String name;
    public String version;

    public String mac;
    public int battery;
    public SpaceInfo storage;
}
