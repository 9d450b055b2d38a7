/*
 * Shows friend requests from the shared MsgData.mNewFriendMsgList. When the adapter reports an
 * accept tap with a row position, the matching message is marked accepted in place and the list is
 * redrawn. No request is sent from here, and the flag change stays in the shared list for other
 * screens to see.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.adapter.NewFriendMsgLvwAdapter;
import com.fenviro.bearguard.child.message.bean.NewFriendMsg;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.util.List;

public class NewFriendMsgActivity extends BaseActivity implements
        NewFriendMsgLvwAdapter.OnAcceptClickListener {

    private ListView mNewFriendListView;
    private NewFriendMsgLvwAdapter mNewFriendMsgLvwAdapter;

    private List<NewFriendMsg> mNewFriendMsgList = MsgData.mNewFriendMsgList;

    @Override
    protected void initView(View view) {
        mNewFriendListView = $(R.id.mNewFriendListView);
    }

    @Override
    protected void initData(Context context) {
        mNewFriendMsgLvwAdapter = new NewFriendMsgLvwAdapter(this,
                mNewFriendMsgList);
        mNewFriendListView.setAdapter(mNewFriendMsgLvwAdapter);
        mNewFriendMsgLvwAdapter.setOnAcceptClickListener(this);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_new_friend_msg;
    }

    @Override
    protected void viewClick(View v) {

    }

    @Override
    public void onAcceptClick(int position) {
        // The adapter's position indexes the same list it was built from, so it maps straight to
        // the message.
        NewFriendMsg newFriendMsg = mNewFriendMsgList.get(position);
        ToastUtils.show(this, "已接受：" + position);
        // Changes the shared object itself, so the accepted state lasts as long as MsgData's list.
        newFriendMsg.isAccepted = true;
        refreshList();
    }

    private void refreshList() {
        if (mNewFriendMsgLvwAdapter != null) {
            mNewFriendMsgLvwAdapter.notifyDataSetChanged();
        }
    }
}
