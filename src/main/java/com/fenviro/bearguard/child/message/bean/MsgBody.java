/*
 * Empty abstract base for message bodies; ChatMsgBody does not extend it.
 */
package com.fenviro.bearguard.child.message.bean;

public abstract class MsgBody {
}
