package com.fenviro.bearguard.child.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.common.BaseFragment;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.message.adapter.ChatRecorderLvwAdapter;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.bean.MsgTotal;
import com.fenviro.bearguard.child.message.bean.NewFriendMsg;
import com.fenviro.bearguard.child.message.ui.ChatMsgActivity;
import com.fenviro.bearguard.child.message.ui.CommentMsgActivity;
import com.fenviro.bearguard.child.message.ui.ContactActivity;
import com.fenviro.bearguard.child.message.ui.LetterRecorderActivity;
import com.fenviro.bearguard.child.message.ui.SystemMsgActivity;
import com.fenviro.bearguard.child.ui.AddBlackDialog;
import com.fenviro.bearguard.child.ui.SimpleDialog;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.widget.CustomListView;

import java.util.List;

/**
 * Message tab: a header of category counters above the shared session list from MsgData.
 */
public class MessageFragment extends BaseFragment implements CustomListView.OnPullRefreshListener,
        AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener,
        OnUserClickListener {

    private CustomListView lv_contacts;
    private View mHeaderView;
    private ViewGroup mSystemView, mCommentView, mLikeView, mLetterView, mFriendView;
    private TextView tv_system_msg_count, tv_comment_count, tv_like_count, tv_letter_count, tv_friend_count;
    /**
     * This is the same list object as MsgData.mSessionList, so removals here also change the
     * global session list.
     */
    private List<MsgSession> mChatList = MsgData.mSessionList;
    private ChatRecorderLvwAdapter mChatRecorderLvwAdapter;
    private int mPosition;
    private MsgTotal mMsgTotal;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two chat actions registered in onStart reach this receiver, and both only
            // redraw the list.
            if (intent.getAction().equals("action.new.online.chat")
                    || intent.getAction().equals("action.new.offline.chat")) {
                refreshList();
            }
        }
    };

    @Override
    protected void initView(View convertView, Bundle savedInstanceState) {
        lv_contacts = (CustomListView) $(R.id.lv_contacts);
    }

    @Override
    protected void initData(View convertView) {
        mHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.listview_header_message, lv_contacts, false);
        initHeaderView();
        // The header is added before setAdapter, so the list positions it reports include the
        // header row.
        lv_contacts.addHeaderView(mHeaderView);
        mChatRecorderLvwAdapter = new ChatRecorderLvwAdapter(getActivity(), mChatList);
        lv_contacts.setAdapter(mChatRecorderLvwAdapter);
        lv_contacts.setOnItemClickListener(this);
        lv_contacts.setOnItemLongClickListener(this);
        lv_contacts.setOnPullRefreshListener(this);
        mChatRecorderLvwAdapter.setOnUserClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.new.online.chat");
        filter.addAction("action.new.offline.chat");
        // Registered in onStart and unregistered in onStop, so these broadcasts are missed while
        // the fragment is stopped.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mReceiver);
    }

    private void initHeaderView() {
        mSystemView = (ViewGroup) mHeaderView.findViewById(R.id.mSystemView);
        mCommentView = (ViewGroup) mHeaderView.findViewById(R.id.mCommentView);
        mLikeView = (ViewGroup) mHeaderView.findViewById(R.id.mLikeView);
        mLetterView = (ViewGroup) mHeaderView.findViewById(R.id.mLetterView);
        mFriendView = (ViewGroup) mHeaderView.findViewById(R.id.mFriendView);

        tv_system_msg_count = (TextView) mHeaderView.findViewById(R.id.tv_system_msg_count);
        tv_comment_count = (TextView) mHeaderView.findViewById(R.id.tv_comment_count);
        tv_like_count = (TextView) mHeaderView.findViewById(R.id.tv_like_count);
        tv_letter_count = (TextView) mHeaderView.findViewById(R.id.tv_letter_count);
        tv_friend_count = (TextView) mHeaderView.findViewById(R.id.tv_friend_count);

        mSystemView.setOnClickListener(this);
        mCommentView.setOnClickListener(this);
        mLikeView.setOnClickListener(this);
        mLetterView.setOnClickListener(this);
        mFriendView.setOnClickListener(this);
        // The fragment itself builds the long-press context menu for the list.
        lv_contacts.setOnCreateContextMenuListener(this);
    }

    @Override
    public void onPullRefresh() {
        refreshList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    private void refreshList() {
        // The adapter is still null until initData runs, so early broadcasts or resume calls are
        // ignored.
        if (mChatRecorderLvwAdapter != null) {
            mChatRecorderLvwAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header view, which has no session.
        int index = position - lv_contacts.getHeaderViewsCount();
        if (index < 0) return;
        MsgSession conversation = mChatList.get(index);
        Intent intent = new Intent(getActivity(), ChatMsgActivity.class);
        intent.putExtra("contact", conversation.contact);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSystemView:
                go(SystemMsgActivity.class);
                break;
            case R.id.mCommentView:
                go(CommentMsgActivity.class);
                break;
            case R.id.mLikeView:
                ToastUtils.show(getActivity(), "点赞");
                break;
            case R.id.mLetterView:
                go(LetterRecorderActivity.class);
                break;
            case R.id.mFriendView:
                Intent intent = new Intent(getActivity(), ContactActivity.class);
                intent.putExtra("newFriendCount", MsgData.mMsgTotal.friend);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.chat_recorder, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_remove_chat:
                // mPosition was stored by onItemLongClick, which runs before this menu opens.
                mChatList.remove(mPosition);
                refreshList();
                break;
            case R.id.mi_add_black:
                new AddBlackDialog(getActivity()).setOnDialogListener(new SimpleDialog.OnDialogListener() {
                    @Override
                    public void onOk(SimpleDialog dialog) {
                        // This reads mPosition when OK is pressed, not when the dialog opened; the
                        // contact is blacklisted first, then its session is removed.
                        MsgData.mBlackList.add(mChatList.get(mPosition).contact);
                        mChatList.remove(mPosition);
                        refreshList();
                    }

                    @Override
                    public void onCancel(SimpleDialog dialog) {

                    }
                }).show();
                break;
            default:
                break;
        }
        // Returning true marks every menu item as handled here.
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.mPosition = position - lv_contacts.getHeaderViewsCount();
        // Returning false lets the long press go on to open the context menu; the header row
        // consumes it and opens none.
        return mPosition < 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMsg();
    }

    /**
     * 更新消息
     */
    private void updateMsg() {
        MsgTotal total = MsgData.mMsgTotal;
        // 好友请求: those of the new-friend list not accepted yet
        total.friend = 0;
        for (NewFriendMsg msg : MsgData.mNewFriendMsgList) {
            if (!msg.isAccepted) {
                total.friend++;
            }
        }
        // A zero count hides its badge with INVISIBLE, so the badge still keeps its space in the
        // layout.
        tv_system_msg_count.setVisibility(total.system != 0 ? View.VISIBLE : View.INVISIBLE);
        tv_comment_count.setVisibility(total.comment != 0 ? View.VISIBLE : View.INVISIBLE);
        tv_like_count.setVisibility(total.like != 0 ? View.VISIBLE : View.INVISIBLE);
        tv_letter_count.setVisibility(total.letter != 0 ? View.VISIBLE : View.INVISIBLE);
        tv_friend_count.setVisibility(total.friend != 0 ? View.VISIBLE : View.INVISIBLE);
        // Counts above 99 show as "99+".
        tv_system_msg_count.setText(MsgUtils.makeMessageCount(total.system));
        tv_comment_count.setText(MsgUtils.makeMessageCount(total.comment));
        tv_like_count.setText(MsgUtils.makeMessageCount(total.like));
        tv_letter_count.setText(MsgUtils.makeMessageCount(total.letter));
        tv_friend_count.setText(MsgUtils.makeMessageCount(total.friend));
        refreshList();
    }

    @Override
    public void onUserClick(User user) {
        // Assumes every user the adapter reports is a Contact; any other User type would fail this
        // cast.
        MsgUtils.goContactDetails(getActivity(), (Contact) user);
    }

}
