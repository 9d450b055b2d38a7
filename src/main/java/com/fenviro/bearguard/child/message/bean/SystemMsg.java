/*
 * System notice with a title and text, and an html field that no constructor sets.
 */
package com.fenviro.bearguard.child.message.bean;

/**
 * 系统消息
 */
public class SystemMsg extends Msg {

    public String html;
    public String title;
    public String content;

    public SystemMsg() {
    }

    public SystemMsg(long time, int fromId, int toId, String title, String content) {
        super(time, fromId, toId);
        this.title = title;
        this.content = content;
    }

}
