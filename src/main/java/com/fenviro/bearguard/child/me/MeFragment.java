/*
 * Shows a profile page with an avatar, nick, description, three counters and four tappable rows.
 * initView finds the views, and initData fills the header and counters and then sets this fragment
 * as the click listener on every row. Only the vg_my_info row acts: it opens MyInfoActivity for a
 * result, and a RESULT_OK reply redraws the avatar, nick and description.
 */
package com.fenviro.bearguard.child.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.common.BaseFragment;
import com.fenviro.bearguard.child.community.BlogUtils;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.UserUtils;
import com.fenviro.bearguard.child.widget.UserAvatarView;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private UserAvatarView mAvatarView;
    private TextView tv_nick;
    private TextView tv_desc;
    private TextView tv_like_count;
    private TextView tv_follow_count;
    private TextView tv_fans_count;

    private ViewGroup vg_home_page;
    private ViewGroup vg_ranking;
    private ViewGroup vg_my_info;
    private ViewGroup vg_my_favor;

    /**
     * Request code matched in onActivityResult so that only a result from MyInfoActivity refreshes
     * the header.
     */
    private static final int REQUEST_CHANGE_MY_INFO = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView(View parentView, Bundle savedInstanceState) {
        // Each view is cast explicitly; a layout element of a different type would throw
        // ClassCastException here.
        mAvatarView = (UserAvatarView) $(R.id.mAvatarView);
        tv_nick = (TextView) $(R.id.tv_nick);
        tv_desc = (TextView) $(R.id.tv_desc);
        tv_like_count = (TextView) $(R.id.tv_like_count);
        tv_follow_count = (TextView) $(R.id.tv_follow_count);
        tv_fans_count = (TextView) $(R.id.tv_fans_count);
        vg_home_page = (ViewGroup) $(R.id.vg_home_page);
        vg_ranking = (ViewGroup) $(R.id.vg_ranking);
        vg_my_info = (ViewGroup) $(R.id.vg_my_info);
        vg_my_favor = (ViewGroup) $(R.id.vg_my_favor);
    }


    @Override
    protected void initData(View parentView) {
        initUserInfo();
        // All four rows share this listener, but onClick handles only vg_my_info.
        vg_home_page.setOnClickListener(this);
        vg_ranking.setOnClickListener(this);
        vg_my_info.setOnClickListener(this);
        vg_my_favor.setOnClickListener(this);
    }


    private void initUserInfo() {
        updateMyInfo();
        // The counters are formatted from literal numbers by BlogUtils.makeTotalNumber, and only
        // updateMyInfo runs again after an edit.
        tv_like_count.setText(BlogUtils.makeTotalNumber(14092));
        tv_follow_count.setText(BlogUtils.makeTotalNumber(2345));
        tv_fans_count.setText(BlogUtils.makeTotalNumber(12));

    }

    /**
     * 刷新用户信息
     */
    private void updateMyInfo() {
        // The avatar gets the whole info object, and the nick is shown as is, with no fallback
        // text.
        mAvatarView.setUser(Me.getMyInfo());
        tv_nick.setText(Me.getMyNick());
        tv_desc.setText(UserUtils.makeUserDesc(Me.getMyInfo().desc));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_my_info:
                // Started through the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), MyInfoActivity.class), REQUEST_CHANGE_MY_INFO);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE_MY_INFO && resultCode == Activity.RESULT_OK) {//如果修改了用户资料
            updateMyInfo();
        }
    }
}
