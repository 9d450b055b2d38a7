package com.fenviro.bearguard.child.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;

/**
 * 标题栏：返回按钮和左侧标题。返回按钮默认关闭所在的 Activity，设置了自定义监听后只调用该监听。
 */
public class TitleLayout extends LinearLayout {

    private ImageView mBackImageView;
    private TextView mLeftTextView;
    private View.OnClickListener mCustomBackListener;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        mBackImageView = new ImageView(context);
        mBackImageView.setImageResource(R.drawable.abc_ic_ab_back_material);
        mBackImageView.setPadding(padding, padding, padding, padding);
        // A 48dp square with 12dp padding on each side leaves 24dp for the icon.
        addView(mBackImageView, new LayoutParams((int) (48 * density), (int) (48 * density)));
        mLeftTextView = new TextView(context);
        // setTextSize(float) takes scaled pixels, so this is 18sp.
        mLeftTextView.setTextSize(18);
        mLeftTextView.setTextColor(0xFF333333);
        addView(mLeftTextView);

        // Without a custom listener, getContext() must be an Activity itself; the cast throws for
        // any other context, including a wrapper around an Activity.
        mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomBackListener != null) {
                    mCustomBackListener.onClick(v);
                } else {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public ImageView getBackImageView() {
        return mBackImageView;
    }

    public TextView getLeftTextView() {
        return mLeftTextView;
    }

    public void setLeftTitle(String title) {
        mLeftTextView.setText(title);
    }

    /**
     * Passing null restores finishing the Activity.
     */
    public void setCustomBackListener(View.OnClickListener listener) {
        this.mCustomBackListener = listener;
    }
}
