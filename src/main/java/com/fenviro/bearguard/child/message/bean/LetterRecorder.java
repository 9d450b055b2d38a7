/*
 * One row of the private-letter list: the other user, their latest letter, and an unread count
 * that both constructors leave at zero.
 */
package com.fenviro.bearguard.child.message.bean;

import com.fenviro.bearguard.child.user.User;

/**
 * 私信
 */
public class LetterRecorder {

    /**
     * 对方用户
     */
    public User user;
    /**
     * 最近一条消息
     */
    public LetterMsg lastMsg;
    /**
     * 未读消息数量
     */
    public int msgCount;

    public LetterRecorder() {
    }

    public LetterRecorder(User user, LetterMsg lastMsg) {
        this.user = user;
        this.lastMsg = lastMsg;
    }

}
