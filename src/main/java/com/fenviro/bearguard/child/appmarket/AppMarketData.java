/*
 * Holds the shared app market state: the broadcast action names passed between the update service
 * and the screen, a static in-memory list of Update entries, and a whitelist of package names
 * saved in shared preferences under "white_app". initLocalCache rebuilds the list from the saved
 * whitelist, so the list holds entries only for packages saved through saveAppWhite. Entries are
 * then edited in place by updateLocalApp and looked up by package name.
 */
package com.fenviro.bearguard.child.appmarket;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AppMarketData {

    public static final String ACTION_FENVIRO_UPDATE_START = "fenviro.action.update.start";
    public static final String ACTION_FENVIRO_UPDATE_END = "fenviro.action.update.end";
    public static final String ACTION_FENVIRO_UPDATING = "fenviro.action.update.running";
    public static final String ACTION_FENVIRO_UPDATE_MSG = "fenviro.action.update.msg";
    public static final String ACTION_FENVIRO_BUILD_APP_FININSHED = "fenviro.action.update.buildapp";
    public static final String ACTION_FENVIRO_REFRESH_LIST = "fenviro.action.update.refresh";
    public static final String ACTION_FENVIRO_USER_CHANGED = "fenviro.action.update.user.changed";
    public static final String ACTION_FENVIRO_UNINSTALL_APP = "fenviro.action.update.uninstall.app";
    public static final String ACTION_FENVIRO_NO_PERMISSION = "fenviro.action.update.nopermission";

    /**
     * This is a single process-wide list, and the activity's adapter holds this same object, so a
     * change made here needs only a redraw there.
     */
    public static final List<Update> mUpdateList = new LinkedList<>();

    /**
     * Returns the storage root plus "/Android/data/<package name>/appmarket/download", creating
     * any missing folders, or null when FileUtils reports no storage directory.
     */
    public static File getDownloadDir(Context context) {
        File dir = FileUtils.getStorageDir();
        if (dir != null) {
            dir = new File(dir.getAbsolutePath() + "/Android/data/"
                    + context.getPackageName() + "/appmarket/download");
            if (!dir.exists())
                dir.mkdirs();
            return dir;
        }
        return null;
    }


    public static void saveAppWhite(List<String> data) {
        SharedPreferences.Editor ed = GuardApp.getPref().edit();
        // A null list deletes the saved whitelist, while an empty list saves an empty set.
        if (data == null) {
            ed.remove("white_app").apply();
        } else {
            // Duplicate names collapse in the set, and the order of the given list is not kept.
            Set<String> set = new HashSet<>();
            set.addAll(data);
            ed.putStringSet("white_app", set).apply();
        }
    }

    /**
     * This never returns null, because a missing key gives an empty list.
     */
    public static List<String> readAppWhite() {
        Set<String> data = GuardApp.getPref().getStringSet("white_app", null);
        List<String> list = new ArrayList<>();
        if (data != null) {
            list.addAll(data);
        }
        return list;
    }

    public static void initLocalCache(Context context) {
        // The list is cleared first, so repeated calls rebuild it instead of appending to it.
        mUpdateList.clear();
        List<String> appWhite = readAppWhite();
        for (String packageName : appWhite) {
            Update update = AppUtils.makeLocalUpdateApp(context, packageName);
            // Packages for which no local entry can be made are skipped, so the list can be
            // shorter than the whitelist.
            if (update != null) {
                mUpdateList.add(update);
            }
        }
    }

    public static void updateLocalApp(Context context, Update update) {
        Update localApp = AppUtils.makeLocalUpdateApp(context, update.app.packageName);
        // When no local entry can be built, the update keeps its previous label, size and version.
        if (localApp != null) {
            update.app.labelName = localApp.app.labelName;
            update.app.fileSize = localApp.app.fileSize;
            update.app.versionName = localApp.app.versionName;
            update.app.versionCode = localApp.app.versionCode;
        }
    }

    public static void deleteUpdateFile(Update update) {
        // Nothing happens when there is no download file or the file is already gone.
        if (update.localDownloadFile != null && update.localDownloadFile.exists()) {
            update.localDownloadFile.delete();
        }
    }


    /**
     * A linear search returns the first entry with this package name, and a null name always
     * yields null.
     */
    public static Update findUpdateAppByInstall(String packageName) {
        for (Update update : mUpdateList) {
            if (packageName != null && update.app.packageName.equals(packageName)) {
                return update;
            }
        }
        return null;
    }

    /**
     * This matches exactly like findUpdateAppByInstall and is called for package removal
     * broadcasts.
     */
    public static Update findUpdateAppByUninstall(String packageName) {
        for (Update update : mUpdateList) {
            if (packageName != null && update.app.packageName.equals(packageName)) {
                return update;
            }
        }
        return null;
    }

}
