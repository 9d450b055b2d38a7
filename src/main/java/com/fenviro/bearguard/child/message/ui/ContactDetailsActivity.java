/*
 * Contact details screen. The contact arrives as a serializable extra, and initData first shows
 * its avatar, nick and remark from that object. It then fills sex, description and city from a
 * ServerApi lookup by the contact's id, using placeholder text for empty fields. Clicks open the
 * user's home page (from the home row, the avatar or the nick), a remark dialog, the chat screen
 * for the same contact, or a bottom menu of three actions.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.community.BlogUtils;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.test.ServerApi;
import com.fenviro.bearguard.child.ui.BottomMenuDialog;
import com.fenviro.bearguard.child.ui.SimpleDialog;
import com.fenviro.bearguard.child.ui.UserRemarkDialog;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.widget.SexImageView;
import com.fenviro.bearguard.child.widget.UserAvatarView;

/**
 * 联系人详情
 */
public class ContactDetailsActivity extends BaseActivity {

    /**
     * Assigned in initUserInfo; queryUserInfo and every click handler read it, so initUserInfo has
     * to run first.
     */
    private Contact mContact;

    private ImageView iv_more;
    private UserAvatarView mUserAvatarView;
    private SexImageView mSexImageView;
    private TextView tv_nick;
    private TextView tv_desc;
    private TextView tv_remark;
    private TextView tv_city;
    private ViewGroup mHomePageView;
    private ViewGroup mRemarkView;
    private ViewGroup mViewMsgView;

    @Override
    protected int bindLayout() {
        return R.layout.activity_contact_details;
    }

    @Override
    protected void initView(View view) {
        mUserAvatarView = $(R.id.mUserAvatarView);
        mSexImageView = $(R.id.mSexImageView);
        tv_nick = $(R.id.tv_nick);
        tv_desc = $(R.id.tv_desc);
        tv_remark = $(R.id.tv_remark);
        tv_city = $(R.id.tv_city);
        mHomePageView = $(R.id.mHomePageView);
        mRemarkView = $(R.id.mRemarkView);
        mViewMsgView = $(R.id.mViewMsgView);
        iv_more = $(R.id.iv_more);
    }

    @Override
    protected void initData(Context context) {
        // The order matters, because queryUserInfo reads mContact.id and initUserInfo is what
        // assigns mContact.
        initUserInfo();
        queryUserInfo();
        mHomePageView.setOnClickListener(this);
        mRemarkView.setOnClickListener(this);
        mViewMsgView.setOnClickListener(this);
        mUserAvatarView.setOnClickListener(this);
        tv_nick.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        // Tints the more icon with an opaque gray given as an ARGB value.
        iv_more.setColorFilter(0xFF808080);
    }

    private void queryUserInfo() {
        UserInfo userInfo = ServerApi.queryUserInfo(mContact.id);
        // A null result leaves the sex, description and city views as the layout set them.
        if (userInfo != null) {
            mSexImageView.setSex(userInfo.sex);
            // When TXUtils.has rejects the description, a placeholder sentence is shown instead;
            // the city below is handled the same way with its own placeholder.
            if (TXUtils.has(userInfo.desc))
                tv_desc.setText(userInfo.desc);
            else
                tv_desc.setText("这个家伙很懒什么也没留下");
            if (TXUtils.has(userInfo.city))
                tv_city.setText(userInfo.city);
            else
                tv_city.setText("未设置");
        }
    }

    private void initUserInfo() {
        Intent intent = getIntent();
        if (intent == null) return;
        // The sender must put a Contact under the "contact" key; the cast throws for any other
        // Serializable type.
        mContact = (Contact) intent.getSerializableExtra("contact");

        mUserAvatarView.setUser(mContact);
        tv_nick.setText(mContact.nick);
        // Shows the remark when TXUtils.has accepts it, and otherwise a prompt to tap and set one.
        if (TXUtils.has(mContact.remark))
            tv_remark.setText(mContact.remark);
        else
            tv_remark.setText("点击设置备注");
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                showMenu();
                break;
            case R.id.mHomePageView:
                BlogUtils.goUserHomePage(this, mContact);
                break;
            case R.id.mRemarkView:
                // The dialog opens with the current remark. On OK, the entered text is only echoed
                // in a toast and mContact.remark is left unchanged.
                new UserRemarkDialog(this, mContact.remark)
                        .setOnDialogListener(new SimpleDialog.OnDialogListener() {
                            @Override
                            public void onOk(SimpleDialog dialog) {
                                UserRemarkDialog remarkDialog = (UserRemarkDialog) dialog;
                                String remark = remarkDialog.getRemark();
                                ToastUtils.show(ContactDetailsActivity.this, "remark:" + remark);
                            }

                            @Override
                            public void onCancel(SimpleDialog dialog) {

                            }
                        }).show();
                break;
            case R.id.mViewMsgView:
                // Passes the same Contact under the "contact" key to the chat screen.
                Intent intent = new Intent(this, ChatMsgActivity.class);
                intent.putExtra("contact", mContact);
                startActivity(intent);
                break;
            // The avatar and the nick share the home-page action with the home row.
            case R.id.mUserAvatarView:
            case R.id.tv_nick:
                BlogUtils.goUserHomePage(this, mContact);
                break;
        }
    }

    private void showMenu() {
        new BottomMenuDialog(this)
                .addItem(new BottomMenuDialog.MenuItem(1, "屏蔽此人消息"))
                .addItem(new BottomMenuDialog.MenuItem(2, "删除此人"))
                .addItem(new BottomMenuDialog.MenuItem(3, "加入黑名单"))
                .setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(BottomMenuDialog.MenuItem menuItem, int position) {
                        // Matches the ids 1 to 3 given to the items above; each case shows the
                        // chosen item's title in a toast.
                        switch (menuItem.getId()) {
                            case 1:
                                ToastUtils.show(ContactDetailsActivity.this, menuItem.getTitle());
                                break;
                            case 2:
                                ToastUtils.show(ContactDetailsActivity.this, menuItem.getTitle());
                                break;
                            case 3:
                                ToastUtils.show(ContactDetailsActivity.this, menuItem.getTitle());
                                break;
                        }
                    }
                }).show();
    }
}
