/*
 * Flags for how another user relates to the current one: followed, friend or fan.
 */
package com.fenviro.bearguard.child.user;

public class UserRelation {
    public boolean isFollowed;
    public boolean isMyFriend;
    public boolean isMyFans;
}
