package com.fenviro.bearguard.child.community.bean;

/**
 * Platforms a post can be shared to.
 */
public enum ShareTarget {
    /** 微信 */
    WeiXin,
    /** 朋友圈 */
    Friends,
    /** QQ好友 */
    QQFriend,
    /** QQ空间 */
    QQZone,
    /** 新浪微博 */
    WeiBo,
}
