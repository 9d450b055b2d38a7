/*
 * Ranking screen. initView binds avatar, name and flower-count views for the top three places,
 * along with a list for the rest, and initData calls ServerApi.makeRankList. viewClick has no
 * handling, so taps on this screen do nothing here.
 */
package com.fenviro.bearguard.child.me;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.test.ServerApi;

/**
 * 排行榜
 */

public class RankActivity extends BaseActivity {

    private ImageView iv_rank_avatar_first;
    private ImageView iv_rank_avatar_second;
    private ImageView iv_rank_avatar_third;
    private TextView tv_rank_name_first;
    private TextView tv_rank_name_second;
    private TextView tv_rank_name_third;
    private TextView tv_flower_first;
    private TextView tv_flower_second;
    private TextView tv_flower_third;
    private ListView mRankListView;


    @Override
    protected int bindLayout() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initView(View parentView) {
        iv_rank_avatar_first = $(R.id.iv_rank_avatar_first);
        iv_rank_avatar_second = $(R.id.iv_rank_avatar_second);
        iv_rank_avatar_third = $(R.id.iv_rank_avatar_third);
        tv_rank_name_first = $(R.id.tv_rank_name_first);
        tv_rank_name_second = $(R.id.tv_rank_name_second);
        tv_rank_name_third = $(R.id.tv_rank_name_third);
        tv_flower_first = $(R.id.tv_flower_first);
        tv_flower_second = $(R.id.tv_flower_second);
        tv_flower_third = $(R.id.tv_flower_third);
        mRankListView = $(R.id.mRankListView);
    }

    @Override
    protected void initData(Context context) {
        // Only this call runs; none of the views bound in initView are written in this method.
        ServerApi.makeRankList();
    }

    @Override
    protected void viewClick(View view) {

    }
}
