/*
 * Describes how one app is controlled: its state type, a lock flag, and a map of AppTime entries
 * keyed by an integer.
 */
package com.fenviro.bearguard.child.app.bean;

import com.fenviro.bearguard.child.app.constants.AppStateType;

import java.util.Map;

/**
 * APP管制策略
 */
public class AppPolicy {

	/** 是否锁定应用 */
	public boolean isLockApp;
	/** 屏蔽类型 */
	public int stateType = AppStateType.STATE_DISABLED;
	/** 可使用日期 */
	public Map<Integer, AppTime> usables;
	
	/**
	 * Keeps stateType at STATE_DISABLED and usables at null, so an app given this policy is
	 * blocked until a state is set.
	 */
	public AppPolicy() {
		super();
	}
	
	public AppPolicy(int stateType) {
		super();
		this.stateType = stateType;
	}
	
	public AppPolicy(int stateType, boolean isLockApp, Map<Integer, AppTime> usables) {
		super();
		this.stateType = stateType;
		this.isLockApp = isLockApp;
		this.usables = usables;
	}

}
