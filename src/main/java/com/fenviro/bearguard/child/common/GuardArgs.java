/*
 * Static store for guard settings across the process: eye-saver settings, a lock-screen flag, the
 * parent user name, the time policy and an in-enabled-time-section flag. Callers set and read them
 * through static accessors, and clear() restores defaults for the first four.
 */
package com.fenviro.bearguard.child.common;

import com.fenviro.bearguard.child.util.TXUtils;

public class GuardArgs {

	private static EyeSaver eyeSaver = new EyeSaver();
	private static boolean lockScreen;
    private static String parentUserName;
    private static TimePolicy mTimePolicies = new TimePolicy();
    private static boolean inEnableTimeSection;

    public static EyeSaver getEyeSaver() {
        return eyeSaver;
    }

    public static void setEyeSaver(EyeSaver eyeSaver) {
        GuardArgs.eyeSaver = eyeSaver;
    }

    public static void setLockScreen(boolean lockScreen) {
        GuardArgs.lockScreen = lockScreen;
    }

    public static boolean isLockScreen() {
        return lockScreen;
    }

    public static void setParentUserName(String parentUserName) {
        GuardArgs.parentUserName = parentUserName;
    }

    public static String getParentUserName() {
        return GuardArgs.parentUserName;
    }

    public static boolean isEyeSaverEnabled() {
        return eyeSaver.isEnabled;
    }

    public static TimePolicy getTimePolicies() {
        return mTimePolicies;
    }

    /**
     * True only when a policy object exists, is enabled and TXUtils.has accepts its data, so after
     * setTimePolicies(null) this reads as no policy.
     */
    public static boolean hasTimePolicy() {
        return mTimePolicies != null && mTimePolicies.enabled && TXUtils.has(mTimePolicies.data);
    }

    public static void setTimePolicies(TimePolicy timePolicies) {
        mTimePolicies = timePolicies;
    }

    /**
     * Changes the current TimePolicy in place, so anyone holding it sees the change, unlike
     * clear(), which puts in a new object.
     */
    public static void clearTimePolicies() {
        mTimePolicies.enabled = false;
        mTimePolicies.data = null;
    }

    public static void setInEnableTimeSection(boolean inEnableTimeSection) {
        GuardArgs.inEnableTimeSection = inEnableTimeSection;
    }

    /**
     * Replaces the policy and the eye-saver with new default objects; references that callers got
     * earlier keep the old values.
     */
    public static void clear() {
        mTimePolicies = new TimePolicy();
        eyeSaver = new EyeSaver();
        lockScreen = false;
        parentUserName = null;
    }

    public static boolean isInEnableTimeSection() {
        return inEnableTimeSection;
    }
}
