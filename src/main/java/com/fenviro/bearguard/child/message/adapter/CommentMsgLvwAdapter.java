/*
 * Shows notifications about comments and replies. Each row pairs the text being answered with the
 * answering post, along with its author's avatar, nickname and publish time. The source text comes
 * from the first non-null of sourceReply, sourceComment and sourceBlog, in that order. The
 * answering post is filled in according to whether replyPost is a Reply or a Comment. Taps on the
 * avatar or the nickname pass that post's author to an OnUserClickListener set by the caller.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.community.BlogUtils;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.community.UserViewHolder;
import com.fenviro.bearguard.child.community.bean.Comment;
import com.fenviro.bearguard.child.community.bean.Reply;
import com.fenviro.bearguard.child.message.bean.CommentMsg;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.util.TXUtils;

import java.util.List;

/**
 * <p>
 *     评论消息列表ListView适配器
 * </p>
 */

public class CommentMsgLvwAdapter extends BaseAdapter {

    private List<CommentMsg> mList;
    private Context context;
    private OnUserClickListener onUserClickListener;

    public CommentMsgLvwAdapter(Context context, List<CommentMsg> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View itemView;
        // Only a new row is inflated and looked up; a recycled row takes its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.lv_item_comment_msg, null);

            holder.mUserAvatarView = itemView.findViewById(R.id.mUserAvatarView);
            holder.tv_publish_time = itemView.findViewById(R.id.tv_publish_time);
            holder.tv_nick = itemView.findViewById(R.id.tv_nick);
            holder.mUserAvatarView = itemView.findViewById(R.id.iv_head);
            holder.tv_reply_content = itemView.findViewById(R.id.tv_reply_content);
            holder.tv_src_content = itemView.findViewById(R.id.tv_src_content);
            holder.tv_reply = itemView.findViewById(R.id.tv_reply);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        CommentMsg replyMsg = mList.get(position);

        // The order of the checks sets the priority. A message that carries both a source reply
        // and a source comment shows the reply's text.
        String srcContent;
        //原文内容
        if (replyMsg.sourceReply != null) {
            srcContent = replyMsg.sourceReply.content;
            holder.tv_src_content.setText(srcContent);
        } else if (replyMsg.sourceComment != null) {
            srcContent = replyMsg.sourceComment.content;
            holder.tv_src_content.setText(srcContent);
        } else if (replyMsg.sourceBlog != null) {
            if (TXUtils.has(replyMsg.sourceBlog.content)) {
                holder.tv_src_content.setText(replyMsg.sourceBlog.content);
            } else {
                // A source blog with no text shows this fixed label instead of an empty line.
                holder.tv_src_content.setText("分享图片");
            }

        } else {
            // The source line is cleared when there is no source, so a recycled row does not keep
            // old text.
            holder.tv_src_content.setText("");
        }

        // If replyPost is neither a Reply nor a Comment, fromUser stays null, the author views
        // keep what this row showed before, and both click listeners pass null.
        User fromUser = null;

        //回复内容
        if (replyMsg.replyPost instanceof Reply) {
            Reply reply = (Reply) replyMsg.replyPost;
            fromUser = reply.fromUser;

            holder.mUserAvatarView.setUser(reply.fromUser);
            holder.tv_nick.setText(reply.fromUser.nick);

            holder.tv_publish_time.setText(BlogUtils.makePublishTime(reply.publishTime));
            holder.tv_reply_content.setText(reply.content);
        } else if (replyMsg.replyPost instanceof Comment) {
            Comment comment = (Comment) replyMsg.replyPost;
            fromUser = comment.fromUser;

            holder.mUserAvatarView.setUser(comment.fromUser);
            holder.tv_nick.setText(comment.fromUser.nick);

            holder.tv_publish_time.setText(BlogUtils.makePublishTime(comment.publishTime));
            holder.tv_reply_content.setText(comment.content);
        }

        // The anonymous listeners below need a final copy of fromUser, and a single copy serves
        // both the avatar and the nickname.
        final User finalFromUser = fromUser;
        holder.mUserAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(finalFromUser);
                }
            }
        });

        holder.tv_nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(finalFromUser);
                }
            }
        });

        return itemView;
    }

    /**
     * mUserAvatarView, tv_nick and tv_publish_time are not declared here; they come from
     * UserViewHolder.
     */
    class ViewHolder extends UserViewHolder {

        TextView tv_src_content;
        TextView tv_reply_content;
        TextView tv_reply;
    }

    /**
     * Only the reference changes; the caller must refresh the ListView to see the new data.
     */
    public void setList(List<CommentMsg> mList) {
        this.mList = mList;
    }

    public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }
}
