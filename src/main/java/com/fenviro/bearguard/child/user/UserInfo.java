/*
 * Full profile of a user, extending User with account name, personal details, relation to the
 * current user and counters.
 */
package com.fenviro.bearguard.child.user;

import com.fenviro.bearguard.child.community.bean.UserTotal;

import java.io.Serializable;

public class UserInfo extends User implements Serializable {
    public String userName;

    public String realName;
    public String city;
    public String birthday;
    public int sex;

    public String desc;

    public UserRelation relation;
    /**
     * Created at once so it is non-null on a new instance, while relation starts null.
     */
    public UserTotal total = new UserTotal();

    public UserInfo() {
    }

    public UserInfo(int id, String nick, String headUrl) {
        super(id, nick, headUrl);
    }

}
