package com.fenviro.bearguard.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh and load-more. It adds no header row of its own, so click
 * positions count only the rows and headers the caller adds. The refresh state is drawn as a band
 * over the top of the list; onPullRefresh is posted, never called from inside refresh() or the
 * touch event. onLoadMore fires whenever scrolling stops with the last row visible, so there is
 * no load-more state to reset.
 */
public class CustomListView extends ListView {

    public interface OnPullRefreshListener {
        void onPullRefresh();
    }

    public interface onLoadMoreListener {
        void onLoadMore();
    }

    private OnPullRefreshListener mOnPullRefreshListener;
    private onLoadMoreListener mOnLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean isRefreshing;
    private boolean isPulling;
    private float mStartY;
    private int mPullHeight;
    private final int mRefreshHeight;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (48 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The view sets its own scroll listener; setting another one from outside replaces it and
        // stops load-more.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes headers and footers. With an empty list both sides are -1, so
                // onLoadMore would fire then too.
                if (scrollState == SCROLL_STATE_IDLE && mOnLoadMoreListener != null
                        && getLastVisiblePosition() == getCount() - 1) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.mOnPullRefreshListener = listener;
    }

    public void setOnLoadMoreListener(onLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.mEnableRefresh = enableRefresh;
    }

    /**
     * 显示刷新状态，稍后回调 onPullRefresh
     */
    public void refresh() {
        // Set first so touches cannot start a new pull while refreshing.
        isRefreshing = true;
        setPullHeight(mRefreshHeight);
        // Posted so the listener runs after this call returns. A listener must be set before
        // refresh() is called from outside.
        post(new Runnable() {
            @Override
            public void run() {
                mOnPullRefreshListener.onPullRefresh();
            }
        });
    }

    /**
     * Hides the band and lets pulls start again; when no refresh is running it only clears the
     * band.
     */
    public void refreshComplete() {
        isRefreshing = false;
        setPullHeight(0);
    }

    /**
     * The rows do not move; the band is drawn over them in dispatchDraw.
     */
    private void setPullHeight(int height) {
        mPullHeight = height;
        invalidate();
    }

    private boolean isAtTop() {
        // At the top when the adapter's first row is shown no higher than the top padding. An
        // empty list counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here for every gesture, because a child row may consume ACTION_DOWN before
            // onTouchEvent would see it.
            mStartY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, or without a listener, every event goes straight to
        // ListView.
        if (mEnableRefresh && !isRefreshing && mOnPullRefreshListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A pull starts only once the finger has moved down more than the touch slop
                    // with the list at the top.
                    if (!isPulling && isAtTop() && ev.getY() - mStartY > mTouchSlop) {
                        // 开始下拉：取消列表本身的点击、长按和滚动
                        isPulling = true;
                        // Restarting from here makes the band grow from zero instead of jumping by
                        // the slop.
                        mStartY = ev.getY();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (isPulling) {
                        // Half the finger travel, never negative. At density 2 the 96px refresh
                        // height needs 192px of travel.
                        setPullHeight((int) Math.max(0, (ev.getY() - mStartY) / 2));
                        // Consumed so the list does not scroll while pulling.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isPulling) {
                        isPulling = false;
                        // A cancelled gesture never refreshes, even past the threshold.
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullHeight >= mRefreshHeight) {
                            refresh();
                        } else {
                            setPullHeight(0);
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the band covers them.
        if (mPullHeight > 0) {
            mPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(0, 0, getWidth(), mPullHeight, mPaint);
            mPaint.setColor(0xFF808080);
            String text = isRefreshing ? "正在刷新..." : (mPullHeight >= mRefreshHeight ? "松开刷新" : "下拉刷新");
            // Adding a third of the text size roughly centres the text vertically in the band.
            canvas.drawText(text, getWidth() / 2f, mPullHeight / 2f + mPaint.getTextSize() / 3, mPaint);
        }
    }
}
