/*
 * One row of the chat list: a contact, their latest chat message, and an unread count that both
 * constructors leave at zero.
 */
package com.fenviro.bearguard.child.message.bean;

/**
 * 聊天记录
 */
public class MsgSession {

    /**
     * 聊天联系人信息
     */
    public Contact contact;
    /**
     * 最近一条聊天消息
     */
    public ChatMsg lastChat;
    /**
     * 未读消息数量
     */
    public long msgCount;

    public MsgSession() {
    }

    public MsgSession(Contact contact, ChatMsg lastChat) {
        this.contact = contact;
        this.lastChat = lastChat;
    }

}
