/*
 * Pairs a share option's display name and icon value with the ShareTarget it sends to.
 */
package com.fenviro.bearguard.child.community.bean;

public class ShareType {
    public String name;
    public int icon;
    public ShareTarget target;

    public ShareType() {}

    public ShareType(String name, int icon, ShareTarget target) {
        this.name = name;
        this.icon = icon;
        this.target = target;
    }
}
