/*
 * Chat message: the shared message header from Msg plus a content body and a send-success flag
 * that starts as true.
 */
package com.fenviro.bearguard.child.message.bean;

import java.io.Serializable;

/**
 * 聊天消息
 */
public class ChatMsg extends Msg implements Serializable {

    /**
     * Content of the chat; it stays null when the no-argument constructor is used.
     */
    public ChatMsgBody body;
    /**
     * 是否发送成功，默认true
     */
    public boolean isSuccessful = true;

    public ChatMsg() {
    }

    public ChatMsg(long time, int fromId, int toId, ChatMsgBody body) {
        super(time, fromId, toId);
        this.body = body;
    }

    public ChatMsg(long id, long time, int fromId, int toId, ChatMsgBody body) {
        super(id, time, fromId, toId);
        this.body = body;
    }

    /**
     * Sets only the body, so id, time, sender, receiver, index and type keep their zero defaults.
     */
    public ChatMsg(ChatMsgBody body) {
        this.body = body;
    }

}
