/*
 * Groups a comment notice. It holds the blog the notice is about, the comment and second-level
 * reply being answered when there is one, and the post written in reply. Each constructor fills
 * one more level of the thread, and any field it does not take stays null.
 */
package com.fenviro.bearguard.child.message.bean;

import com.fenviro.bearguard.child.community.bean.Blog;
import com.fenviro.bearguard.child.community.bean.Comment;
import com.fenviro.bearguard.child.community.bean.Post;
import com.fenviro.bearguard.child.community.bean.Reply;

public class CommentMsg {

    public Blog sourceBlog;
    public Comment sourceComment;//评论原文
    public Reply sourceReply;//二级回复原文
    public Post replyPost;//回复帖

    /**
     * Reply made directly on the blog, so sourceComment and sourceReply stay null.
     */
    public CommentMsg(Blog sourceBlog, Post replyPost) {
        this.sourceBlog = sourceBlog;
        this.replyPost = replyPost;
    }

    public CommentMsg(Blog sourceBlog, Comment sourceComment, Post replyPost) {
        this.sourceBlog = sourceBlog;
        this.sourceComment = sourceComment;
        this.replyPost = replyPost;
    }

    public CommentMsg(Blog sourceBlog, Comment sourceComment, Reply sourceReply, Post replyPost) {
        this.sourceBlog = sourceBlog;
        this.sourceComment = sourceComment;
        this.sourceReply = sourceReply;
        this.replyPost = replyPost;
    }
}
