/*
 * Hosts the home screen: a pager of two fragments, message then me, above a bar of four tab
 * groups. initView finds the views. initData then builds the pager, registers the tab click
 * listeners and selects page 0. After that, clicks on the message and user groups move the pager,
 * and each page change restyles the tab labels, icons and status bar colour.
 */
package com.fenviro.bearguard.child.homepages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.common.MainFragmentPagerAdapter;
import com.fenviro.bearguard.child.community.CommunityFragment;
import com.fenviro.bearguard.child.me.MeFragment;
import com.fenviro.bearguard.child.message.MessageFragment;
import com.fenviro.bearguard.child.task.TaskFragment;
import com.fenviro.bearguard.child.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private CustomViewPager mViewPager;

    private ImageView iv_tab_task;
    private ImageView iv_tab_community;
    private ImageView iv_tab_message;
    private ImageView iv_tab_user;

    private TextView tv_tab_task;
    private TextView tv_tab_community;
    private TextView tv_tab_message;
    private TextView tv_tab_user;

    private ViewGroup vg_tab_task;
    private ViewGroup vg_tab_community;
    private ViewGroup vg_tab_message;
    private ViewGroup vg_tab_user;

    /**
     * List order fixes page indexes: 0 is the message page and 1 the me page; viewClick,
     * updateTabUI and onPageSelected rely on these numbers.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private TaskFragment mTaskFragment; // 任务
    private CommunityFragment mCommunityFragment; // 社区
    private MessageFragment mMessageFragment; // 消息
    private MeFragment mMeFragment; // 我的

    private MainFragmentPagerAdapter mMainFragmentPagerAdapter;

    @Override
    protected int bindLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView(View rootView) {
        mViewPager = $(R.id.mViewPager);

        vg_tab_task = $(R.id.vg_tab_task);
        vg_tab_community = $(R.id.vg_tab_community);
        vg_tab_message = $(R.id.vg_tab_message);
        vg_tab_user = $(R.id.vg_tab_user);

        iv_tab_task = $(R.id.iv_tab_task);
        iv_tab_community = $(R.id.iv_tab_community);
        iv_tab_message = $(R.id.iv_tab_message);
        iv_tab_user = $(R.id.iv_tab_user);

        tv_tab_task = $(R.id.tv_tab_task);
        tv_tab_community = $(R.id.tv_tab_community);
        tv_tab_message = $(R.id.tv_tab_message);
        tv_tab_user = $(R.id.tv_tab_user);
    }

    @Override
    protected void initData(Context context) {
        // The pager must have its adapter before selectTab sets an item, so initViewPager comes
        // first.
        initViewPager();
        initEvent();
        selectTab(0);
    }

    /**
     * 选中事件
     * @param tabId
     */
    private void selectTab(int tabId) {
        mViewPager.setCurrentItem(tabId);
        // updateTabUI is also called directly because a pager already on page 0 reports no
        // selection change when asked to show page 0.
        updateTabUI(tabId);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        vg_tab_task.setOnClickListener(this);
        vg_tab_community.setOnClickListener(this);
        vg_tab_message.setOnClickListener(this);
        vg_tab_user.setOnClickListener(this);
    }

    /**
     * 按钮点击事件
     * @param view
     */
    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.vg_tab_message:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.vg_tab_user:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mViewPager.setNoScroll(true);

        mMessageFragment = new MessageFragment();
        mMeFragment = new MeFragment();

        mFragmentList.add(mMessageFragment);
        mFragmentList.add(mMeFragment);

        mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        // A limit of 2 is at least the page count minus one, so both fragments stay attached and
        // keep their state while the other page shows.
        mViewPager.setOffscreenPageLimit(2); // 设置最大支持页面
        mViewPager.setAdapter(mMainFragmentPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabUI(position);
        // getChildCount counts the pager's attached child views; with both pages attached it is 2,
        // so page 0 gets a white status bar and page 1 the yellow 0xFFFFC600.
        if (position < (mViewPager.getChildCount() - 1)) {
            setStatusBarColor(0xFFFFFFFF);
        } else {
            setStatusBarColor(0xFFFFC600);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateTabUI(int position) {
        // Every tab is first reset to grey 0xFF888888, then only the selected one gets 0xFFFF696A;
        // a position outside 0..1 leaves every tab grey.
        tv_tab_message.setTextColor(0xFF888888);
        tv_tab_user.setTextColor(0xFF888888);
        iv_tab_message.setImageResource(R.drawable.logo_notification);
        iv_tab_user.setImageResource(R.drawable.logo_notification);
        switch (position) {
            case 0:
                tv_tab_message.setTextColor(0xFFFF696A);
                iv_tab_message.setImageResource(R.drawable.logo_notification);
                break;
            case 1:
                tv_tab_user.setTextColor(0xFFFF696A);
                iv_tab_user.setImageResource(R.drawable.logo_notification);
                break;
            default:
                break;
        }
    }
}
