package com.fenviro.bearguard.child.community;

import android.widget.TextView;

import com.fenviro.bearguard.child.widget.UserAvatarView;

/**
 * 列表项中用户头像、昵称和发布时间的公共视图
 */
public class UserViewHolder {
    /**
     * There is no constructor, so each field stays null until it is assigned.
     */
    public UserAvatarView mUserAvatarView;
    public TextView tv_nick;
    public TextView tv_publish_time;
}
