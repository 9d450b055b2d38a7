/*
 * Contact entry: a User plus a remark name and an index letter, with a converter that builds one
 * from parent info.
 */
package com.fenviro.bearguard.child.message.bean;

import com.fenviro.bearguard.child.user.ParentInfo;
import com.fenviro.bearguard.child.user.User;

import java.io.Serializable;

/**
 * 联系人
 */
public class Contact extends User implements Serializable {

    /**
     * 家长
     */
    public static final int TYPE_PARENT = 0;
    /**
     * 好友
     */
    public static final int TYPE_FRIEND = 1;

    /**
     * 好友备注姓名
     */
    public String remark;
    /**
     * 好友首字母
     */
    public char firstLetter;

    public Contact() {
    }

    public Contact(int id, String nick, String headUrl) {
        super(id, nick, headUrl);
    }

    /**
     * 家长信息转成联系人
     */
    public static Contact parse(ParentInfo parent) {
        // Copies only id, nick, headUrl, sex and isVip; remark stays null and firstLetter stays
        // the zero char until a caller sets them.
        Contact contact = new Contact();
        contact.id = parent.id;
        contact.nick = parent.nick;
        contact.headUrl = parent.headUrl;
        contact.sex = parent.sex;
        contact.isVip = parent.isVip;
        return contact;
    }

}
