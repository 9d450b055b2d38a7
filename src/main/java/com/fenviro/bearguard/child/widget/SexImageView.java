package com.fenviro.bearguard.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.user.Sex;

/**
 * 性别标记：男、女各显示一个图标，未设置时隐藏
 */
public class SexImageView extends ImageView {

    public SexImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSex(int sex) {
        setVisibility(sex == Sex.Boy || sex == Sex.Girl ? VISIBLE : GONE);
        // The icon is set even when the view is hidden; any value other than Girl gets the boy
        // icon.
        setImageResource(sex == Sex.Girl ? R.drawable.ic_head_girl : R.drawable.ic_head_boy);
    }
}
