/*
 * Numbers the control states a policy can take (allowed, disabled, locked), and separately two
 * type codes for normal and lock apps.
 */
package com.fenviro.bearguard.child.app.constants;

/**
 * APP策略类型
 */
public class AppStateType {

	/** 允许使用 */
	public static final int STATE_NORMAL = 0;
	/** 禁用应用类别 */
	public static final int STATE_DISABLED = 1;
	/** 锁定应用类别 */
	public static final int STATE_LOCKED = 2;
	
	public static final int TYPE_NORMAL_APP = 0;
	public static final int TYPE_LOCK_APP = 1;

}
