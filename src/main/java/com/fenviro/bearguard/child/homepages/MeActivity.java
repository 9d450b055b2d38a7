/*
 * Shows the signed-in user's profile header, a list of chat sessions and a badge with the count of
 * system messages. initData builds the list adapter over the shared MsgData session list and hooks
 * up the click listeners. onResume then refreshes the header, the badge and the list. Between
 * onStart and onStop, a broadcast receiver listens for three actions: the two chat actions redraw
 * the list and the system action redraws the badge. Tapping a session opens its chat, the avatar
 * opens the profile editor for a result, and the system row opens the system message screen.
 */
package com.fenviro.bearguard.child.homepages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.me.MyInfoActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.adapter.ChatRecorderLvwAdapter;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.bean.MsgTotal;
import com.fenviro.bearguard.child.message.ui.ChatMsgActivity;
import com.fenviro.bearguard.child.message.ui.SystemMsgActivity;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.widget.CustomListView;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

public class MeActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CustomListView.OnPullRefreshListener, OnUserClickListener {


    private UserAvatarView mAvatarView;
    private TextView tv_nick;
    private TextView tv_desc;
    private CustomListView lv_contacts;
    private ViewGroup mSystemView;


    /**
     * Request code for the profile editor, matched in onActivityResult so that only a result from
     * MyInfoActivity refreshes the header.
     */
    private static final int REQUEST_CHANGE_MY_INFO = 1;

    /**
     * Holds a reference to the shared MsgData.mSessionList, not a copy, so sessions changed
     * elsewhere in that list show up here once refreshList runs.
     */
    private List<MsgSession> mChatList = MsgData.mSessionList;
    private ChatRecorderLvwAdapter mChatRecorderLvwAdapter;
    private int mPosition;

    //系统消息数目
    private TextView tv_system_msg_count;
    private MsgTotal mMsgTotal;


    /**
     * Looks up every widget; this has to happen before initData, which dereferences lv_contacts,
     * mSystemView and mAvatarView.
     */
    @Override
    protected void initView(View parentView) {

        mAvatarView = $(R.id.mAvatarView);
        tv_nick = $(R.id.tv_nick);
        tv_desc = $(R.id.tv_desc);
        lv_contacts = $(R.id.lv_contacts);
        mSystemView = $(R.id.mSystemView);
        tv_system_msg_count = $(R.id.tv_system_msg_count);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_me;
    }

    @Override
    protected void initData(Context context) {
        // Only touches the header views, so it can run before the adapter exists.
        updateMyInfo();
        mChatRecorderLvwAdapter = new ChatRecorderLvwAdapter(this, mChatList);
        lv_contacts.setAdapter(mChatRecorderLvwAdapter);
        lv_contacts.setOnItemClickListener(this);
        lv_contacts.setOnItemLongClickListener(this);
        lv_contacts.setOnPullRefreshListener(this);
        mChatRecorderLvwAdapter.setOnUserClickListener(this);
        // The avatar and the system row share this activity as their click listener, and viewClick
        // tells them apart by view id.
        mSystemView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);

        Dbg.print("mChatList:" + mChatList.size());
        //隐藏下拉加载功能
        lv_contacts.setEnableRefresh(false);
    }

    @Override
    protected void viewClick(View view) {
        // Ids that match no case fall through and do nothing.
        switch (view.getId()) {
            case R.id.mAvatarView:
                // Started for a result so that onActivityResult can redraw the header after the
                // profile is changed.
                startActivityForResult(new Intent(this, MyInfoActivity.class), REQUEST_CHANGE_MY_INFO);
                break;
            case R.id.mSystemView:
                go(SystemMsgActivity.class);
                break;
        }
    }

    /**
     * 刷新用户信息
     */
    private void updateMyInfo() {
        // The nick falls back to the unset_nick string whenever TXUtils.has rejects the stored
        // nick, and the description is passed through UserUtils.makeUserDesc.
        Me.loadMyAvatar(mAvatarView.getHeadView());//更新本地头像
        tv_nick.setText(TXUtils.has(Me.getMyNick()) ? Me.getMyNick() : getString(R.string.unset_nick));
        tv_desc.setText(UserUtils.makeUserDesc(Me.getMyInfo().desc));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit or any other result code leaves the header unchanged.
        if (requestCode == REQUEST_CHANGE_MY_INFO && resultCode == Activity.RESULT_OK) {//如果修改了用户资料
            updateMyInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so broadcasts are handled only while the activity
        // is started; the two calls must stay paired, because unregisterReceiver throws for a
        // receiver that is not registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.new.online.chat");
        filter.addAction("action.new.offline.chat");
        filter.addAction("action.new.system.msg");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up broadcasts missed while stopped and edits made on
        // other screens.
        updateSystemMsg();
        updateMyInfo();
        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    private void refreshList() {
        // The adapter exists only after initData, so this check makes an earlier call a no-op.
        if (null != mChatRecorderLvwAdapter) {
            mChatRecorderLvwAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action are dropped, since a switch on a null String throws
            // NullPointerException.
            if (null == intent || null == intent.getAction()) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                // Both chat actions only redraw the list, which rereads the shared session list.
                case "action.new.online.chat"://on line chat msg
                case "action.new.offline.chat"://off line chat msg
                    refreshList();
                    break;
                case "action.new.system.msg"://system msg
                    // GuardService has set the shared total from msg.db before it sent this.
                    updateSystemMsg();
                    break;
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mChatList directly, and the chosen session's contact is passed to
        // ChatMsgActivity under the "contact" extra.
        MsgSession msgSession = mChatList.get(position);
        final Intent intent = new Intent(this, ChatMsgActivity.class);
        intent.putExtra("contact", msgSession.contact);
        startActivity(intent);
    }

    //update system msg
    private void updateSystemMsg() {
        // Reads the system count from the shared MsgData.mMsgTotal. A count of 0 hides the badge
        // as INVISIBLE, which keeps its layout space; a count of 3 shows it with the text from
        // MsgUtils.makeMessageCount(3).
        long counts = MsgData.mMsgTotal.system;
        tv_system_msg_count.setVisibility(counts==0L?ViewGroup.INVISIBLE:ViewGroup.VISIBLE);
        tv_system_msg_count.setText(MsgUtils.makeMessageCount(counts));
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onUserClick(User user) {

    }
}
