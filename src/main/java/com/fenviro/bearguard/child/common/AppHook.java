/*
 * Builds three lists of settings activity class names once, at class load: an empty disabled list,
 * a black list of five settings screens and a white list of three. Inner-class entries use the "$"
 * binary-name form that Java gives nested classes.
 */
package com.fenviro.bearguard.child.common;

import java.util.ArrayList;
import java.util.List;

public class AppHook {

    /**
     * Final fixes only the reference; the ArrayLists behind these fields stay mutable for any
     * caller.
     */
    public static final List<String> disabledList;
    public static final List<String> blackList;
    public static final List<String> whiteList;

    public static final String NAME_PACKAGE_SETTINGS = "com.android.settings";
    public static final String NAME_CLASS_SETTINGS = NAME_PACKAGE_SETTINGS + ".Settings";
    public static final String NAME_CLASS_SETTINGS_OPPO = "com.oppo.settings.SettingsActivity";
    public static final String NAME_CLASS_SETTINGS_HUAWEI = NAME_PACKAGE_SETTINGS + ".HWSettings";

    static {
        disabledList = getDisabledList();
        blackList = getBlackList();
        whiteList = getWhiteList();
    }

    private static List<String> getDisabledList() {
        List<String> list = new ArrayList<>();
        return list;
    }

    private static List<String> getBlackList() {
        List<String> list = new ArrayList<>();

        list.add(NAME_PACKAGE_SETTINGS + ".DeviceAdminAdd");
        list.add(NAME_CLASS_SETTINGS + "$SecuritySettingsActivity");
        list.add(NAME_CLASS_SETTINGS + "$AccessibilitySettingsActivity");
        list.add(NAME_CLASS_SETTINGS + "$DevelopmentSettingsActivity");
        list.add(NAME_CLASS_SETTINGS + "$PrivacySettingsActivity");

        return list;
    }

    /**
     * Public, and builds a fresh list on each call, so entries a caller adds to the result never
     * reach the whiteList field.
     */
    public static List<String> getWhiteList() {
        List<String> list = new ArrayList<>();

        list.add(NAME_CLASS_SETTINGS + "$AppDrawOverlaySettingsActivity");
        list.add(NAME_CLASS_SETTINGS + "$AppWriteSettingsActivity");
        list.add(NAME_CLASS_SETTINGS + "$WifiSettingsActivity");
        
        return list;
    }
}
