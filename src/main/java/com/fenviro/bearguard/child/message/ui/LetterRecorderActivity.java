/*
 * Lists the child's conversation records, one per friend, and opens the chat with that friend on
 * an item tap or the friend's details on a user tap. The records live in the shared
 * MsgData.mLetterList, so they outlast this activity. A static flag limits the automatic refresh
 * on opening to the first time per process. A pull refresh waits 500 ms, then replaces the list
 * contents with ServerApi's records for the current user.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.adapter.LetterRecorderLvwAdapter;
import com.fenviro.bearguard.child.message.bean.LetterRecorder;
import com.fenviro.bearguard.child.test.ServerApi;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.widget.CustomListView;

import java.util.List;

public class LetterRecorderActivity extends BaseActivity implements
        CustomListView.onLoadMoreListener, CustomListView.OnPullRefreshListener,
        AdapterView.OnItemClickListener, OnUserClickListener {
    /**
     * Static, so it survives the activity; a reopened page shows the already filled shared list
     * without refreshing on its own.
     */
    private static boolean isRefreshed;

    private LetterRecorderLvwAdapter mLetterRecorderLvwAdapter;

    private CustomListView mUserListView;

    /**
     * Same list object as MsgData.mLetterList, so changes made here are seen by every other holder
     * of that list.
     */
    private List<LetterRecorder> mLetterList = MsgData.mLetterList;

    @Override
    protected void initView(View view) {
        mUserListView = $(R.id.mUserListView);
    }

    @Override
    protected void initData(Context context) {
        mLetterRecorderLvwAdapter = new LetterRecorderLvwAdapter(this,
                mLetterList);
        mUserListView.setAdapter(mLetterRecorderLvwAdapter);
        mUserListView.setOnPullRefreshListener(this);
        mUserListView.setOnLoadMoreListener(this);
        mUserListView.setOnItemClickListener(this);
        mLetterRecorderLvwAdapter.setOnUserClickListener(this);

        if (!isRefreshed) {
            mUserListView.refresh();
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_letter_recorder;
    }

    @Override
    protected void viewClick(View v) {

    }

    @Override
    public void onPullRefresh() {
        GuardApp.runDelay(500, new Runnable() {

            @Override
            public void run() {
                mUserListView.refreshComplete();

                // Clearing and refilling keeps the same list object the adapter holds; assigning a
                // new list would leave the adapter showing the old one.
                mLetterList.clear();
                mLetterList.addAll(ServerApi.queryLetterRecorderList(Me.getMyId()));
                refreshList();

                isRefreshed = true;
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    private void refreshList() {
        if (mLetterRecorderLvwAdapter != null) {
            mLetterRecorderLvwAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LetterRecorder letterRecorder = mLetterList.get(position);
        Intent intent = new Intent(this, LetterMsgActivity.class);
        // Passes the record's user as the "user" extra; LetterMsgActivity finishes right away
        // without it.
        intent.putExtra("user", letterRecorder.user);
        startActivity(intent);
    }

    @Override
    public void onUserClick(User user) {
        MsgUtils.goUserDetails(this, user);
    }
}
