/*
 * Basic user identity that the profile classes extend, with id values and account state codes as
 * constants.
 */
package com.fenviro.bearguard.child.user;

import java.io.Serializable;

public class User implements Serializable {
    public static final int INVALID_ID = -1;
    public static final int SYSTEM_ID = 1000;
    public static final int FIRST_USER_ID = 1000000000;// 第一个用户编号

    public static final int STATE_UNBIND = 0;//未绑定设备
    public static final int STATE_NORMAL = 1;//正常状态
    public static final int STATE_NOT_FOUND = 2;//用户不存在
    public static final int STATE_DISABLED = 3;//已禁用

    /**
     * Defaults to INVALID_ID until the constructor or other code sets it.
     */
    public int id = INVALID_ID;
    public String nick;
    public String headUrl;

    public int sex;//1男 2女
    public boolean isVip;

    public User() {
    }

    public User(int id, String nick, String headUrl) {
        this.id = id;
        this.nick = nick;
        this.headUrl = headUrl;
    }
}
