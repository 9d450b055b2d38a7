/*
 * Screen listing blocked users from the shared MsgData.mBlackList. The adapter shows that same
 * list and calls back with a row position when its remove control is used; the entry is then
 * dropped and the list is redrawn.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.adapter.BlackListLvwAdapter;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.util.List;

/**
 * 黑名单
 */
public class BlackListActivity extends BaseActivity implements BlackListLvwAdapter.OnRemoveBlackListListener {

    /**
     * Refers to the shared list itself, so removing from MsgData.mBlackList also changes what this
     * field and the adapter see.
     */
    private List<User> mBlackList = MsgData.mBlackList;

    private ListView mBlackListView;
    private BlackListLvwAdapter mBlackListLvwAdapter;

    @Override
    protected int bindLayout() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initView(View view) {
        mBlackListView = $(R.id.mBlackListView);
    }

    @Override
    protected void initData(Context context) {
        mBlackListLvwAdapter = new BlackListLvwAdapter(this, mBlackList);
        mBlackListView.setAdapter(mBlackListLvwAdapter);

        mBlackListLvwAdapter.setOnRemoveBlackListListener(this);
    }

    private void refreshList() {
        // Guards against calls made before initData has created the adapter.
        if (mBlackListLvwAdapter != null) {
            mBlackListLvwAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoveBlackList(int position) {
        // Looks the user up by position first, because remove(Object) drops the first entry equal
        // to that user.
        User user = mBlackList.get(position);
        MsgData.mBlackList.remove(user);
        refreshList();
        ToastUtils.show(this, "移出成功");
    }

    @Override
    protected void viewClick(View view) {

    }

}
