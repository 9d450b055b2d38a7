/*
 * Private letter message: the shared header plus text, and a sending user that no constructor
 * sets.
 */
package com.fenviro.bearguard.child.message.bean;

import com.fenviro.bearguard.child.user.User;

/**
 * 私信消息
 */
public class LetterMsg extends Msg {

    public String content;
    public User fromUser;

    public LetterMsg() {
    }

    public LetterMsg(long time, int fromId, int toId, String content) {
        super(time, fromId, toId);
        this.content = content;
    }
}
