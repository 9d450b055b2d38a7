/*
 * Builds, once at class load, fixed lists of package ids and a map of display labels and icons,
 * and fits the system app ids to the device brand. The order of the static block matters:
 * getSystemAppList writes the brand-specific fields of AppID.System, and the black lists and
 * makeCustomApps read those fields after it. Moving either one ahead of it would make them read
 * AppID.System before the brand values are written. The make* methods build new App objects on
 * every call, so callers can change them without touching shared state.
 */
package com.fenviro.bearguard.child.common;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.CustomApp;
import com.fenviro.bearguard.child.app.constants.AppID;
import com.fenviro.bearguard.child.device.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonData {

    /**
     * Starts empty, and nothing in this class fills it; the same LinkedList instance is shared by
     * every caller.
     */
    public static final List<App> sourceApps;
    public static final List<String> commandAppList;
    public static final List<String> mainAppList;
    public static final List<String> systemAppList;
    public static final List<String> rawAppList;
    public static final List<String> blackAppList;
    public static final List<String> blackClassAppList;

    /**
     * Keys are either internal com.fenviro.bearguard.id.* ids or system package names resolved for
     * the brand.
     */
    public static final Map<String, CustomApp> customAppMap;

    /**
     * Static set of MainActivity instances, empty at load; an instance held here stays reachable
     * until it is removed.
     */
    public static final Set<MainActivity> launcherList = new HashSet<>();

    static {
        sourceApps = new LinkedList<>();

        commandAppList = getCommandAppList();
        mainAppList = getMainAppList();
        // Assigns AppID.System.launcher, launchers, recents and the seven app fields as a side
        // effect, besides returning the list.
        systemAppList = getSystemAppList();
        rawAppList = getRawAppList();
        blackAppList = getBlackAppList();
        blackClassAppList = getBlackClassAppList();

        customAppMap = makeCustomApps();
    }


    /**
     * Holds the settings package, the brand launcher and any extra launchers. launchers is
     * null-checked because only one brand branch assigns it. On the default branch, for example,
     * the launcher added is com.android.launcher3.
     */
    private static List<String> getBlackAppList() {
        List<String> list = new ArrayList<>();

        list.add("com.android.settings");

        list.add(AppID.System.launcher);
        if (AppID.System.launchers != null) {
            List<String> launchers = Arrays.asList(AppID.System.launchers);
            list.addAll(launchers);
        }

        return list;
    }

    /**
     * Holds one class name, the recents activity; brand branches that don't assign recents leave
     * AppID.System.recents holding whatever it held before.
     */
    private static List<String> getBlackClassAppList() {
        List<String> list = new ArrayList<>();
        list.add(AppID.System.recents);

        return list;
    }

    /**
     * Fixed package names that don't change with the brand.
     */
    private static List<String> getRawAppList() {
        List<String> list = new ArrayList<>();

        list.add("com.android.launcher3");
        list.add("com.android.systemui");
        list.add("com.android.settings");
        list.add("com.android.mms");
        list.add("com.fenviro.bearguard.browser");
        list.add("com.huawei.kidsmode");

        return list;
    }

    /**
     * Six internal com.fenviro.bearguard.id.* ids; mainAppList below repeats five of them, without
     * appmarket and in a different order.
     */
    private static List<String> getCommandAppList() {
        List<String> list = new ArrayList<>();

        list.add("com.fenviro.bearguard.id.phone");
        list.add("com.fenviro.bearguard.id.settings");
        list.add("com.fenviro.bearguard.id.mms");
        list.add("com.fenviro.bearguard.id.browser");
        list.add("com.fenviro.bearguard.id.me");
        list.add("com.fenviro.bearguard.id.appmarket");

        return list;
    }

    private static List<String> getMainAppList() {
        List<String> list = new ArrayList<>();

        list.add("com.fenviro.bearguard.id.phone");
        list.add("com.fenviro.bearguard.id.mms");
        list.add("com.fenviro.bearguard.id.me");
        list.add("com.fenviro.bearguard.id.settings");
        list.add("com.fenviro.bearguard.id.browser");

        return list;
    }

    /**
     * Picks brand-specific package names by matching DeviceUtils.getDeviceBrand()
     * case-insensitively, and any brand that matches nothing takes the final else branch. Every
     * branch sets launcher and the seven app fields, but only some set recents and only one sets
     * launchers, so those two can keep earlier values. The returned list holds the seven resolved
     * ids followed by the app-market id.
     */
    private static List<String> getSystemAppList() {
        List<String> list = new ArrayList<>();

        String deviceBrand = DeviceUtils.getDeviceBrand();
        // Two brand strings share this branch and get the same package names.
        if (deviceBrand.equalsIgnoreCase("HUAWEI") || deviceBrand.equalsIgnoreCase("Honor")) {
            AppID.System.launcher = "com.huawei.android.launcher";
            AppID.System.recents = "com.android.systemui.recents.RecentsActivity";

            AppID.System.clock = "com.android.deskclock";
            AppID.System.calculator = "com.android.calculator2";
            AppID.System.soundRecorder = "com.android.soundrecorder";
            AppID.System.photos = "com.android.gallery3d";
            AppID.System.camera = "com.huawei.camera";
            AppID.System.calendar = "com.android.calendar";
            AppID.System.fileManager = "com.huawei.hidisk";
        }
        else if (deviceBrand.equalsIgnoreCase("Meizu")) {
            AppID.System.launcher = "com.android.launcher";

            AppID.System.clock = "com.android.alarmclock";
            AppID.System.calculator = "com.meizu.flyme.calculator";
            AppID.System.soundRecorder = "com.android.soundrecorder";
            AppID.System.photos = "com.meizu.media.gallery";
            AppID.System.camera = "com.meizu.media.camera";
            AppID.System.calendar = "com.android.calendar";
            AppID.System.fileManager = "com.meizu.filemanager";
        }
        else if (deviceBrand.equalsIgnoreCase("Xiaomi")) {
            AppID.System.launcher = "com.android.launcher";

            AppID.System.clock = "com.android.deskclock";
            AppID.System.calculator = "com.android.calculator2";
            AppID.System.soundRecorder = "com.android.soundrecorder";
            AppID.System.photos = "com.android.gallery";
            AppID.System.camera = "com.miui.camera";
            AppID.System.calendar = "com.android.calendar";
            AppID.System.fileManager = "com.android.fileexplorer";
        }
        else if (deviceBrand.equalsIgnoreCase("OPPO")) {
            AppID.System.launcher = "com.oppo.launcher";
            AppID.System.recents = "com.coloros.recents.RecentsActivity";

            AppID.System.clock = "com.coloros.alarmclock";
            AppID.System.calculator = "com.android.calculator2";
            AppID.System.soundRecorder = "com.coloros.soundrecorder";
            AppID.System.photos = "com.coloros.gallery3d";
            AppID.System.camera = "com.oppo.camera";
            AppID.System.calendar = "com.android.calendar";
            AppID.System.fileManager = "com.coloros.filemanager";
        }
        else if (deviceBrand.equalsIgnoreCase("vivo")) {
            AppID.System.launcher = "com.bbk.launcher2";
            AppID.System.launchers = new String[] {"com.vivo.hiboard", "com.vivo.simplelauncher"};
            AppID.System.recents = "com.vivo.upslide.recents.RecentsActivity";

            AppID.System.clock = "com.android.BBKClock";
            AppID.System.calculator = "com.android.bbkcalculator";
            AppID.System.soundRecorder = "com.android.bbksoundrecorder";
            AppID.System.photos = "com.vivo.gallery";
            AppID.System.camera = "com.android.camera";
            AppID.System.calendar = "com.bbk.calendar";
            AppID.System.fileManager = "com.android.filemanager";
        }
        else {
            AppID.System.launcher = "com.android.launcher3";
            AppID.System.recents = "com.android.systemui.recents.RecentsActivity";

            AppID.System.clock = "com.android.deskclock";
            AppID.System.calculator = "com.android.calculator2";
            AppID.System.soundRecorder = "com.android.soundrecorder";
            AppID.System.photos = "com.android.gallery3d";
            AppID.System.camera = "com.mediatek.camera";
            AppID.System.calendar = "com.android.calendar";
            AppID.System.fileManager = "com.android.fileexplorer";
        }

        list.add(AppID.System.clock);
        list.add(AppID.System.calculator);
        list.add(AppID.System.soundRecorder);
        list.add(AppID.System.photos);
        list.add(AppID.System.camera);
        list.add(AppID.System.calendar);
        list.add(AppID.System.fileManager);
        list.add("com.fenviro.bearguard.id.appmarket");

        return list;
    }

    /**
     * Maps six internal ids and the seven system package ids resolved for the brand to a label and
     * a drawable; if two resolved ids were equal, the later put would replace the earlier entry.
     */
    private static Map<String, CustomApp> makeCustomApps() {
        Map<String, CustomApp> map = new HashMap<>();

        map.put("com.fenviro.bearguard.id.mms", new CustomApp("信息", R.drawable.app_icon_information));
        map.put("com.fenviro.bearguard.id.phone", new CustomApp("拨号", R.drawable.app_icon_phone));
        map.put("com.fenviro.bearguard.id.settings", new CustomApp("设置", R.drawable.app_icon_settings));
        map.put("com.fenviro.bearguard.id.me", new CustomApp("我", R.drawable.logo));
        map.put("com.fenviro.bearguard.id.browser", new CustomApp("守护浏览器", R.drawable.app_icon_browser));
        map.put("com.fenviro.bearguard.id.appmarket", new CustomApp("应用", R.drawable.app_icon_appmarket));

        map.put(AppID.System.calendar, new CustomApp("日历", R.drawable.app_icon_calendar));
        map.put(AppID.System.clock, new CustomApp("时钟", R.drawable.app_icon_alarm));
        map.put(AppID.System.photos, new CustomApp("图库", R.drawable.app_icon_pictures));
        map.put(AppID.System.soundRecorder, new CustomApp("录音机", R.drawable.app_icon_soundrecorder));
        map.put(AppID.System.calculator, new CustomApp("计算器", R.drawable.app_icon_calculator));
        map.put(AppID.System.camera, new CustomApp("相机", R.drawable.app_icon_camera));
        map.put(AppID.System.fileManager, new CustomApp("文件", R.drawable.app_icon_filemanager));

        return map;
    }

    /**
     * Uses the same six ids as commandAppList, each with AppPolicy(0), but in a different order:
     * mms comes before settings here.
     */
    public static List<App> makeCommandApps() {
        List<App> list = new ArrayList<>();

        list.add(new App("拨号", "com.fenviro.bearguard.id.phone", new AppPolicy(0)));
        list.add(new App("信息", "com.fenviro.bearguard.id.mms", new AppPolicy(0)));
        list.add(new App("设置", "com.fenviro.bearguard.id.settings", new AppPolicy(0)));
        list.add(new App("守护浏览器", "com.fenviro.bearguard.id.browser", new AppPolicy(0)));
        list.add(new App("我", "com.fenviro.bearguard.id.me", new AppPolicy(0)));
        list.add(new App("应用", "com.fenviro.bearguard.id.appmarket", new AppPolicy(0)));

        return list;
    }

    /**
     * Returns a new instance on each call, with the same label, id and policy as the last entry of
     * makeCommandApps.
     */
    public static App makeAppMarketApp() {
        return new App("应用", "com.fenviro.bearguard.id.appmarket", new AppPolicy(0));
    }

    /**
     * The id used here appears in none of this class's lists or maps.
     */
    public static App makeTestApp() {
        return new App("测试", "com.fenviro.bearguard.id.test", new AppPolicy(0));
    }


    /**
     * Uses the same five ids as mainAppList, without the app-market entry that makeCommandApps
     * adds, in the order phone, mms, settings, browser, me.
     */
    public static List<App> makeLockScreenApps() {
        List<App> list = new ArrayList<>();

        list.add(new App("拨号", "com.fenviro.bearguard.id.phone", new AppPolicy(0)));
        list.add(new App("信息", "com.fenviro.bearguard.id.mms", new AppPolicy(0)));
        list.add(new App("设置", "com.fenviro.bearguard.id.settings", new AppPolicy(0)));
        list.add(new App("守护浏览器", "com.fenviro.bearguard.id.browser", new AppPolicy(0)));
        list.add(new App("我", "com.fenviro.bearguard.id.me", new AppPolicy(0)));

        return list;
    }

    /**
     * Both paths return 2.0F, so the brand check does not change the result.
     */
    public static float getLauncherIconPadding() {
        String deviceBrand = DeviceUtils.getDeviceBrand();
        if (deviceBrand.equalsIgnoreCase("HUAWEI")) {
            return 2.0F;
        }

        return 2.0F;
    }
}
