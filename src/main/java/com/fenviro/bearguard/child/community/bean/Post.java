/*
 * Base for blogs, comments and replies: shared author and time fields, plus constants naming the
 * three kinds.
 */
package com.fenviro.bearguard.child.community.bean;

import com.fenviro.bearguard.child.user.User;

public abstract class Post {
    public static final int TYPE_BLOG = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;

    public int id;
    public User fromUser;
    public long publishTime;
}
