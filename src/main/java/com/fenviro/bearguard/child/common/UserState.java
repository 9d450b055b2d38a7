/*
 * Plain mutable holder: a state code that starts at 1 and a lock-screen flag that defaults to
 * false.
 */
package com.fenviro.bearguard.child.common;

/**
 * 专门用来判断用户使用手机的状态。
 */
public class UserState {

    public int curState = 1;

    public boolean isLockScreen = false;
}
