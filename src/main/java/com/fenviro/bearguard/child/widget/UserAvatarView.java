package com.fenviro.bearguard.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 用户头像：一个填满本控件的圆形头像
 */
public class UserAvatarView extends FrameLayout {

    private CircleImageView mHeadView;

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeadView = new CircleImageView(context);
        // The circle fills this frame in both directions, so the avatar takes whatever size the
        // frame is given.
        addView(mHeadView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getHeadView() {
        return mHeadView;
    }

    public void setUser(User user) {
        UserUtils.loadUserLogo(mHeadView, user);
    }

    /**
     * This overload reads user.headUrl itself, so a null user throws here before UserUtils is
     * reached.
     */
    public void setUser(User user, int defaultResId) {
        UserUtils.loadUserLogo(mHeadView, user.headUrl, defaultResId);
    }
}
