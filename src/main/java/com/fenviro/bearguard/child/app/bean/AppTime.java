/*
 * Describes one entry of AppPolicy.usables: an integer usableTime and the list of TimeSection
 * ranges it applies to. It is Serializable with a fixed serialVersionUID of 1.
 */
package com.fenviro.bearguard.child.app.bean;

import com.fenviro.bearguard.child.bean.TimeSection;

import java.io.Serializable;
import java.util.List;

/**
 * APP可使用时间
 */
public class AppTime implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/** 可用次数 */
	public int usableTime;
	/** 可用次数时间区间 */
	public List<TimeSection> timeSections;
	
	public AppTime() {
		super();
	}

	/**
	 * Leaves timeSections null.
	 */
	public AppTime(int usableTime) {
		super();
		this.usableTime = usableTime;
	}

	public AppTime(int usableTime, List<TimeSection> timeSections) {
		super();
		this.usableTime = usableTime;
		this.timeSections = timeSections;
	}
	
}
