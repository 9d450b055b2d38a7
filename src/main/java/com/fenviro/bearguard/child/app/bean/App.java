/*
 * Holds one entry of the launcher grid, either an installed app or a folder (isDir). It records
 * the entry's page and slot, whether the slot is only a blank placeholder, and the AppPolicy that
 * controls it.
 */
package com.fenviro.bearguard.child.app.bean;

/**
 * APP信息
 */
public class App {

	public static final int INVALID_VERSION_CODE = -1;
	public static final int STATE_NORMAL = 0;
	public static final int STATE_DISABLED = 1;

	/** 数据库中应用信息ID */
	public int id;
	/** 是否文件夹 */
	public boolean isDir;
	/** 应用名称 */
	public String name;
	/** 包名 */
	public String packageName;
	/** 是否系统类型应用 */
	public boolean isSystemApp;
	/** 管制策略 */
	public AppPolicy policy = new AppPolicy();

	/** 界面所在分页 */
	public int page = -1;
	/** 在分页中的位置 */
	public int position = -1;
	/** 是否为空的空白位置 */
	public boolean isBlank;
	/** 是否主页 */
	public boolean isMain;
	/** 是否已更新 */
	public boolean isUpdated;

	public int msgCount;

	public long updateTime;

	public boolean isHidden;

	// 所在文件夹ID
	public String parent;

	/**
	 * Leaves page and position at -1. The policy is a new AppPolicy whose stateType starts at
	 * AppStateType.STATE_DISABLED, so a fresh App reports disabled until a policy says otherwise.
	 */
	public App() {

	}

	public App(int id, boolean isDir, String name, String packageName,
			boolean isMain, int page, int position, String parent) {
		this.id = id;
		this.isDir = isDir;
		this.name = name;
		this.packageName = packageName;
		this.isMain = isMain;
		this.page = page;
		this.position = position;
		this.parent = parent;
	}

	public App(boolean isDir, String name, String packageName) {
		this.isDir = isDir;
		this.name = name;
		this.packageName = packageName;
	}

	public App(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	public App(String name, String packageName, AppPolicy policy) {
		this.name = name;
		this.packageName = packageName;
		this.policy = policy;
	}

	/**
	 * Makes a placeholder for an empty grid cell; every other field keeps its default.
	 */
	public App(boolean isEmpty) {
		this.isBlank = isEmpty;
	}

	/**
	 * A null policy counts as disabled, and so does any stateType other than 0; for example, 2
	 * (locked) also returns true.
	 */
	public boolean isDisabled() {
		return policy == null ? true : policy.stateType != STATE_NORMAL;
	}

}
