/*
 * Screen showing comment notices for the current user in a pull-to-refresh list with paging.
 * Opening the screen requests a refresh. A refresh waits half a second and then replaces the list
 * with the first 20 items from ServerApi. Reaching the end appends the next 20 items, starting at
 * the current count. User clicks and row clicks are accepted but do nothing.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.message.adapter.CommentMsgLvwAdapter;
import com.fenviro.bearguard.child.message.bean.CommentMsg;
import com.fenviro.bearguard.child.test.ServerApi;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论消息列表
 */
public class CommentMsgActivity extends BaseActivity implements CustomListView.onLoadMoreListener,
        CustomListView.OnPullRefreshListener,
        OnUserClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter sees new items
     * once notifyDataSetChanged runs.
     */
    private List<CommentMsg> mMsgList = new ArrayList<>();

    private CommentMsgLvwAdapter mCommentMsgLvwAdapter;
    private CustomListView mMsgListView;

    @Override
    protected int bindLayout() {
        return R.layout.activity_comment_msg;
    }

    @Override
    protected void initView(View view) {
        mMsgListView = $(R.id.mMsgListView);
    }

    @Override
    protected void initData(Context context) {
        mCommentMsgLvwAdapter = new CommentMsgLvwAdapter(this, mMsgList);
        mMsgListView.setAdapter(mCommentMsgLvwAdapter);

        mMsgListView.setOnPullRefreshListener(this);
        mMsgListView.setOnLoadMoreListener(this);
        mCommentMsgLvwAdapter.setOnUserClickListener(this);
        mMsgListView.setOnItemClickListener(this);

        // Requests the first load only after the adapter and every listener above are registered.
        mMsgListView.refresh();
    }

    @Override
    protected void viewClick(View view) {

    }

    @Override
    public void onPullRefresh() {
        // Waits 500 ms. It stops the refresh indicator, then clears the list and refills it from
        // offset 0, so a refresh never keeps older pages.
        GuardApp.runDelay(500L, new Runnable() {
            @Override
            public void run() {
                mMsgListView.refreshComplete();
                mMsgList.clear();
                mMsgList.addAll(ServerApi.queryCommentMsgList(Me.getMyId(), 0, 20));
                refreshList();
            }
        });
    }

    private void refreshList() {
        if (mCommentMsgLvwAdapter != null)
            mCommentMsgLvwAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Uses the current size as the offset. For example, after 20 items the request asks for 20
        // items starting at index 20. This load runs at once, without the delay that refresh uses.
        mMsgList.addAll(ServerApi.queryCommentMsgList(Me.getMyId(), mMsgList.size(), 20));
        refreshList();
    }

    @Override
    public void onUserClick(User user) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

    }
}
