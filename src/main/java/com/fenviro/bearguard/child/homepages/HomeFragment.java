/*
 * Shows one page of an app grid inside MainActivity, with the page index passed in through
 * newInstance's arguments. initData reads layout params, column count and this page's app list
 * from the host activity and binds them through AppGvwAdapter. Page 0 also gets a clock header,
 * refreshed by a runnable on the activity's handler while the fragment is resumed. The host can
 * swap apps, change columns, resize the header and drive transition effects, which restoreView
 * undoes.
 */
package com.fenviro.bearguard.child.homepages;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.app.AppGvwAdapter;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppLayoutParams;
import com.fenviro.bearguard.child.app.constants.AppID;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in initData; updateLayoutParams, changePage and the clock runnable use it, so they
     * need initData to have run.
     */
    private MainActivity mActivity;

    private boolean isInited; // 是否初始化
    private boolean isCreated;// 是否创建
    /**
     * While true, the clock runnable reposts itself; onPause clears it to end the chain.
     */
    private boolean isUpdateTime; // 更新时间

    private GridView mAppGridView;
    private AppGvwAdapter mAppGvwAdapter; // 应用适配器
    private List<App> mAppList = new LinkedList<>();
    private AppLayoutParams mAppLayoutParams;
    private View contentView;
    private int page;


    /**
     * 时间固定头
     */
    private FrameLayout mFixedView;
    // 时间
    private TextView tv_time;
    // 日期
    private TextView tv_date;
    // 系统时间容器
    private LinearLayout mTimeView;

    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable posts itself again 5000 ms later, so the shown minute can lag the real
            // time by up to five seconds.
            Date date = Calendar.getInstance().getTime();
            tv_time.setText(DateTimeUtils.format(date, "H : mm"));
            tv_date.setText(DateTimeUtils.formatMonthDay(date) + DateTimeUtils.formatWeek(date));
            if (GuardApp.isDebug()) {
                tv_date.append("（服务器）");
            }
            if (isUpdateTime) {
                mActivity.getHandler().postDelayed(this, 5000);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isCreated = contentView != null;
        contentView = inflater.inflate(R.layout.fragment_home, container, false);

        initView();
        return contentView;
    }

    private void initView() {
        mAppGridView = contentView.findViewById(R.id.mAppGridView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // getArguments is null unless arguments were set, as newInstance does, so this line needs
        // them.
        page = getArguments().getInt("page");
        mActivity = (MainActivity) getActivity();
        mAppLayoutParams = mActivity.getAppLayoutParams();
        mAppGridView.setNumColumns(mActivity.getColumnCount());
        // This second call replaces the count set just before, so the grid ends up with
        // mAppLayoutParams.columns columns.
        mAppGridView.setNumColumns(mAppLayoutParams.columns);
        mAppList = mActivity.getAppMap().get(page);
        mAppGvwAdapter = new AppGvwAdapter(mActivity, mAppList, mAppLayoutParams);
        mAppGridView.setAdapter(mAppGvwAdapter);
        // 添加分页固定头
        if (page == 0) {
            // The header is inflated with no parent, so its height is set explicitly to one grid
            // item, e.g. 180 pixels when itemHeight is 180.
            mFixedView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_home_first, null);
            mFixedView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAppLayoutParams.itemHeight);
            mFixedView.setLayoutParams(lpp);

            mTimeView = mFixedView.findViewById(R.id.mTimeView);
            tv_time = mTimeView.findViewById(R.id.tv_time);
            tv_date = mTimeView.findViewById(R.id.tv_date);
            ((LinearLayout) contentView).addView(mFixedView, 0);
            // The header sits at index 0 above the grid, so the contentView root must be a
            // LinearLayout; the clock can start now that its text views are found.
            initSystemTime();
            mTimeView.setOnClickListener(this);
        }
        isInited = true;
    }

    /**
     * 更新应用布局参数
     */
    public void updateLayoutParams() {
        mAppLayoutParams = mActivity.getAppLayoutParams();
        // 更新时间显示
        if (page == 0 && null != mFixedView) {
            Dbg.print("fixedView itemHeight:" + mAppLayoutParams.itemHeight);
            UIUtils.setViewHeight(mFixedView, mAppLayoutParams.itemHeight);
        }
    }

    /**
     * 初始化系统时间
     */
    private void initSystemTime() {
        initTimeFont();
        // Time digits take half an item's height in pixels, e.g. itemHeight 201 gives 100 px after
        // integer division.
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAppLayoutParams.itemHeight / 2);
        tv_date.setTextSize(14);
        updateTime();
    }

    /**
     * 更新系统时间
     */
    private void updateTime() {
        isUpdateTime = true;
        mActivity.getHandler().post(mTimeRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isInited keeps onResume from starting the clock before initData has found the views;
        // the clock goes with the header, which changePage leaves where it is.
        if (null != mFixedView && isInited) {
            updateTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag and removing the queued runnable together stop the clock until
        // updateTime runs again.
        if (null != mFixedView) {
            isUpdateTime = false;
            mActivity.getHandler().removeCallbacks(mTimeRunnable);
        }
    }

    private void initTimeFont() {
        try {
            // A missing or unreadable font asset is swallowed, and the time keeps the default
            // typeface.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Titillium.otf");
            tv_time.setTypeface(typeface);
        } catch (Throwable throwable) {

        }
    }

    public static HomeFragment newInstance(int page) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * 切换页面
     *
     * @param page
     */
    public void changePage(int page) {
        this.page = page;
        // 更新应用
        mAppList = mActivity.getAppMap().get(page);
        mAppGvwAdapter.setList(mAppList);
    }

    /**
     * 设置列数
     *
     * @param columnCount
     */
    public void setColumnCount(int columnCount) {
        mAppGridView.setNumColumns(columnCount);
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        if (null != mAppGvwAdapter) {
            mAppGvwAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Fades and scales the view about its centre, so it must already be measured. With isAddition,
     * progress 0 gives alpha 1 and scale 1, and progress 1 gives alpha 0 and scale 0.5. Otherwise
     * progress 0 gives alpha 0 and scale 0.5, and progress 1 gives alpha 1 and scale 1.
     */
    public void setDepth(float progress, boolean isAddition) {
        //附加
        if (isAddition) {
            contentView.setAlpha(1 - progress);
            contentView.setPivotX(contentView.getMeasuredWidth() / 2);
            contentView.setPivotY(contentView.getMeasuredHeight() / 2);
            contentView.setScaleX((2 - progress) * 0.5f);
            contentView.setScaleY((2 - progress) * 0.5f);
        }
        //退出
        else {
            contentView.setAlpha(progress);
            contentView.setPivotX(contentView.getMeasuredWidth() / 2);
            contentView.setPivotY(contentView.getMeasuredHeight() / 2);

            contentView.setScaleX((progress + 1) * 0.5f);
            contentView.setScaleY((progress + 1) * 0.5f);
        }
    }


    /**
     * Stretches only horizontally, anchored at the right edge when isAddition is true and at the
     * left edge otherwise; progress 0.5 shows the view at half width against that edge.
     */
    public void setPush(float progress, boolean isAddition) {
        float width;
        //附加
        if (isAddition) {
            width = contentView.getMeasuredWidth();
        } else {
            width = 0;
        }
        contentView.setPivotX(width);
        contentView.setPivotY(0);
        contentView.setScaleX(progress);
    }

    /**
     * 翻转
     *
     * @param interpolatedTime
     * @param reverse
     */
    public void setReversal(float interpolatedTime, boolean reverse) {
        // In reverse the view turns about its right edge: the angle runs from 360 at time 0 down
        // toward 270 near 0.5, then holds at 90. Otherwise it turns about its left edge, held
        // edge-on at 90 for the first half, then going from 90 at 0.5 through 45 at 0.75 to 0 at
        // 1.
        if (reverse) {
            // 附加
            contentView.setPivotX(contentView.getMeasuredWidth());
            contentView.setPivotY(contentView.getMeasuredHeight() / 2);
            if (interpolatedTime < 0.5f) {
                contentView.setRotationY(180f + 180 * (1 - interpolatedTime));
            } else {
                contentView.setRotationY(90f);
            }
        } else {
            // 退出
            contentView.setPivotX(0);
            contentView.setPivotY(contentView.getMeasuredHeight() / 2);
            if (interpolatedTime >= 0.5f) {
                contentView.setRotationY(90f - 90 * (interpolatedTime / 0.5f - 1));
            } else {
                contentView.setRotationY(90f);
            }
        }
    }

    /**
     * 设置旋转角度
     *
     * @param interpolatedTime
     * @param reverse
     */
    public void setRotation(float interpolatedTime, boolean reverse) {
        // centerX and centerY hold the full width and height, and only X is halved, so the pivot
        // is the bottom centre. In reverse the angle goes from 360 at time 0 to 270 at 1;
        // otherwise from 90 to 0.
        int centerX = contentView.getMeasuredWidth();
        int centerY = contentView.getMeasuredHeight();

        contentView.setPivotX(centerX / 2);
        contentView.setPivotY(centerY);

        if (reverse) {
            contentView.setRotation(270 + 90 * (1 - interpolatedTime));
        } else {
            contentView.setRotation(90 * (1 - interpolatedTime));
        }
    }

    /**
     * 获取实体view
     *
     * @return
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 获取GridView
     * @return
     */
    public GridView getGridView(){
        return mAppGridView;
    }

    /**
     * 还原View，动画结束后调用
     */
    public void restoreView() {
        // Every property the effect methods touch returns to its default, so the next effect
        // starts from an untransformed, opaque view.
        contentView.setPivotX(0);
        contentView.setPivotY(0);
        contentView.setScaleX(1);
        contentView.setScaleY(1);
        contentView.setTranslationX(0);
        contentView.setTranslationY(0);
        contentView.setRotation(0);
        contentView.setRotationX(0);
        contentView.setRotationY(0);
        // 透明度
        contentView.setAlpha(1);
    }

    @Override
    public void onClick(View v) {
        // mTimeView is the only view given this listener; a tap asks AppUtils to run the app with
        // id AppID.System.clock.
        switch (v.getId()){
            case R.id.mTimeView:
                Dbg.print("调用时钟");
                AppUtils.runApp(getContext(), AppID.System.clock);
                break;
        }
    }
}
