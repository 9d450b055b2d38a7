/*
 * Friend request message: the requesting user, a note, and whether it was accepted, which defaults
 * to false. None of the constructors set the inherited id, time or sender and receiver fields.
 */
package com.fenviro.bearguard.child.message.bean;

import com.fenviro.bearguard.child.user.User;

/**
 * 好友添加请求消息
 */
public class NewFriendMsg extends Msg {

    public String content;
    public User fromUser;
    public boolean isAccepted;

    public NewFriendMsg() {
    }

    public NewFriendMsg(User fromUser, String content) {
        this.fromUser = fromUser;
        this.content = content;
    }

    public NewFriendMsg(User fromUser, String content, boolean isAccepted) {
        this.fromUser = fromUser;
        this.content = content;
        this.isAccepted = isAccepted;
    }
}
