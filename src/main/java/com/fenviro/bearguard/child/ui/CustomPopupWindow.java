/*
 * A PopupWindow that appears at the bottom of a parent view and dims that parent while open. Both
 * constructors set a transparent background and the dialog_anim animation style, and register the
 * window as its own dismiss listener. showAsBottom turns the parent's background black and fades
 * its alpha from 1.0 to 0.5; onDismiss fades it back to 1.0. The parent must be set through the
 * constructor or setParentView before showAsBottom, as it is the window's anchor.
 */
package com.fenviro.bearguard.child.ui;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.fenviro.bearguard.child.R;

public class CustomPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private View mParentView;

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        init();
    }

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable, View mParentView) {
        super(contentView, width, height, focusable);
        this.mParentView = mParentView;
        init();
    }

    private void init() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.dialog_anim);
        // Replacing this listener elsewhere stops onDismiss from restoring the parent's alpha.
        setOnDismissListener(this);
    }

    public void showAsBottom() {
        if (mParentView != null) {
            // The black background makes the lowered alpha read as darkening.
            mParentView.setBackgroundColor(Color.BLACK);
        }
        // Over 200 ms the animated value is divided by 100 to give the alpha, so 75 gives 0.75.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(100, 50);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (mParentView != null) mParentView.setAlpha(value / 100f);
            }
        });
        valueAnimator.start();
        showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
    }

    public void setParentView(View parentView) {
        this.mParentView = parentView;
    }

    @Override
    public void onDismiss() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(50, 100);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (mParentView != null) mParentView.setAlpha(value / 100f);
            }
        });
        valueAnimator.start();
    }
}
