/*
 * Stores a child device's app list, per-app usage limits, weekly open time windows and parent
 * phone contacts in a SQLite file. It maps rows to and from App, AppPolicy, AppTime, TimeSection,
 * TimePolicy and FamilyPhone objects. Most methods open their own connection through openDatabase,
 * which also issues the create calls for all five tables; they do their work and then close that
 * connection before returning. Most methods also lock GuardDB.class, either in a synchronized
 * block or as synchronized static methods, which share that monitor. The nested lookups made from
 * inside a locked method therefore re-enter the lock instead of blocking. An app's policy is split
 * across three tables: state and lock in tb_app, per-week-key usable time in tb_app_usable_time,
 * and time sections in tb_app_time_section, all linked by the app id.
 */
package com.fenviro.bearguard.child.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.AppTime;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.TimePolicy;
import com.fenviro.bearguard.child.common.phone.FamilyPhone;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GuardDB {
	// Table name
    private static final String TABLE_APP = "tb_app";
    private static final String TABLE_APP_USABLE_TIME = "tb_app_usable_time";
    private static final String TABLE_APP_TIME_SECTION = "tb_app_time_section";
    private static final String TABLE_TIME_POLICY = "tb_time_policy";
    /**
     * Parent contact rows, replaced as a whole by updateFamilyPhone and read back by
     * queryFamilyPhone.
     */
    private static final String TABLE_PHONE = "tb_family_phone";

    /**
     * Column names used by all five tables. ID, NAME, WEEK, BEGIN_TIME and END_TIME each appear in
     * more than one table, so renaming one changes every table and every cursor lookup that uses
     * it.
     */
    public static class Field {
        public final static String ID = "id";

        /**
         * 是目录
         */
        public final static String IS_DIR = "is_dir";

        /**
         * 名称
         */
        public final static String NAME = "name";

        /**
         * 包名
         */
        public final static String PACKAGE_NAME = "package_name";

        /**
         * 是主窗体
         */
        public final static String IS_MAIN = "is_main";

        /**
         * 页码
         */
        public final static String PAGE = "page";

        /**
         * 位置
         */
        public final static String POSITION = "position";

        /**
         * 父文件
         */
        public final static String PARENT = "parent";

        /**
         * 应用状态
         */
        public final static String STATE = "state";

        /**
         * 是否锁定应用
         */
        public final static String LOCK = "lock";

        /**
         * Links a usable-time or time-section row back to the id column of tb_app.
         */
        public final static String APP_ID = "app_id";
        public final static String WEEK = "week";
        public final static String USABLE_TIME = "usable_time";

        /**
         * 时间段字段
         */
        public final static String BEGIN_TIME = "begin_time";
        public final static String END_TIME = "end_time";

        // 主机字段
        public final static String HOST = "host";
        public final static String PHONE_NUMBER = "phone_number";
    }

    /**
     * Database file name, resolved under StorageUtils.mInternalUserDir by both openDatabase and
     * clear.
     */
    private static final String FILE_DB = "guard.db";


	/**
	 * Opens guard.db and then calls DBFactory.createTable for every table, so the schema calls run
	 * on every open, not only on first creation. Any exception is printed and logged and yields
	 * null; a caller that then uses the handle fails inside its own try block.
	 */
	private static SQLiteDatabase openDatabase(int flags) {
		SQLiteDatabase db = null;
		try {
			File dbFile = new File(StorageUtils.mInternalUserDir, FILE_DB);
			if (!dbFile.exists()) {
				// A new file gets version 1 and the flags argument is not used; an existing file
				// keeps its version and is opened with the caller's flags.
				db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				db.setVersion(1);
			} else {
				db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
						null, flags);
			}
			/**
			 * 创建tb_app
			 */
			DBField fieldId = new DBField(Field.ID, 0);
			DBField fieldIsDir = new DBField(Field.IS_DIR, 0);
			DBField fieldName = new DBField(Field.NAME, 1);
			DBField fieldPkgName = new DBField(Field.PACKAGE_NAME, 1);
			DBField fieldIsMain = new DBField(Field.IS_MAIN, 0);
			DBField fieldPage = new DBField(Field.PAGE, 0);
			DBField fieldPosition = new DBField(Field.POSITION, 0);
			DBField fieldParent = new DBField(Field.PARENT, 1);
			DBField fieldState = new DBField(Field.STATE, 0);
			DBField fieldLock = new DBField(Field.LOCK, 0);
			// tb_app's id column gets no PRIMARY KEY flag, unlike the other four tables. Its value
			// is later rewritten from server ids by updateLocalApp and updateAppIdByPkgName.
			DBFactory.createTable(db, TABLE_APP, fieldId, fieldIsDir, fieldName,
					fieldPkgName, fieldIsMain, fieldPage, fieldPosition,
					fieldParent, fieldState, fieldLock);

			/**
			 * 创建tb_app_usable_time
			 */
			DBField fieldId_2 = new DBField(Field.ID, 0).flags("PRIMARY KEY");
			DBField fieldAppId_2 = new DBField(Field.APP_ID, 0);
			DBField fieldWeek_2 = new DBField(Field.WEEK, 0);
			DBField fieldUsableTime_2 = new DBField(Field.USABLE_TIME, 0);
			DBFactory.createTable(db, TABLE_APP_USABLE_TIME, fieldId_2,
					fieldAppId_2, fieldWeek_2, fieldUsableTime_2);

			/**
			 * 创建tb_app_time_section
			 */
			DBField fieldId_3 = new DBField(Field.ID, 0).flags("PRIMARY KEY");
			DBField fieldAppId_3 = new DBField(Field.APP_ID, 0);
			DBField fieldWeek_3 = new DBField(Field.WEEK, 0);
			DBField fieldBeginTime_3 = new DBField(Field.BEGIN_TIME, 1);
			DBField fieldEndTime_3 = new DBField(Field.END_TIME, 1);
			DBFactory.createTable(db, TABLE_APP_TIME_SECTION, fieldId_3,
					fieldAppId_3, fieldWeek_3, fieldBeginTime_3, fieldEndTime_3);
			
			/**
			 * 已经开放使用时间的时间段
			 */
			DBField fieldId_4 = new DBField(Field.ID, 0).flags("PRIMARY KEY");   
			DBField fieldWeek_4 = new DBField(Field.WEEK, 0);
			DBField fieldBeginTime_4 = new DBField(Field.BEGIN_TIME, 1); 
			DBField fieldEndTime_4 = new DBField(Field.END_TIME, 1);
			DBFactory.createTable(db, TABLE_TIME_POLICY, fieldId_4, fieldWeek_4, 
					fieldBeginTime_4, fieldEndTime_4);
			
			/**
			 * 家长联系方式
			 */
			DBField fieldId_5 = new DBField(Field.ID, 0).flags("PRIMARY KEY");   
			DBField fieldName_5 = new DBField(Field.NAME, 1);
			DBField fieldPhoneNumber_5 = new DBField(Field.PHONE_NUMBER, 1);
			DBFactory.createTable(db, TABLE_PHONE, fieldId_5, fieldName_5, 
					fieldPhoneNumber_5);
			
		} catch (Exception e) {
			e.printStackTrace();
			Dbg.print("openDatabase", e.toString());
			return null;
		}
		return db;
	}
	
	// 查找所有应用
	public static List<App> queryApps() {
		// Reads every tb_app row into an App whose AppPolicy holds state and lock only; usables is
		// passed as null. Weekly limits come from findAppPolicyByPkg or findAppPolicyByAppId
		// instead. If a read fails partway, the apps read so far are returned.
		synchronized (GuardDB.class) {
			List<App> apps = new LinkedList<App>();
			SQLiteDatabase db = openReadableDB();
			String sql = "select * from " + TABLE_APP;
			try {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndex(Field.ID));
						// Flags are stored as integers and any nonzero value reads as true, so a
						// stored 2 also means true.
						boolean isDir = cursor.getInt(cursor
								.getColumnIndex(Field.IS_DIR)) == 0 ? false : true;
						String name = cursor.getString(cursor
								.getColumnIndex(Field.NAME));
						String packageName = cursor.getString(cursor
								.getColumnIndex(Field.PACKAGE_NAME));
						boolean isMain = cursor.getInt(cursor
								.getColumnIndex(Field.IS_MAIN)) == 0 ? false : true;
						int page = cursor.getInt(cursor
								.getColumnIndex(Field.PAGE));
						int position = cursor.getInt(cursor
								.getColumnIndex(Field.POSITION));
						String parent = cursor.getString(cursor
								.getColumnIndex(Field.PARENT));
						int state = cursor.getInt(cursor
								.getColumnIndex(Field.STATE));
						boolean lock = cursor.getInt(cursor
								.getColumnIndex(Field.LOCK)) == 0 ? false
								: true;
						App app = new App(id, isDir, name, packageName, isMain,
								page, position, parent);
						AppPolicy policy = new AppPolicy(state, lock,
								null);
						app.policy = policy;
						apps.add(app);
					}
					// The cursor is closed here, after the loop has finished.
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
			return apps;
		}
	}

	/**
	 * 添加新应用
	 * 
	 * @param app
	 */
	public static boolean addApp(App app) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = openWritableDB();
			// The result is true only if the tb_app insert and every per-week block below ran
			// without throwing.
			boolean success = true;
			try {
				ContentValues values = new ContentValues();
				values.put(Field.ID, app.id);
				values.put(Field.IS_DIR, app.isDir ? 1 : 0);
				values.put(Field.NAME, app.name);
				values.put(Field.PACKAGE_NAME, app.packageName);
				values.put(Field.IS_MAIN, app.isMain ? 1 : 0);
				values.put(Field.PAGE, app.page);
				values.put(Field.POSITION, app.position);
				values.put(Field.PARENT, app.parent);
				// app.policy must be non-null here. A null policy throws at this line, is caught
				// below, and no row is inserted.
				values.put(Field.STATE, app.policy.stateType);
				values.put(Field.LOCK, app.policy.isLockApp == true ? 1 : 0);
				// insertOrThrow raises on a rejected row, so success turns false and the child
				// inserts after this are skipped.
				long number = db.insertOrThrow(TABLE_APP, null, values);
				Dbg.print("number="+number);
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				Dbg.print("GuardDB addApp error", e.toString());
			}

			// Each usables entry, keyed by week, becomes one tb_app_usable_time row plus one
			// tb_app_time_section row per complete section. A null AppTime value writes nothing
			// for that week.
			if (success && app.policy != null && app.policy.usables != null) {
				Set<Entry<Integer, AppTime>> entSet = app.policy.usables.entrySet();
				for (Map.Entry<Integer,AppTime> ent : entSet) {
					
					// 添加周/星期几 –> AppTime
					try {
						AppTime tm = ent.getValue();
						if (tm != null) {
							ContentValues values = new ContentValues();
							values.put(Field.APP_ID, app.id);
							values.put(Field.WEEK, ent.getKey());
							values.put(Field.USABLE_TIME, tm.usableTime);
							// SQLiteDatabase.insert reports failure as -1 instead of throwing, so
							// a rejected row here leaves success unchanged.
							db.insert(TABLE_APP_USABLE_TIME, null, values);
							// 添加时间段表
							if (TXUtils.has(tm.timeSections)) {
								for (int i = 0; i < tm.timeSections.size(); i++) {
									TimeSection section = tm.timeSections.get(i);
									// Sections missing either a begin or an end time are skipped.
									// For example, three sections where the second lacks endTime
									// store two rows.
									if (section.beginTime == null)
										continue;
									if (section.endTime == null)
										continue;
									values = new ContentValues();
									// The section's own id becomes the row id, which
									// updateLocalApp later matches through hasAppTimeSection.
									values.put(Field.ID, section.id);
									values.put(Field.APP_ID, app.id);
									values.put(Field.WEEK, ent.getKey());
									values.put(Field.BEGIN_TIME, section.beginTime);
									values.put(Field.END_TIME, section.endTime);
									db.insert(TABLE_APP_TIME_SECTION, null, values);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception in one week's inserts marks the whole add as failed, but
						// the loop carries on with the remaining weeks.
						success = false;
						Dbg.print("GuardDB addApp error", e.toString());
					}
				}
			}
			DBUtils.close(db);
			return success;
		}
	}

	/**
	 * 获取应用的配置信息
	 * 
	 * @param pkgName
	 *            应用包名
	 */
	public static AppPolicy findAppPolicyByPkg(String pkgName) {
		// Returns null when no tb_app row has this package or when the read fails. Otherwise state
		// and lock come from tb_app, and usables stays null unless the app has usable-time or
		// section rows.
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			AppPolicy policy = null;
			try {
				db = openReadableDB();
				// select * from tb_app where package_name=?
				cursor = db.query(TABLE_APP, null, Field.PACKAGE_NAME + "=?",
						new String[] { pkgName }, null, null, null);
				// Only the first matching row is used if several rows share a package name.
				if (cursor != null && cursor.moveToFirst()) {
					policy = new AppPolicy();
					int appId = cursor.getInt(cursor.getColumnIndex(Field.ID));
					policy.stateType = cursor.getInt(cursor
							.getColumnIndex(Field.STATE));
					policy.isLockApp = cursor.getInt(cursor
							.getColumnIndex(Field.LOCK)) != 0;
					// Both helpers open their own connections while this one is still open. Their
					// synchronized blocks re-enter the GuardDB.class lock already held by this
					// thread.
					Map<Integer, Integer> appUsableTimeMap = findAppUsableTimeByAppId(appId);
					Map<Integer, List<TimeSection>> appTimeSectionMap = findAppTimeSectionByAppId(appId);

					if (TXUtils.has(appUsableTimeMap)
							|| TXUtils.has(appTimeSectionMap)) {
						// Merges both maps by week key. For example, usable {1:60, 2:30} and
						// sections {2:[a], 3:[b]} give {1: AppTime(60), 2: AppTime(30) with [a],
						// 3: AppTime() with [b]}.
						Map<Integer, AppTime> appTimeMap = new HashMap<Integer, AppTime>();
						policy.usables = appTimeMap;
						if (appUsableTimeMap != null) {
							for (Map.Entry<Integer, Integer> usableTimeEntry : appUsableTimeMap
									.entrySet()) {
								appTimeMap.put(usableTimeEntry.getKey(),
										new AppTime(usableTimeEntry.getValue()));
							}
						}
						if (appTimeSectionMap != null) {
							for (Map.Entry<Integer, List<TimeSection>> timeSectionEntry : appTimeSectionMap
									.entrySet()) {
								AppTime appTime = appTimeMap
										.get(timeSectionEntry.getKey());
								if (appTime == null) {
									appTime = new AppTime();
									appTimeMap.put(timeSectionEntry.getKey(),
											appTime);
								}
								// The section list replaces whatever timeSections the AppTime
								// held. Running the usable-time pass first is what lets one
								// AppTime carry both values for a shared week.
								appTime.timeSections = timeSectionEntry
										.getValue();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Dbg.print("findAppPolicyByPkg", e.toString());
			}
			DBUtils.close(cursor);
			DBUtils.close(db);
			return policy;
		}
	}

	/**
	 * 获取应用的配置信息
	 * 
	 * @param appId
	 *            应用编号
	 */
	public static AppPolicy findAppPolicyByAppId(int appId) {
		// Follows the same null rules and week merge as findAppPolicyByPkg, but matches the tb_app
		// row by id instead of package name.
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			AppPolicy policy = null;
			try {
				db = openReadableDB();
				// select * from tb_app where id=?
				cursor = db.query(TABLE_APP, null, Field.ID + "=?",
						new String[] { String.valueOf(appId) }, null, null,
						null);
				if (cursor != null && cursor.moveToFirst()) {
					policy = new AppPolicy();
					policy.stateType = cursor.getInt(cursor
							.getColumnIndex(Field.STATE));
					
					policy.isLockApp = cursor.getInt(cursor
							.getColumnIndex(Field.LOCK)) != 0;
					Map<Integer, Integer> appUsableTimeMap = findAppUsableTimeByAppId(appId);
					Map<Integer, List<TimeSection>> appTimeSectionMap = findAppTimeSectionByAppId(appId);
					if (TXUtils.has(appUsableTimeMap)
							|| TXUtils.has(appTimeSectionMap)) {
						Map<Integer, AppTime> appTimeMap = new HashMap<Integer, AppTime>();
						policy.usables = appTimeMap;
						if (appUsableTimeMap != null) {
							for (Map.Entry<Integer, Integer> usableTimeEntry : appUsableTimeMap
									.entrySet()) {
								appTimeMap.put(usableTimeEntry.getKey(),
										new AppTime(usableTimeEntry.getValue()));
							}
						}
						if (appTimeSectionMap != null) {
							for (Map.Entry<Integer, List<TimeSection>> timeSectionEntry : appTimeSectionMap
									.entrySet()) {
								AppTime appTime = appTimeMap
										.get(timeSectionEntry.getKey());
								if (appTime == null) {
									appTime = new AppTime();
									appTimeMap.put(timeSectionEntry.getKey(),
											appTime);
								}
								appTime.timeSections = timeSectionEntry
										.getValue();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Dbg.print("findAppPolicyByPkg", e.toString());
			}
			DBUtils.close(cursor);
			DBUtils.close(db);
			return policy;
		}
	}

	/**
	 * 根据应用ID获取一周每一天的使用时间
	 * 
	 * @param appId
	 */
	private static Map<Integer, Integer> findAppUsableTimeByAppId(int appId) {
		// Returns week mapped to usable time for the app, or null when there are no rows or the
		// query fails. If two rows share a week, the later row read overwrites the earlier one.
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Map<Integer, Integer> appUsableTimes = null;
			try {
				db = openReadableDB();
				cursor = db.query(TABLE_APP_USABLE_TIME, null, Field.APP_ID
						+ "=?", new String[] { String.valueOf(appId) }, null,
						null, null);
				// getCount is checked first so that no rows yields null rather than an empty map;
				// callers test for both.
				if (cursor != null && cursor.getCount() > 0) {
					appUsableTimes = new HashMap<Integer, Integer>();
					while (cursor.moveToNext()) {
						int week = cursor.getInt(cursor
								.getColumnIndex(Field.WEEK));
						int usableTime = cursor.getInt(cursor
								.getColumnIndex(Field.USABLE_TIME));
						appUsableTimes.put(week, usableTime);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Dbg.print("findAppUsableTimeByAppId", e.toString());
			}
			DBUtils.close(cursor);
			DBUtils.close(db);
			return appUsableTimes;
		}
	}

	private static Map<Integer, List<TimeSection>> findAppTimeSectionByAppId(
			int appId) {
		// Groups the app's section rows by week in cursor order. For example, rows (week 1, s1),
		// (week 1, s2), (week 3, s3) give {1: [s1, s2], 3: [s3]}. Returns null when there are no
		// rows or the query fails.
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Map<Integer, List<TimeSection>> appTimeSection = null;
			try {
				db = openReadableDB();
				cursor = db.query(TABLE_APP_TIME_SECTION, null, Field.APP_ID
						+ "=?", new String[] { String.valueOf(appId) }, null,
						null, null);
				if (cursor != null && cursor.getCount() > 0) {
					appTimeSection = new HashMap<Integer, List<TimeSection>>();
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(Field.ID));
						int week = cursor.getInt(cursor
								.getColumnIndex(Field.WEEK));
						String beginTime = cursor.getString(cursor
								.getColumnIndex(Field.BEGIN_TIME));
						String endTime = cursor.getString(cursor
								.getColumnIndex(Field.END_TIME));
						List<TimeSection> list = appTimeSection.get(week);
						if (list == null) {
							list = new ArrayList<TimeSection>();
							appTimeSection.put(week, list);
						}
						TimeSection timeSection = new TimeSection(id,
								beginTime, endTime);
						list.add(timeSection);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Dbg.print("findAppTimeSectionByAppId", e.toString());
			}
			DBUtils.close(cursor);
			DBUtils.close(db);
			return appTimeSection;
		}
	}

	/**
	 * 根据应用包名，更新与服务器端对应的应用
	 * 
	 * @param appId
	 *            服务器应用编号
	 * @param pkgName
	 *            应用包名
	 * @param policy
	 *            配置信息
	 */
	public static void updateLocalApp(int appId, String pkgName,
			AppPolicy policy) {
		// Matches the tb_app row by package name and writes appId into its id column, plus state
		// and lock when a policy is given. Usable-time and section rows are then read and written
		// under that appId.
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				ContentValues values = new ContentValues();
				values.put(Field.ID, appId);
				if (policy != null) {
					values.put(Field.STATE, policy.stateType);
					values.put(Field.LOCK, policy.isLockApp == true ? 1 : 0);
				}
				db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
						new String[] { pkgName });
				// 新策略中没有的每天时间和时间段不再保留
				db.delete(TABLE_APP_USABLE_TIME, Field.APP_ID + "=?",
						new String[] { String.valueOf(appId) });
				// Both deletes run before the policy null check. A null policy, or one with null
				// usables, therefore leaves the app with no usable-time or section rows.
				db.delete(TABLE_APP_TIME_SECTION, Field.APP_ID + "=?",
						new String[] { String.valueOf(appId) });
				if (policy != null && policy.usables != null) {
					Set<Entry<Integer, AppTime>> entryset = policy.usables
							.entrySet();
					for (Map.Entry<Integer, AppTime> ent : entryset) {
						// Each week has its own try, so one failing entry loses only that week's
						// rows.
						try {
							AppTime tm = ent.getValue();
							if (tm != null) {
								ContentValues values2 = new ContentValues();
								// The app's rows were dropped above, so this inserts; the update
								// branch is kept from the upsert it was written as.
								if (hasAppUsableTime(appId, ent.getKey())) { // 更新
									values2.put(Field.USABLE_TIME,
											tm.usableTime);
									db.update(
											TABLE_APP_USABLE_TIME,
											values2,
											Field.APP_ID + "=? and "
													+ Field.WEEK + "=?",
											new String[] {
													String.valueOf(appId),
													String.valueOf(ent.getKey()) });
								} else {
									values2.put(Field.APP_ID, appId);
									values2.put(Field.WEEK, ent.getKey());
									values2.put(Field.USABLE_TIME,
											tm.usableTime);
									db.insert(TABLE_APP_USABLE_TIME, null,
											values2);
								}
								// 更新时间段表
								if (TXUtils.has(tm.timeSections)) {
									for (int i = 0; i < tm.timeSections.size(); i++) {
										TimeSection section = tm.timeSections
												.get(i);
										if (section.beginTime == null)
											continue;
										if (section.endTime == null)
											continue;
										values2 = new ContentValues();
										// A section whose id already has a row is updated in
										// place, keeping that row's app_id. Otherwise it is
										// inserted with its section id as the row id.
										if (hasAppTimeSection(section.id)) { // 更新
											values2.put(Field.WEEK, ent.getKey());
											values2.put(Field.BEGIN_TIME, section.beginTime);
											values2.put(Field.END_TIME,section.endTime);
											db.update(TABLE_APP_TIME_SECTION, values2,
													Field.ID + "=?",
													new String[] { String.valueOf(section.id) });
										} else { // 添加
											values2.put(Field.ID, section.id);
											values2.put(Field.APP_ID, appId);
											values2.put(Field.WEEK, ent.getKey());
											values2.put(Field.BEGIN_TIME,section.beginTime);
											values2.put(Field.END_TIME,section.endTime);
											db.insert(TABLE_APP_TIME_SECTION,null, values2);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Dbg.print("更新本地应用失败：", appId, pkgName, e.toString());
			}
			DBUtils.close(db);
		}
	}

	/**
	 * Rewrites the name and layout columns of the row with this package name. Id, state and lock
	 * are untouched, and nothing is added when the package is absent.
	 */
	public static void updateApp(App app) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				ContentValues values = new ContentValues();
				values.put(Field.NAME, app.name);
				values.put(Field.IS_MAIN, app.isMain ? 1 : 0);
				values.put(Field.IS_DIR, app.isDir ? 1 : 0);
				values.put(Field.PAGE, app.page);
				values.put(Field.POSITION, app.position);
				values.put(Field.PARENT, app.parent);
				db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
						new String[] { app.packageName });
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	/**
	 * True when at least one row exists for this app and week; a failed query reads as false. As a
	 * synchronized static method it takes the same GuardDB.class lock that updateLocalApp already
	 * holds when calling it.
	 */
	private synchronized static boolean hasAppUsableTime(int appId, int week) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = openReadableDB();
			cursor = db
					.rawQuery(
							"select count(*) from tb_app_usable_time where app_id=? and week=?",
							new String[] { String.valueOf(appId),
									String.valueOf(week) });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBUtils.close(cursor);
		DBUtils.close(db);
		return count > 0;
	}

	/**
	 * True when any section row carries this id, whichever app_id it has; a failed query reads as
	 * false.
	 */
	private synchronized static boolean hasAppTimeSection(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = openReadableDB();
			cursor = db
					.rawQuery(
							"select count(*) from tb_app_time_section where id=?",
							new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBUtils.close(cursor);
		DBUtils.close(db);
		return count > 0;
	}

	/**
	 * 根据包名更新应用的编号
	 * 
	 * @param appId
	 * @param pkgName
	 */
	public static void updateAppIdByPkgName(int appId, String pkgName) {
		// Only the id column changes, so child rows already stored under the previous id keep that
		// id.
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				ContentValues values = new ContentValues();
				values.put(Field.ID, appId);
				db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
						new String[] { pkgName });
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	/**
	 * 根据应用包名移除应用
	 * 
	 * @param pkgName
	 */
	public static void removeApp(String pkgName) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				// findAppIdByPkg opens a second connection while db is still open. It returns 0
				// for an unknown package, in which case the child deletes are skipped but the
				// tb_app delete below still runs.
				int appId = findAppIdByPkg(pkgName);
				if (appId != 0) {
					// 先删附属表
					db.delete(TABLE_APP_USABLE_TIME, Field.APP_ID + "=?",
							new String[] { String.valueOf(appId) });
					db.delete(TABLE_APP_TIME_SECTION, Field.APP_ID + "=?",
							new String[] { String.valueOf(appId) });
				}
				db.delete(TABLE_APP, Field.PACKAGE_NAME + "=?",
						new String[] { pkgName });
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	/**
	 * Returns the id of the first tb_app row with this package, or 0 when none matches or the
	 * query fails. A stored id of 0 therefore reads the same as not found.
	 */
	public synchronized static int findAppIdByPkg(String pkg) {
		int appId = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openReadableDB();
			cursor = db.rawQuery("select id from tb_app where package_name=?",
					new String[] { pkg });
			if (cursor != null && cursor.moveToFirst()) {
				appId = cursor.getInt(cursor.getColumnIndex(Field.ID));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBUtils.close(cursor);
		DBUtils.close(db);
		return appId;
	}

	// 判断是否有这个应用
	public static boolean hasApp(String pkgName) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int count = 0;
			try {
				db = openReadableDB();
				cursor = db.rawQuery(
						"select count(*) from tb_app where package_name=?",
						new String[] { pkgName });
				// A failed query leaves count at 0, so errors read as the app being absent.
				if (cursor != null && cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(cursor);
			DBUtils.close(db);
			return count > 0;
		}
	}

	public static void removeApp(App app) {
		// Delegates to the package-name overload, which takes the lock itself.
		removeApp(app.packageName);
	}

	public static void removeAllApp() {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				// Child tables are emptied before tb_app. The time-policy and family-phone tables
				// are not touched.
				db.delete(TABLE_APP_USABLE_TIME, null, null);
				db.delete(TABLE_APP_TIME_SECTION, null, null);
				db.delete(TABLE_APP, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	/**
	 * update app name
	 * 
	 * @param app
	 *            package name to match, name to write
	 */
	public static void updateAppName(App app) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				ContentValues values = new ContentValues();
				values.put(Field.NAME, app.name);
				db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
						new String[] { app.packageName });
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	/**
	 * 更新应用状态
	 * 
	 * @param app
	 */
	public static void updateAppEnabled(App app) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				ContentValues values = new ContentValues();
				// Only the state column is written. A null app.policy throws here and is caught,
				// leaving the row unchanged.
				values.put(Field.STATE, app.policy.stateType);
				db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
						new String[] { app.packageName });
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	/**
	 * 更新应用锁定状态
	 * 
	 * @param app
	 */
	public static void updateAppLockState(App app) {
		synchronized (GuardDB.class) {
			SQLiteDatabase db = null;
			try {
				db = openWritableDB();
				ContentValues values = new ContentValues();
				values.put(Field.LOCK, app.policy.isLockApp ? 1 : 0);
				db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
						new String[] { app.packageName });
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBUtils.close(db);
		}
	}

	public static void updateAppPage(App app) {
		SQLiteDatabase db = null;
		try {
			db = openWritableDB();
			ContentValues values = new ContentValues();
			// Writes only the page column for the matching package; an unknown package updates no
			// row.
			values.put(Field.PAGE, app.page);
			db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
					new String[] { app.packageName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBUtils.close(db);
	}

	public static void updateAppPosition(App app) {
		SQLiteDatabase db = null;
		try {
			db = openWritableDB();
			ContentValues values = new ContentValues();
			values.put(Field.POSITION, app.position);
			db.update(TABLE_APP, values, Field.PACKAGE_NAME + "=?",
					new String[] { app.packageName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBUtils.close(db);
	}

	/**
	 * 每周开放时间段
	 * 
	 * @param policy
	 *            key = 星期, value = List{section0, section1...}
	 */
	public static void updateTimeSection(TimePolicy policy) {
		SQLiteDatabase db = openWritableDB();
		// The table is emptied before the null checks, so a null policy or null data clears every
		// stored window.
		db.delete(TABLE_TIME_POLICY, null, null);
		if (policy == null) {
			DBUtils.close(db);
			return;
		}
		if (policy.data == null) {
			DBUtils.close(db);
			return;
		}
		Set<Entry<Integer, List<TimeSection>>> entryset = policy.data.entrySet();
		// Each map key is a week and each section becomes one row; for example, {1: [s1, s2]}
		// stores two week-1 rows. Section ids are not written, and lists that are null are
		// skipped.
		for (Map.Entry<Integer, List<TimeSection>> ent : entryset) {
			int week = ent.getKey();
			List<TimeSection> sections = ent.getValue();
			if (sections == null) continue;
			for (TimeSection ts : sections) {
				// Each insert has its own try, so one bad section does not stop the rest.
				try {
					ContentValues values = new ContentValues();
					values.put(Field.WEEK, week);
					values.put(Field.BEGIN_TIME, ts.beginTime);
					values.put(Field.END_TIME, ts.endTime);
					db.insert(TABLE_TIME_POLICY, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		DBUtils.close(db);
	}
	
	/**
	 * 候选家长联系方式列表
	 * @param phones
	 */
	public synchronized static void updateFamilyPhone(List<FamilyPhone> phones){
		SQLiteDatabase db = openWritableDB();
		// Rows are deleted first, so null or empty input leaves the table with no phone rows.
		db.delete(TABLE_PHONE, null, null);
		if (phones == null) {
			DBUtils.close(db);
			return;
		}
		if (phones.isEmpty()) {
			DBUtils.close(db);
			return;
		}

		for (FamilyPhone ph : phones) {
			try {
				ContentValues values = new ContentValues();
				// The phone's id becomes the primary key. A second phone with the same id is
				// rejected, and insert reports that as -1, so it is dropped without an exception.
				values.put(Field.ID, ph.id);
				values.put(Field.NAME, ph.name);
				values.put(Field.PHONE_NUMBER, ph.phoneNumber);
				db.insert(TABLE_PHONE, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DBUtils.close(db);
	}
	
	/**
	 * 获取已设置的家长联系方式
	 */
	public synchronized static List<FamilyPhone> queryFamilyPhone(){
		List<FamilyPhone> list = new ArrayList<FamilyPhone>();
		SQLiteDatabase db = openReadableDB();
		try {
			String sql = "select * from " + TABLE_PHONE;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					cursor.getInt(cursor
							.getColumnIndex(Field.ID));
					String phoneNumber = cursor.getString(cursor
							.getColumnIndex(Field.PHONE_NUMBER));
					String name = cursor.getString(cursor
							.getColumnIndex(Field.NAME));
					// Phones are rebuilt from number and name only. The list is empty when there
					// are no rows or the read fails.
					FamilyPhone phone = new FamilyPhone(phoneNumber, name);
					list.add(phone);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBUtils.close(db);
		return list;
	}

	/*
	 * 读、写都以读写模式打开数据库
	 */
	public static SQLiteDatabase openReadableDB() {
		// Each call opens a new connection that the caller must close with DBUtils.close; null
		// means openDatabase failed.
		return openDatabase(SQLiteDatabase.OPEN_READWRITE);
	}

	public static SQLiteDatabase openWritableDB() {
		return openDatabase(SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Deletes guard.db through SQLiteDatabase.deleteDatabase, which also removes the database's
	 * journal and related files. Returns false when the file is absent or deletion throws. The
	 * next open creates a fresh file with empty tables.
	 */
	public static boolean clear(){
		try {
			File file = new File(StorageUtils.mInternalUserDir, FILE_DB);
			if (file.exists()) {
				return SQLiteDatabase.deleteDatabase(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
