/*
 * Payload of a chat message: a type code taken from the three constants, the content string and an
 * optional extra string. A body built with the no-argument constructor is treated as text.
 */
package com.fenviro.bearguard.child.message.bean;

import java.io.Serializable;

/**
 * 聊天消息内容，包含文本、语音、图片等
 */
public class ChatMsgBody implements Serializable {

    /**
     * Codes stored in type; the constructors do not check that a passed type is one of these
     * three.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;

    /**
     * 聊天消息类型(1-文本，2-图片，3-语音)
     */
    public int type = TYPE_TEXT;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 任意的附加信息
     */
    public String extra;

    public ChatMsgBody() {
    }

    public ChatMsgBody(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public ChatMsgBody(int type, String content, String extra) {
        this.type = type;
        this.content = content;
        this.extra = extra;
    }
}
