package com.mbg.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.mbg.library pull-to-refresh library (not served by any registry): a
 * RelativeLayout around a list. Pulling down while the list is at its top moves the content down
 * and shows a spinner; let go past the threshold, it calls every positive refresh listener and
 * keeps the spinner until positiveRefreshComplete. There is no pull-up (negative) refresh.
 */
public class RefreshRelativeLayout extends RelativeLayout {

    private final List<ISingleRefreshListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private final int mThreshold;
    private ProgressBar mProgressBar;
    private boolean mRefreshing;
    private float mDownY;
    private float mOffset;

    public RefreshRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // added after the inflated children, so it is drawn above the list
        mProgressBar = new ProgressBar(getContext());
        LayoutParams params = new LayoutParams(mThreshold / 2, mThreshold / 2);
        params.addRule(CENTER_HORIZONTAL);
        params.topMargin = mThreshold / 4;
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, params);
    }

    /**
     * Pull-up refresh does not exist in this stand-in, so there is nothing to switch.
     */
    public void setNegativeEnable(boolean enable) {
    }

    public void addPositiveRefreshListener(ISingleRefreshListener listener) {
        mListeners.add(listener);
    }

    public void positiveRefreshComplete() {
        mRefreshing = false;
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return !mRefreshing && ev.getY() - mDownY > mTouchSlop && !canContentScrollUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mRefreshing) {
                    break;
                }
                setOffset(Math.max(0, (event.getY() - mDownY) / 2));
                mProgressBar.setVisibility(mOffset > 0 ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean refresh = mOffset >= mThreshold && event.getActionMasked() == MotionEvent.ACTION_UP;
                setOffset(0);
                if (refresh) {
                    mRefreshing = true;
                    for (ISingleRefreshListener listener : new ArrayList<>(mListeners)) {
                        listener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    mProgressBar.setVisibility(GONE);
                }
                break;
        }
        return true;
    }

    private boolean canContentScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void setOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar) {
                child.setTranslationY(offset);
            }
        }
    }
}
