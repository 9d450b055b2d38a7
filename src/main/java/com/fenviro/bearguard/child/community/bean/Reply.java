/*
 * Holds one reply under a comment, identified by commentId, with its author, addressee, text,
 * optional image and like count. As in Blog and Comment, its id, fromUser and publishTime hide
 * Post's fields.
 */
package com.fenviro.bearguard.child.community.bean;

import com.fenviro.bearguard.child.user.User;

import java.io.Serializable;

public class Reply extends Post implements Serializable {
    public static final int TYPE_TO_COMMENT = 0;
    public static final int TYPE_TO_REPLY = 1;
    public String id;
    public String commentId;
    public User fromUser;
    public User toUser;
    public int type; // 1: toUser reply fromUser's reply, 0: toUser reply fromUser's Comment.
    public String toReplyId;
    public long publishTime;
    public String content;
    public String image;
    public int likeCount;
}
