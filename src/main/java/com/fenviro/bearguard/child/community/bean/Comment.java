/*
 * Holds one comment on a blog, linked by blogId, with its author, addressee, text, optional image,
 * like and reply counts, and a batch of replies.
 */
package com.fenviro.bearguard.child.community.bean;

import com.fenviro.bearguard.child.user.User;

import java.io.Serializable;

public class Comment extends Post implements Serializable {
    public String id;
    public String blogId;
    public User fromUser;
    public User toUser;
    public String content;
    public String image;
    public long publishTime;
    public Reply[] newReplys;
    public int ReplyCount;
    public int likeCount;
}
