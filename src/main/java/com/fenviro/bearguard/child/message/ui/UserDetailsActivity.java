/*
 * Shows the profile of the user passed as the "user" extra: the avatar and nickname come from the
 * extra, and sex, description and city come from ServerApi.queryUserInfo, with placeholder text
 * when those fields are empty. Several views register this activity as their click listener, and
 * viewClick handles the more icon, which opens a bottom menu, and the add-friend row. initUserInfo
 * has to run before queryUserInfo, which reads mUser.id.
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
import com.fenviro.bearguard.child.test.ServerApi;
import com.fenviro.bearguard.child.ui.BottomMenuDialog;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.widget.SexImageView;
import com.fenviro.bearguard.child.widget.UserAvatarView;

public class UserDetailsActivity extends BaseActivity {

	private User mUser;

	private UserAvatarView mUserAvatarView;
	private SexImageView mSexImageView;
	private TextView tv_nick, tv_desc, tv_city;
	private ViewGroup mHomePageView, mAddFriendView;
	private ImageView iv_more;

	@Override
	protected void initView(View view) {
		mUserAvatarView = $(R.id.mUserAvatarView);
		mSexImageView = $(R.id.mSexImageView);
		tv_nick = $(R.id.tv_nick);
		tv_desc = $(R.id.tv_desc);
		tv_city = $(R.id.tv_city);
		mHomePageView = $(R.id.mHomePageView);
		mAddFriendView = $(R.id.mAddFriendView);
		iv_more = $(R.id.iv_more);
	}

	@Override
	protected void initData(Context context) {
		initUserInfo();
		queryUserInfo();

		mHomePageView.setOnClickListener(this);
		mAddFriendView.setOnClickListener(this);
		mUserAvatarView.setOnClickListener(this);
		tv_nick.setOnClickListener(this);
		iv_more.setOnClickListener(this);

		// The 0xFF alpha byte makes the grey tint fully opaque.
		iv_more.setColorFilter(0xFF808080);
	}

	@Override
	protected int bindLayout() {
		return R.layout.activity_user_details;
	}

	/**
	 * 查询用户信息
	 */
	private void queryUserInfo() {
		// When the lookup returns null, the sex, description and city views keep whatever the
		// layout gives them.
		UserInfo userInfo = ServerApi.queryUserInfo(mUser.id);
		if (userInfo != null) {
			mSexImageView.setSex(userInfo.sex);

			if (TXUtils.has(userInfo.desc)) {
				tv_desc.setText(userInfo.desc);
			} else {
				tv_desc.setText("这个家伙很懒什么也没留下");
			}

			if (TXUtils.has(userInfo.city)) {
				tv_city.setText(userInfo.city);
			} else {
				tv_city.setText("未设置");
			}
		}
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// The cast requires the extra to be a User, and the avatar and nickname are filled from
		// it.
		mUser = (User) intent.getSerializableExtra("user");

		mUserAvatarView.setUser(mUser);
		tv_nick.setText(mUser.nick);
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
			case R.id.iv_more:
				showMenu();
				break;

			case R.id.mAddFriendView:
				addFriend();
				break;

			default:
				break;
		}
	}

	private void addFriend() {

	}

	private void showMenu() {
		BottomMenuDialog dialog = new BottomMenuDialog(this);
		// Items are told apart by the ids passed here (1 and 3), not by their order in the menu.
		dialog.addItem(new BottomMenuDialog.MenuItem(1, "屏蔽此人消息"))
				.addItem(new BottomMenuDialog.MenuItem(3, "加入黑名单"))
				.setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(BottomMenuDialog.MenuItem item, int position) {
						// The switch matches on each item's id, and every handled id shows that
						// item's title as a toast.
						switch (item.getId()) {
							case 1:
								ToastUtils.show(UserDetailsActivity.this,
										item.getTitle());
								break;

							case 2:
								ToastUtils.show(UserDetailsActivity.this,
										item.getTitle());
								break;

							case 3:
								ToastUtils.show(UserDetailsActivity.this,
										item.getTitle());
								break;

							default:
								break;
						}
					}
				}).show();
	}
}
