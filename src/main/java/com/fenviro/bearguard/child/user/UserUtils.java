/*
 * Static helpers that load user avatars into image views, replace empty profile values with fixed
 * placeholder text, copy profile fields and parse birthday strings. None of the helpers keeps
 * state.
 */
package com.fenviro.bearguard.child.user;

import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.bean.CustomDate;
import com.fenviro.bearguard.child.oss.OssManager;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.util.Calendar;
import java.util.Date;

public class UserUtils {

    /**
     * Falls back to the default head drawable; user must be non-null because headUrl is read
     * directly.
     */
    public static void loadUserLogo(ImageView iv, User user) {
        loadUserLogo(iv, user.headUrl, R.drawable.ic_head_default);
    }

    /**
     * A non-empty headUrl goes through OssManager.getPublicUrl and is loaded with disk caching;
     * null or empty shows defaultResId.
     */
    public static void loadUserLogo(ImageView iv, String headUrl, int defaultResId) {
        Dbg.print("加载用户头像:" + headUrl);
        if (headUrl != null && !headUrl.isEmpty()) {
            String logoPublicUrl = OssManager.getPublicUrl(headUrl);
            ImageUtils.loadImageFromUrlDontAnimateAndDiskCache(iv, logoPublicUrl);
        } else {
            ImageUtils.showImage(iv, defaultResId);
        }
    }

    /**
     * Returns the value when TXUtils.isEmpty is false, else a fixed placeholder text; the two
     * methods below do the same using TXUtils.has.
     */
    public static String makeUserBirthday(String birthday) {
        if (TXUtils.isEmpty(birthday)) {
            return "未设置";
        } else {
            return birthday;
        }
    }

    public static String makeUserDesc(String desc) {
        if (TXUtils.has(desc)) {
            return desc;
        } else {
            return "这家伙很懒什么也没留下";
        }
    }

    public static String makeUserValue(String value) {
        if (TXUtils.has(value)) {
            return value;
        } else {
            return "未设置";
        }
    }

    /**
     * Copies id, names, sex and the personal text fields into a new UserInfo. headUrl, isVip and
     * relation are not copied, and total is a new empty object.
     */
    public static UserInfo cloneBaseUserInfo(UserInfo userFromNet) {
        UserInfo userInfo = new UserInfo();

        userInfo.id = userFromNet.id;
        userInfo.userName = userFromNet.userName;
        userInfo.nick = userFromNet.nick;
        userInfo.sex = userFromNet.sex;

        userInfo.realName = userFromNet.realName;
        userInfo.city = userFromNet.city;
        userInfo.birthday = userFromNet.birthday;
        userInfo.desc = userFromNet.desc;

        return userInfo;
    }

    public static CustomDate parseCustomDate(String date) {
        CustomDate myDate = null;

        // Returns null when DateTimeUtils.parseDate returns null. Calendar.MONTH is zero-based, so
        // March is stored in CustomDate as 2.
        Date d = DateTimeUtils.parseDate(date, "yyyy-M-d");
        if (d != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);

            myDate = new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        return myDate;
    }

    /**
     * Any code other than Boy or Girl, including None, gets the same placeholder text.
     */
    public static String makeUserSex(int sex) {
        String sexStr;
        switch (sex) {
            case Sex.None:
                sexStr = "未设置";
                break;
            case Sex.Boy:
                sexStr = "男";
                break;
            case Sex.Girl:
                sexStr = "女";
                break;
            default:
                sexStr = "未设置";
        }
        return sexStr;
    }
}
