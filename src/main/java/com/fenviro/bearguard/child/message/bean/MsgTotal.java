/*
 * Unread badge counts per message category. The one-argument constructor sets only the system
 * count and leaves the other four at zero.
 */
package com.fenviro.bearguard.child.message.bean;

/**
 * 消息合计小红点总数
 */
public class MsgTotal {

    /**
     * 系统消息
     */
    public int system;
    /**
     * 评论消息
     */
    public int comment;
    /**
     * 赞消息
     */
    public int like;
    /**
     * 站内信私信消息
     */
    public int letter;
    /**
     * 好友请求消息
     */
    public int friend;

    public MsgTotal() {
    }

    public MsgTotal(int system) {
        this.system = system;
    }

    public MsgTotal(int system, int comment, int like, int letter, int friend) {
        this.system = system;
        this.comment = comment;
        this.like = like;
        this.letter = letter;
        this.friend = friend;
    }
}
