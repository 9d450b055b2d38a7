/*
 * Holds only string constants used as action identifiers. Code that tests for an action has to use
 * the same constant, because the string value is compared, not the field name.
 */
package com.fenviro.bearguard.child.common;

public class ActionType {

    public static final String ACTION_LOCK_APP_ADD = "action.bock.app.add";
    public static final String ACTION_LOCK_APP_REMOVE = "action.bock.app.remove";
    public static final String ACTION_SCREEN_UNLOCK = "action.screen.unlock";
    public static final String ACTION_MSG_COUNT_CHANGED = "action.msg.count.changed";
    public static final String ACTION_SERVER_APP_UPDATED = "action.server.app.updated";
    public static final String ACTION_FAMILY_PHONE_UPDATED = "action.family.phone.updated";
    public static final String ACTION_WEB_POLICY_UPDATED = "action.web.policy.updated";

    /**
     * The three message actions differ only in their last segments, so each must be matched by its
     * full string.
     */
    public static final String ACTION_NEW_ONLINE_MSG = "action.new.online.chat";
    public static final String ACTION_NEW_OFFLINE_MSG = "action.new.offline.chat";
    public static final String ACTION_NEW_SYSTEM_MSG = "action.new.system.msg";

}
