/*
 * Holds one community post: its author, text, topic and category names, image paths, counters and
 * the viewer's liked and favoured flags. It also declares constants for access level, post type,
 * default text and size limits.
 */
package com.fenviro.bearguard.child.community.bean;

import com.fenviro.bearguard.child.user.User;

import java.io.Serializable;

public class Blog extends Post implements Serializable {
    /** 公开 */
    public static final int ACCESS_PUBLIC = 0;
    /** 私密 */
    public static final int ACCESS_PRIVATE = 1;
    /** 普通 */
    public static final int TYPE_NORMAL = 0;
    /** 任务 */
    public static final int TYPE_TASK = 1;
    public static final String DEFAULT_CONTENT = "分享图片";
    /**
     * These limits are only declared here; nothing in this class checks content or images against
     * them.
     */
    public static final int MAX_BLOG_TEXT_LENGTH = 100;

    public static final int MAX_BLOG_IMAGE_COUNT = 9;
    public static final int MAX_UPLOAD_IMAGE_COUNT = 9;

    /**
     * This String id, along with fromUser and publishTime below, hides the same-named field
     * inherited from Post. Code that holds the object as a Post reads Post's copies, not these.
     */
    public String id;
    public String content;
    public String topicName;
    public String categoryCode;
    /** 发布人 */
    public User fromUser;
    public int CommentCount;
    /** 发布时间 */
    public long publishTime;
    public String[] images;
    public int type;
    /**
     * A new post is public until this field is set to ACCESS_PRIVATE.
     */
    public int accessLimit = ACCESS_PUBLIC;
    public int likeCount;
    public int forwardCount;
    public boolean isFavored;
    public boolean isLiked;

    public Blog() {}

    /**
     * Sets only the identity, author, time, category and topic; content, images, type and counters
     * stay at null, zero or false.
     */
    public Blog(String id, User fromUser, long publishTime, String categoryCode, String topicName) {
        this.id = id;
        this.fromUser = fromUser;
        this.publishTime = publishTime;
        this.categoryCode = categoryCode;
        this.topicName = topicName;
    }
}
