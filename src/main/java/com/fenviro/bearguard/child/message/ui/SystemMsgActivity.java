/*
 * Shows system messages read from the local MsgDB, newest first. initData marks system messages
 * read and loads the first 10 rows. While the page is started, a receiver takes new-message
 * broadcasts, reads that many newest rows and puts them on top. Each pull refresh appends the next
 * 20 older rows, using the current list size as the offset. Marking read updates the database,
 * zeroes the shared system counter and sends a broadcast so other screens can update their counts.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.adapter.SystemMsgLvwAdapter;
import com.fenviro.bearguard.child.message.bean.SystemMsg;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends BaseActivity implements
        CustomListView.OnPullRefreshListener {
    private int mRecordStart;
    private CustomListView mMsgListView;
    private SystemMsgLvwAdapter mSystemMsgLvwAdapter;

    private List<SystemMsg> mMsgList = new ArrayList<SystemMsg>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so a missing action is
            // dropped first.
            if (intent == null || intent.getAction() == null) return;

            switch (intent.getAction()) {
                case "action.new.system.msg":
                    // The new ones are the latest, so they go at the top, and are read here.
                    List<SystemMsg> msgList = MsgDB.querySystemMsg(0, intent.getIntExtra("count", 0));
                    if (msgList != null) {
                        mMsgList.addAll(0, msgList);
                        refreshList();
                    }
                    // Runs even when nothing was read, because the user is looking at the page
                    // when the broadcast arrives.
                    setMsgRead();
                    break;
            }
        }
    };

    @Override
    protected void initView(View view) {
        mMsgListView = $(R.id.mMsgListView);
    }

    @Override
    protected void initData(Context context) {
        mSystemMsgLvwAdapter = new SystemMsgLvwAdapter(this, mMsgList);
        mMsgListView.setAdapter(mSystemMsgLvwAdapter);
        mMsgListView.setOnPullRefreshListener(this);
        mMsgListView.refresh();

        setMsgRead();

        List<SystemMsg> msgList = MsgDB.querySystemMsg(0, 10);
        if (msgList != null) {
            mRecordStart = msgList.size();
            mMsgList.addAll(msgList);
            refreshList();
        }
    }

    // 更新信息未读状态和数量
    private void setMsgRead() {
        MsgDB.setMsgIsRead(User.SYSTEM_ID, 1);
        MsgData.mMsgTotal.system = 0;
        // Ordered and tied to this permission, so only receivers that hold it get the count
        // change.
        sendOrderedBroadcast(new Intent("action.msg.count.changed"),
                "fenviro.permission.CHILD_MESSAGE");
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_system_msg;
    }

    @Override
    protected void viewClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.new.system.msg");
        // Paired with unregistering in onStop: broadcasts sent while the page is stopped are
        // missed, and those messages appear only through later database reads.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onPullRefresh() {
        mMsgListView.refreshComplete();

        // The offset is the current size; with 10 shown this reads rows 10 to 29, and after 2 new
        // ones are put on top a size of 12 skips exactly those.
        List<SystemMsg> msgList = MsgDB.querySystemMsg(mMsgList.size(), 20);
        if (msgList != null) {
            mMsgList.addAll(msgList);
            refreshList();
        }
    }

    private void refreshList() {
        if (mSystemMsgLvwAdapter != null) {
            mSystemMsgLvwAdapter.notifyDataSetChanged();
        }
    }
}
