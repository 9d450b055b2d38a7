package com.fenviro.bearguard.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A–Z 快速索引条。触摸时在 TextView 中显示当前字母，并把列表滚到该字母的第一项；
 * alphaIndexer 的值是不含列表头的下标。
 */
public class QuickScrollBar extends View {

    public interface OnScrollListener {
        void onScroll(char alpha, int centerY);
    }

    /**
     * The order here is the order drawn top to bottom and the slot picked from the touch Y.
     */
    private static final String ALPHAS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private ListView mListView;
    private HashMap<Character, Integer> mAlphaIndexer;
    private TextView mTextView;
    private OnScrollListener mOnScrollListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF808080);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    public void setAlphaIndexer(HashMap<Character, Integer> alphaIndexer) {
        this.mAlphaIndexer = alphaIndexer;
    }

    public void setTextView(TextView textView) {
        this.mTextView = textView;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the height; onTouchEvent uses the same slice, so
        // drawn letters and touch areas line up.
        float itemHeight = getHeight() / (float) ALPHAS.length();
        for (int i = 0; i < ALPHAS.length(); i++) {
            canvas.drawText(String.valueOf(ALPHAS.charAt(i)), getWidth() / 2f,
                    itemHeight * i + itemHeight / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Release only hides the letter; the list stays at the last position.
            mTextView.setVisibility(INVISIBLE);
            return true;
        }
        float itemHeight = getHeight() / (float) ALPHAS.length();
        // Clamped so a finger dragged past either end still picks A or #. With a height of 540
        // each slot is 20, and y = 95 gives index 4, 'E'.
        int index = Math.max(0, Math.min(ALPHAS.length() - 1, (int) (event.getY() / itemHeight)));
        char alpha = ALPHAS.charAt(index);
        mTextView.setText(String.valueOf(alpha));
        mTextView.setVisibility(VISIBLE);
        // 索引的键可能是小写字母
        Integer position = mAlphaIndexer.get(Character.toLowerCase(alpha));
        if (position == null) {
            // A letter found in neither form leaves the list where it is.
            position = mAlphaIndexer.get(alpha);
        }
        if (position != null) {
            // setSelection counts header rows, so they are added to the header-free indexer value.
            mListView.setSelection(position + mListView.getHeaderViewsCount());
        }
        // Called on every move, even when the letter has no entry. The list, indexer, text view
        // and listener must all be set before the bar is touched.
        mOnScrollListener.onScroll(alpha, (int) (itemHeight * index + itemHeight / 2));
        return true;
    }
}
