/*
 * Common header for every message kind: id, time, sender and receiver ids, a chat sort index and a
 * type code taken from the TYPE constants.
 */
package com.fenviro.bearguard.child.message.bean;

import java.io.Serializable;

public class Msg implements Serializable {

    /* 消息类型 */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_LETTER = 4;
    public static final int TYPE_FRIEND = 5;

    /**
     * 消息id
     */
    public long id;
    /**
     * 消息时间
     */
    public long time;
    /**
     * 消息发送方id
     */
    public int fromId;
    /**
     * 消息接收方id
     */
    public int toId;
    /**
     * 聊天消息排序序号
     */
    public long index;
    /**
     * 消息类型
     */
    public int type;

    /**
     * Marker for an id that holds no valid message; no constructor assigns it, so a fresh Msg has
     * id 0 unless one is passed.
     */
    public static final long INVALID_MSG_ID = -1;

    public Msg() {
    }

    /**
     * Leaves id, index and type at 0, as the no-argument constructor also does.
     */
    public Msg(long time, int fromId, int toId) {
        this.time = time;
        this.fromId = fromId;
        this.toId = toId;
    }

    public Msg(long id, long time, int fromId, int toId) {
        this.id = id;
        this.time = time;
        this.fromId = fromId;
        this.toId = toId;
    }

}
