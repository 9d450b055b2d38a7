/*
 * Address book screen. It shows a friend list whose header holds a new-friend entry, a blacklist
 * entry and an embedded parent list, plus an alphabet scroll bar. Friend and parent data come from
 * the shared MsgData lists. initData builds an index from each letter to a friend's position, then
 * wires up the scroll bar, both adapters and the click handlers. It also shows the unread
 * friend-request badge whose count is passed in the intent. Tapping a contact in either list opens
 * its details through MsgUtils.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.adapter.ContactLvwAdapter;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.Utils;
import com.fenviro.bearguard.child.widget.QuickScrollBar;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录
 */
public class ContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 普通好友数据
     */
    private List<Contact> mFriendList = MsgData.mFriendList;
    /**
     * 家长(特别)好友数据
     */
    private List<Contact> mParentList = MsgData.mParentList;
    /**
     * 好友添加请求未读消息数量
     */
    private int mNewFriendCount;

    /** View */
    private ListView mFriendListView;
    private View mHeaderView;
    private ViewGroup mFriendView;
    private ViewGroup mBlackView;
    private TextView tv_friend_count;
    /**
     * Wrapper around the parent list inside the header; updateParentLayout hides it when there are
     * no parents.
     */
    private ViewGroup mParentLayout;
    private ListView mParentListView;
    private QuickScrollBar mQuickScrollBar;
    private TextView mQuickTextView;

    /** Adapter */
    private ContactLvwAdapter mFriendLvwAdapter;
    private ContactLvwAdapter mParentLvwAdapter;

    @Override
    protected int bindLayout() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initView(View view) {
        mFriendListView = $(R.id.mFriendListView);
        mQuickScrollBar = $(R.id.mQuickScrollBar);
        mQuickTextView = $(R.id.mQuickTextView);

        // Inflates the header with the list as parent but does not attach it, so it gets list
        // layout params; initData then adds it with addHeaderView.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.listview_header_contact, mFriendListView, false);
        mFriendView = mHeaderView.findViewById(R.id.mFriendView);
        mBlackView = mHeaderView.findViewById(R.id.mBlackView);
        tv_friend_count = mHeaderView.findViewById(R.id.tv_friend_count);
        mParentLayout = mHeaderView.findViewById(R.id.mParentLayout);
        mParentListView = mHeaderView.findViewById(R.id.mParentListView);
    }

    @Override
    protected void initData(Context context) {
        Intent intent = getIntent();
        // Unread friend-request count; it is 0 when the extra is missing, and 0 hides the badge
        // below.
        mNewFriendCount = intent.getIntExtra("newFriendCount", 0);

        mFriendListView.setHeaderDividersEnabled(false);//HeaderView 取消分割线
        // The header becomes ListView row 0, which shifts every friend row by one; onItemClick
        // subtracts that header.
        mFriendListView.addHeaderView(mHeaderView);
        mFriendView.setOnClickListener(this);
        mBlackView.setOnClickListener(this);

        // Maps each first letter to the index of the first friend that starts with it. For
        // example, friends Amy, Andy and Bob give A to 0 and B to 2. Only that first friend for
        // each letter gets firstLetter set; the others keep the zero char. The indexes count
        // positions in mFriendList, not ListView rows.
        HashMap<Character, Integer> alphaIndexer = new HashMap<>();
        for (int i = 0; i < mFriendList.size(); i++) {
            Contact contact = mFriendList.get(i);
            char firstLetter = TXUtils.getStringStartLetter(contact.nick);
            if (!alphaIndexer.containsKey(firstLetter)) {
                alphaIndexer.put(firstLetter, i);
                contact.firstLetter = firstLetter;
            }
        }
        initQuickScrollBar(alphaIndexer);

        mParentLvwAdapter = new ContactLvwAdapter(this, mParentList);
        mParentListView.setAdapter(mParentLvwAdapter);
        mFriendLvwAdapter = new ContactLvwAdapter(this, mFriendList, true);
        mFriendListView.setAdapter(mFriendLvwAdapter);

        // The badge is visible only for a nonzero count; the text is set either way.
        tv_friend_count.setVisibility(mNewFriendCount == 0 ? View.GONE : View.VISIBLE);
        tv_friend_count.setText(MsgUtils.makeMessageCount(mNewFriendCount));
        updateParentLayout();

        mFriendListView.setOnItemClickListener(this);
        mParentListView.setOnItemClickListener(this);
    }

    private void initQuickScrollBar(HashMap<Character, Integer> alphaIndexer) {
        mQuickScrollBar.setListView(mFriendListView);
        mQuickScrollBar.setAlphaIndexer(alphaIndexer);
        mQuickScrollBar.setTextView(mQuickTextView);
        // Read once; the listener changes these same params in place and calls requestLayout to
        // apply them.
        final RelativeLayout.LayoutParams mQuickTextViewParams = (RelativeLayout.LayoutParams) mQuickTextView.getLayoutParams();
        mQuickScrollBar.setOnScrollListener(new QuickScrollBar.OnScrollListener() {
            @Override
            public void onScroll(char alpha, int centerY) {
                // 字母提示框跟随选中位置，并限制在滚动条范围内
                int topMargin = centerY - mQuickTextView.getHeight() / 2 + Utils.dip2px(4.0F);
                // Clamps the margin into the range 0 to bar height minus hint height. For example,
                // with a bar of 600, a hint of 100, centerY 20 and 4dp equal to 8px: 20 - 50 + 8 =
                // -22, so the margin becomes 0.
                int maxTopMargin = mQuickScrollBar.getHeight() - mQuickTextView.getHeight();
                if (topMargin < 0) {
                    mQuickTextViewParams.topMargin = 0;
                } else if (topMargin > maxTopMargin) {
                    mQuickTextViewParams.topMargin = maxTopMargin;
                } else {
                    mQuickTextViewParams.topMargin = topMargin;
                }
                mQuickTextView.requestLayout();
            }
        });
    }

    private void updateParentLayout() {
        // Shows the parent section only when TXUtils.has accepts the parent list.
        if (TXUtils.has(mParentList))
            mParentLayout.setVisibility(View.VISIBLE);
        else
            mParentLayout.setVisibility(View.GONE);
    }

    private void refreshFriendList() {
        if (mFriendLvwAdapter != null)
            mFriendLvwAdapter.notifyDataSetChanged();
    }

    private void refreshParentList() {
        if (mParentLvwAdapter != null)
            mParentLvwAdapter.notifyDataSetChanged();
    }

    @Override
    protected void viewClick(View view) {
        // Both ids are header views, which initData registered with this activity as click
        // listener.
        switch (view.getId()) {
            case R.id.mFriendView:
                go(NewFriendMsgActivity.class);
                break;
            case R.id.mBlackView:
                go(BlackListActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if (parent == mFriendListView) {
            // Row 0 is the header, whose own entries handle their clicks, so it opens nothing.
            if (position == 0) return;
            // Converts a list row to a friend index. For example, with one header, row 3 maps to
            // mFriendList index 2.
            int index = position - mFriendListView.getHeaderViewsCount();
            Contact contact = mFriendList.get(index);
            MsgUtils.goContactDetails(this, contact);
        } else if (parent == mParentListView) {
            // The parent list has no header, so the position indexes mParentList directly.
            Contact contact = mParentList.get(position);
            MsgUtils.goContactDetails(this, contact);
        }
    }
}
