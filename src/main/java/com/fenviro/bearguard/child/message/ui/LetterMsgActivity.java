/*
 * Shows the conversation with one friend, who arrives as the "user" extra of the launching Intent,
 * and lets the child send text messages to that friend. initData reads the friend, sets up the
 * input and list, binds the adapter to mMessageList and starts a pull refresh. Each refresh runs
 * queryMessages, which pages older messages from the server from offset mSecordStart and inserts
 * them at the top of the list. A sent message is appended at the bottom only after the server
 * returns its record, and it also advances mSecordStart so that later pages do not fetch it again.
 */
package com.fenviro.bearguard.child.message.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.message.MsgConstants;
import com.fenviro.bearguard.child.message.adapter.LetterMsgAdapter;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.LetterMsg;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.NetUtils;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.widget.TitleLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 展示与好朋友对话的消息列表页，展示双方收发的消息
 */
public class LetterMsgActivity extends BaseActivity implements TextWatcher,
		View.OnFocusChangeListener, XRecyclerView.LoadingListener {
	/**
	 * False until the first onResume finishes, so the first showing skips the unread query because
	 * initData's refresh already loads messages.
	 */
	private boolean isStartRun;
	// 每页查询数据
	private int pageSize = 5;
	// 查询第二页起始位置/已读消息数
	private int mSecordStart = 0;

	// 用于获取和传递参数
	private User mUser;

	// ===============🐻🐻主界面相关🐻🐻===============
	private TitleLayout mTitleLayout;
	private XRecyclerView mMessageView;

	private LetterMsgAdapter mLetterMsgAdapter;

	/**
	 * Shared with the adapter, which draws it in index order: older pages go in at index 0 and
	 * sent messages are added at the end.
	 */
	private List<LetterMsg> mMessageList = new LinkedList<LetterMsg>();

	private EditText mInputView;
	private Button mSendButton;

	/**
	 * Created during activity construction on the main thread, so runnables posted from network
	 * callbacks run on the UI thread and may touch views and mMessageList.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void initView(View view) {
		mTitleLayout = $(R.id.mTitleView);
		mMessageView = $(R.id.mMessageView);
		mInputView = $(R.id.mInputView);
		mSendButton = $(R.id.mSendButton);
	}

	@Override
	protected void initData(Context context) {
		// The extra must be a User or the cast throws; when it is absent the page closes before
		// any setup, so no method below ever sees a null mUser.
		mUser = (User) getIntent().getSerializableExtra("user");
		if (mUser == null) {
			finish();
			return;
		}

		// initParams must come first: it registers this activity as the loading listener, and
		// initMessage's refresh() reaches onRefresh and the first page through that listener.
		initParams();
		initMessage();
		initEvent();
	}

	private void initMessage() {
		mTitleLayout.setLeftTitle(mUser.nick);

		mLetterMsgAdapter = new LetterMsgAdapter(this, mMessageList);
		mMessageView.setAdapter(mLetterMsgAdapter);

		mMessageView.refresh();
	}

	@Override
	protected int bindLayout() {
		return R.layout.activity_letter_msg;
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
			case R.id.mSendButton:
				sendTextMessage();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isStartRun) {
			queryUnreadMessages();
		}
		isStartRun = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 查询与指定好友对话的消息
	 */
	private void queryMessages() {
		// Asks for pageSize messages starting at offset mSecordStart, which counts the messages
		// already shown.
		NetRequest.queryLetterMessages(mUser.id, mSecordStart, pageSize)
				.callback(new Callback() {

					@Override
					public void onSuccess(UrlRequest sentRequest,
							Response response, Object extra) {
						synchronized (ChatMsgActivity.class) {
							// The response is parsed on the callback's thread, and only the
							// finished list is handed to the UI thread.
							final List<LetterMsg> letterMsgs = JsonParse.parseLetterMessage(response);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// Runs before the empty check so the refresh indicator stops
									// even when no older messages are left.
									mMessageView.refreshComplete();

									if (letterMsgs == null
											|| letterMsgs.isEmpty()) {
										return;
									}

									notifyMessageReaded();
									// Inserting each item at index 0 reverses the page: with the
									// list [x] and a page [a, b], the result is [b, a, x].
									for (int i = 0; i < letterMsgs.size(); i++) {
										mMessageList.add(0, letterMsgs.get(i));
									}

									refreshList();

									// 首次加载时通知服务器消息已读
									if (mSecordStart == 0) {
										notifyMessageReaded();
									}

									// 下次查询从已加载的消息之后开始
									mSecordStart = mSecordStart
											+ letterMsgs.size();

									// The first load asks for 5 messages, and every later pull
									// asks for 20.
									pageSize = 20;
								}
							});
						}
					}

					@Override
					public void onFailure(UrlRequest request, ErrorArgs args) {
						// UrlRequest delivers this on the main thread.
						mMessageView.refreshComplete();
					}
				}).start();
	}

	/**
	 * 查询未读消息
	 */
	private void queryUnreadMessages() {

	}

	/**
	 * 通知消息已读
	 */
	private void notifyMessageReaded() {
		// Started without a callback, so its result is neither checked nor shown.
		NetRequest.notifyMessageReaded(mUser.id).start();
	}

	private void refreshList() {
		if (mLetterMsgAdapter != null) {
			mLetterMsgAdapter.notifyDataSetChanged();
		}
	}

	private void initEvent() {
		mSendButton.setOnClickListener(this);
	}

	private void initParams() {
		mInputView.addTextChangedListener(this);
		mInputView.setOnFocusChangeListener(this);

		// Load-more is turned off, so pulling down is the only way to page in older messages.
		UIUtils.initXRecyclerView(mMessageView);
		mMessageView.setLoadingMoreEnabled(false);
		mMessageView.setPullRefreshEnabled(true);
		mMessageView.setLayoutManager(new LinearLayoutManager(this));
		mMessageView.setLoadingListener(this);
	}

	/**
	 * 发送消息
	 */
	private void sendTextMessage() {
		// Checks run in order: empty, too long, then no network. Each failure keeps the text and
		// gives focus back to the input.
		final String content = mInputView.getText().toString();
		if (TXUtils.isEmpty(content)) {
			ToastUtils.show(this, "消息不能为空");
			mInputView.requestFocus();
			return;
		}

		if (content.length() > MsgConstants.MAX_TEXT_LENGTH) {
			ToastUtils.show(this, "消息太长");
			mInputView.requestFocus();
			return;
		}

		if (!NetUtils.hasNetwork(this)) {
			ToastUtils.show(this, "没有网络连接");
			mInputView.requestFocus();
			return;
		}

		// Content is captured in a final local so the callback can still build the message after
		// the input below has been cleared.
		NetRequest.sendLetterMessage(content, mUser.id)
				.callback(new Callback() {

					@Override
					public void onSuccess(UrlRequest sentRequest,
							Response response, Object extra) {
						final ChatMsg serverMessage = JsonParse
								.parseSendMessage(response);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// A null parse result means the server gave no usable record, so
								// nothing is added to the list.
								if (serverMessage != null) {
									updateSendMessage(content, null,
											serverMessage);
								} else {
									ToastUtils.show(LetterMsgActivity.this,
											"发送失败");
								}
							}
						});
					}

					@Override
					public void onFailure(UrlRequest request, ErrorArgs args) {
						ToastUtils.show(LetterMsgActivity.this, "发送失败，网络异常");
					}
				}).start();

		// The input is cleared as soon as the request starts, without waiting for the reply.
		mInputView.setText("");
		mInputView.requestFocus();
	}

	/**
	 * 用于更新文本发送后的界面
	 *
	 * @param serverMessage
	 */
	private void updateSendMessage(String content, File file,
								   ChatMsg serverMessage) {
		// The timestamp comes from the server record, with this user as sender and the friend as
		// receiver.
		LetterMsg msg = new LetterMsg(serverMessage.time, Me.getMyId(), mUser.id, content);

		mMessageList.add(msg);
		// Keeps the offset equal to the number of messages shown; for example, 5 loaded plus 1
		// sent gives 6, so the next pull does not return the sent one.
		mSecordStart++;
		refreshList();
		moveListToLast();
	}

	private void moveListToLast() {
		UIUtils.scrollToEnd(mMessageView);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onRefresh() {
		// Every pull-down gesture requests the next older page.
		queryMessages();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public void onLoadMore() {
	}
}
