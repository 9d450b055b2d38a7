/*
 * Holds one restricted-time rule: its id, the package it applies to, and its restriction string,
 * all as public mutable fields.
 */
package com.fenviro.bearguard.child.app;

/**
 * App 时间策略DTO
 */
public class AppTimePolicy {
    // 受限时间Id
    public int id;
    // 包名
    public String packageName;
    // 受限时间策略字符串
    public String restrictTimes;

    public AppTimePolicy(int id, String packageName, String restrictTimes) {
        this.id = id;
        this.packageName = packageName;
        this.restrictTimes = restrictTimes;
    }
}
