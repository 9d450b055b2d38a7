/*
 * Shows one chat conversation with the contact passed in the launching intent, loading stored
 * history in pages and appending messages that arrive by broadcast. Outgoing text, image and voice
 * messages are first written to the local store and the shared list by makeNewChatMsg, then sent
 * to the server, and updateNewChatMsg records the server id and time or marks the message failed.
 * Images are decoded, compressed and uploaded on a worker thread that hands every list change to
 * the main thread through mHandler. Voice files are uploaded asynchronously before the same
 * sendMsg used for text runs. mRecorderStart counts stored messages already shown so that history
 * paging stays aligned, and failed messages can be resent from a long-press menu.
 */
package com.fenviro.bearguard.child.message.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.bean.SerializableMap;
import com.fenviro.bearguard.child.common.CommonUtils;
import com.fenviro.bearguard.child.common.GifSizeFilter;
import com.fenviro.bearguard.child.common.Glide4Engine;
import com.fenviro.bearguard.child.community.bean.ImagePreviewInfo;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.media.CameraPicker;
import com.fenviro.bearguard.child.media.MediaUtils;
import com.fenviro.bearguard.child.media.MusicPlayer;
import com.fenviro.bearguard.child.media.OnPickerCallback;
import com.fenviro.bearguard.child.media.SpeakerManager;
import com.fenviro.bearguard.child.message.MsgConstants;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.adapter.ChatMsgAdapter;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.net.CallResult;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.NetUtils;
import com.fenviro.bearguard.child.net.OssRequest;
import com.fenviro.bearguard.child.net.OssResult;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.ResultData;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.util.Utils;
import com.fenviro.bearguard.child.widget.TitleLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own listener for text, focus, touch, pull-to-refresh, picker,
 * permission and adapter callbacks, so all of these events run through the methods below.
 */
public class ChatMsgActivity extends BaseActivity implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener,
        XRecyclerView.LoadingListener, OnPickerCallback, ChatMsgAdapter.OnImageClickListener, PermissionUtils.OnRequestPermissionsResultCallbacks,
        ChatMsgAdapter.OnVoiceClickListener, ChatMsgAdapter.OnMsgLongPressListener {

    /**
     * Permission request codes; they travel through onPermissionsGranted, apart from the activity
     * result codes further down that share the same values.
     */
    private final static int REQUEST_PERMISSION_AUDIO = 1;
    private final static int REQUEST_PERMISSION_CAMERA = 2;
    private TitleLayout mTitleLayout;
    private Button mSpeakButton, mSendButton;
    private EditText mInputView;
    private XRecyclerView mMessageView;
    private ImageButton mSwitchButton, mPlusButton;
    private ViewGroup mPlusLayout, mPlusImage, mPlusCamera;
    /**
     * Holds messages oldest first and is handed to the adapter by reference, so every change here
     * must be followed by refreshList before the screen reflects it.
     */
    private LinkedList<ChatMsg> mChatMsgList = new LinkedList<>();
    private ChatMsgAdapter mChatMsgAdapter;
    /**
     * Offset into the stored history for the next older page; it also grows by one for each
     * message appended at the bottom, so later page queries skip messages already on screen.
     */
    private int mRecorderStart;
    /**
     * Size of the next history page: 5 for the first load, then raised to 20 by queryChatMsgs
     * after any page returns rows.
     */
    private int mPageSize;
    private Contact mContact;
    /**
     * Created with the activity on the main thread, so anything posted here runs on the main
     * thread; worker threads use it to reach the list and adapter.
     */
    private Handler mHandler = new Handler();
    /**
     * An online broadcast carries one ChatMsg and an offline one carries a map from sender id to
     * message lists; only messages from mContact.id are shown. The receiver is registered only
     * after mContact is known, so it is never null here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.new.online.chat")) {
                ChatMsg chatMsg = (ChatMsg) intent.getSerializableExtra("data");
                if (chatMsg.fromId == mContact.id) {
                    showChatMsg(chatMsg);
                }
            } else if (intent.getAction().equals("action.new.offline.chat")) {
                Map<Integer, List<ChatMsg>> map = ((SerializableMap) intent.getSerializableExtra("data")).getMap();
                if (map.containsKey(mContact.id)) {
                    List<ChatMsg> msgList = map.get(mContact.id);
                    showChatMsg(msgList);
                }
            }
        }
    };
    private SpeakerManager mSpeakerManager;
    /**
     * Wall-clock start of the current recording, used by mListenerRecordRunnable to count elapsed
     * seconds toward the time limit.
     */
    private long mRecorderStartTime;
    /**
     * Uptime at recording start, reused as the down time of the synthetic release event sent on
     * timeout.
     */
    private long mDownRecorderTime;
    /**
     * True only between startSpeak and stopSpeak; it stops a second stopSpeak from sending the
     * same recording twice and stops the timer from rescheduling.
     */
    private boolean isSpeakBegin;
    private MusicPlayer mMusicPlayer;
    private ImageView mSpeakingView;
    private ViewGroup mSpeakingLayout;
    /**
     * Activity result codes; the camera code is also what CameraPicker receives and hands back
     * through onPicker.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 1;
    private static final int REQUEST_CODE_CAMERA_PICKER = 2;

    /**
     * Kept after takePhoto so onActivityResult can forward the camera result to the same picker
     * that launched it.
     */
    private CameraPicker mCameraPicker;

    @Override
    protected int bindLayout() {
        return R.layout.activity_chat_msg;
    }

    @Override
    protected void initView(View view) {
        mTitleLayout = $(R.id.mTitleView);
        mMessageView = $(R.id.mMessageView);
        mSwitchButton = $(R.id.mSwitchButton);
        mSpeakButton = $(R.id.mSpeakButton);
        mInputView = $(R.id.mInputView);
        mSendButton = $(R.id.mSendButton);
        mPlusLayout = $(R.id.mPlusLayout);
        mPlusButton = $(R.id.mPlusButton);
        mPlusImage = $(R.id.mPlusImage);
        mPlusCamera = $(R.id.mPlusCamera);
        mSpeakingView = $(R.id.mSpeakingView);
        mSpeakingLayout = $(R.id.mSpeakingLayout);
        mPlusButton.setColorFilter(Color.GRAY);
    }

    @Override
    protected void initData(Context context) {
        initSettings();
        if (mContact == null) return;
        initParams();
        initMessage();
        initEvent();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.new.online.chat");
        intentFilter.addAction("action.new.offline.chat");
        registerReceiver(mReceiver, intentFilter, "fenviro.permission.CHILD_MESSAGE", null);
    }

    /**
     * Reads the contact from the intent and finishes the activity when the intent or the contact
     * is missing; callers check mContact afterwards, not a return value.
     */
    private void initSettings() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        mContact = (Contact) intent.getSerializableExtra("contact");
        if (mContact == null) {
            finish();
            return;
        }
    }

    /**
     * Resets paging to offset 0 and a first page of 5, builds the adapter over the shared list,
     * loads the newest page and marks the contact's messages as read.
     */
    private void initMessage() {
        mRecorderStart = 0;
        mPageSize = 5;
        mTitleLayout.setLeftTitle(mContact.nick);
        mChatMsgAdapter = new ChatMsgAdapter(this, mChatMsgList, mContact);
        mMessageView.setAdapter(mChatMsgAdapter);
        queryChatMsgs();
        notifyMsgRead(mContact.id);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only when mContact is set, because initData registers it
        // only in that case.
        super.onDestroy();
        if (mContact != null) unregisterReceiver(mReceiver);
        // A voice still playing or a recording still running ends with the screen.
        if (mMusicPlayer != null) mMusicPlayer.stop();
        if (mSpeakerManager != null) mSpeakerManager.stop();
        // Removing the timer stops a pending check from sending a synthetic touch or toast after
        // the screen is gone.
        mHandler.removeCallbacks(mListenerRecordRunnable);
    }

    /**
     * Appends a received message and advances mRecorderStart, so the next history page does not
     * return it again. Read status is reported again because the user is viewing this
     * conversation.
     */
    private void showChatMsg(ChatMsg msg) {
        mChatMsgList.add(msg);
        mRecorderStart++;
        refreshList();
        moveListToLast();
        notifyMsgRead(mContact.id);
    }

    /**
     * Batch form of the above: offline messages are appended in the order of the list and the
     * offset grows by the list size.
     */
    private void showChatMsg(List<ChatMsg> list) {
        mChatMsgList.addAll(list);
        mRecorderStart += list.size();
        refreshList();
        moveListToLast();
        notifyMsgRead(mContact.id);
    }

    /**
     * Clears the unread state in three places: the local store, the in-memory session counter, and
     * the server. The count-changed broadcast goes out only when a session exists in memory. The
     * server reply is only logged, so a failed request leaves local state read anyway.
     */
    private void notifyMsgRead(int id) {
        MsgDB.setMsgIsRead(id, 0);
        MsgSession msgSession = MsgUtils.findMsgSession(id);
        if (msgSession != null) {
            msgSession.msgCount = 0;
            sendOrderedBroadcast(new Intent("action.msg.count.changed"), "fenviro.permission.CHILD_MESSAGE");
        }
        NetRequest.notifyMsgRead(id).callback(new Callback() {
            @Override
            public void onSuccess(UrlRequest request, Response response, Object object) {
                Dbg.print("通知消息已读完成" + response.getData());
            }

            @Override
            public void onFailure(UrlRequest request, ErrorArgs args) {
                Dbg.httpError("通知消息已读失败", args);
            }

        }).start();
    }


    /**
     * Loads the next older page and puts it at the top. The page is reversed before it is
     * prepended, which flips the order the store returns. Example: the first call uses offset 0
     * and size 5; afterwards the offset is 5 and the size 20, so the next pull asks for 20 rows
     * from offset 5. The offset grows by the requested size even when fewer rows come back. An
     * empty result changes nothing, but refreshComplete still ends the pull indicator.
     */
    private void queryChatMsgs() {
        List<ChatMsg> list = MsgDB.queryChatMsg(mContact.id, mRecorderStart, mPageSize);
        if (TXUtils.has(list)) {
            Collections.reverse(list);
            mChatMsgList.addAll(0, list);
            refreshList();
            mRecorderStart += mPageSize;
            mPageSize = 20;
            moveListToLast();
        }
        mMessageView.refreshComplete();
    }

    private void refreshList() {
        if (mChatMsgAdapter != null) {
            mChatMsgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clicks on the switch, send, plus, image and camera views go to this activity. The speak
     * button uses a touch listener instead, because recording needs both the press and the
     * release.
     */
    private void initEvent() {
        mSwitchButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mPlusButton.setOnClickListener(this);
        mPlusImage.setOnClickListener(this);
        mPlusCamera.setOnClickListener(this);
        mChatMsgAdapter.setOnVoiceClickListener(this);
        mChatMsgAdapter.setOnImageClickListener(this);
        mChatMsgAdapter.setOnMsgLongPressListener(this);
        mSpeakButton.setOnTouchListener(this);
    }


    /**
     * Only pull-down refresh is enabled, and it loads older history through onRefresh; load-more
     * at the bottom is off. The touch listener on the list lets a tap there close the keyboard
     * focus and the plus panel.
     */
    private void initParams() {
        mPlusLayout.setVisibility(View.GONE);
        mSwitchButton.setColorFilter(Color.GRAY);
        mInputView.addTextChangedListener(this);
        mInputView.setOnFocusChangeListener(this);
        mMessageView.setOnTouchListener(this);
        UIUtils.initXRecyclerView(mMessageView);
        mMessageView.setLoadingMoreEnabled(false);
        mMessageView.setPullRefreshEnabled(true);
        mMessageView.setLayoutManager(new LinearLayoutManager(this));
        mMessageView.setLoadingListener(this);
    }

    @Override
    protected void viewClick(View view) {
        // Toggles between voice mode, with the speak button visible and text input hidden, and
        // keyboard mode, which shows the input and opens the soft keyboard. The switch icon shows
        // the mode the next tap leads to.
        switch (view.getId()) {
            case R.id.mSwitchButton:
                if (mSpeakButton.getVisibility() != View.VISIBLE) {
                    mInputView.setVisibility(View.GONE);
                    mSendButton.setVisibility(View.GONE);
                    mInputView.clearFocus();
                    mSwitchButton.setImageResource(R.drawable.bn_keyboard);
                    mSpeakButton.setVisibility(View.VISIBLE);
                } else {
                    mSendButton.setVisibility(View.VISIBLE);
                    mInputView.setVisibility(View.VISIBLE);
                    mInputView.requestFocus();
                    mSwitchButton.setImageResource(R.drawable.button_mic);
                    UIUtils.openInputMethod(mInputView);
                    mSpeakButton.setVisibility(View.GONE);
                }
                break;
            case R.id.mSendButton:
                sendTextMessage();
                break;
            case R.id.mPlusButton:
                // Opening the panel clears input focus first and shows the panel 200 ms later,
                // then scrolls to the end so the last message stays visible above it. Closing is
                // immediate.
                if (mPlusLayout.getVisibility() != View.VISIBLE) {
                    mInputView.clearFocus();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            mPlusLayout.setVisibility(View.VISIBLE);
                            moveListToLast();
                        }
                    };
                    mHandler.postDelayed(runnable, 200);
                } else {
                    mPlusLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.mPlusImage:
                selectImage();
                break;
            case R.id.mPlusCamera:
                // Without camera permission the request is made instead; the photo is then taken
                // from onPermissionsGranted.
                if (PermissionUtils.canTakePhoto(this)) {
                    takePhoto();
                } else {
                    PermissionUtils.requestTakePhoto(this, REQUEST_PERMISSION_CAMERA);
                }
                break;
        }
    }

    /**
     * A fresh picker is created for each photo; the result comes back through onActivityResult and
     * then onPicker.
     */
    private void takePhoto() {
        mCameraPicker = new CameraPicker(this, REQUEST_CODE_CAMERA_PICKER);
        mCameraPicker.picker();
    }

    /**
     * Rejects empty text and text longer than MsgConstants.MAX_TEXT_LENGTH with a toast. The
     * message is stored and shown before the network send. The input is cleared only after the
     * message was created, so a failed local insert leaves the typed text in place.
     */
    private void sendTextMessage() {
        String content = mInputView.getText().toString();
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
        ChatMsg chatMsg = makeNewChatMsg(new ChatMsgBody(ChatMsgBody.TYPE_TEXT, content));
        if (chatMsg == null) {
            ToastUtils.show(this, R.string.send_msg_init_failure);
            return;
        }
        sendMsg(chatMsg, false);
        mInputView.setText("");
        mInputView.requestFocus();
    }


    /**
     * Sends asynchronously. The send counts as successful only when the parsed status is 0 and
     * data holds a server ChatMsg; any other reply or a network failure takes the failure path.
     * isRestartSend is passed through so updateNewChatMsg can tell a resend from a first send.
     */
    private void sendMsg(final ChatMsg chatMsg, final boolean isRestartSend) {
        NetRequest.sendChatMsg(chatMsg.body, mContact.id).callback(new Callback() {

            @Override
            public void onSuccess(UrlRequest request, Response response, Object object) {
                Dbg.print("发送消息完成" + response.getData());
                ResultData resultData = JsonParse.parseSendMsg(response.getData());
                if (resultData.status == 0) {
                    if (resultData.data != null) {
                        updateNewChatMsg(isRestartSend, true, chatMsg, (ChatMsg) resultData.data);
                    } else {
                        updateNewChatMsg(isRestartSend, false, chatMsg, null);
                    }
                } else {
                    updateNewChatMsg(isRestartSend, false, chatMsg, null);
                }

            }

            @Override
            public void onFailure(UrlRequest request, ErrorArgs args) {
                Dbg.httpError("发送消息失败", args);
                updateNewChatMsg(isRestartSend, false, chatMsg, null);
            }
        }).start();
    }


    /**
     * Must run on the main thread, because it changes the shared list and the adapter;
     * sendMsgFromImage posts it there for that reason. The local time is one more than the last
     * message's time, or 0 on an empty list. For example, a last time of 1000 gives 1001, which
     * keeps the new message last until the server time replaces it. The id is -1 until the server
     * assigns one. A store insert returning -1 yields null, and nothing is added.
     */
    private ChatMsg makeNewChatMsg(ChatMsgBody chatMsgBody) {
        long time = 0L;
        if (!mChatMsgList.isEmpty()) {
            time = mChatMsgList.get(mChatMsgList.size() - 1).time + 1;
        }
        ChatMsg chatMsg = new ChatMsg(-1, time, Me.getMyId(), mContact.id, chatMsgBody);
        long index = MsgDB.newChat(chatMsg, true, true);
        if (index != -1) {
            chatMsg.index = index;
            MsgUtils.updateMsgSessionListFromSend(chatMsg);
            mChatMsgList.add(chatMsg);
            mRecorderStart++;
            refreshList();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveListToLast();
                }
            }, 200);
            return chatMsg;
        }
        return null;
    }


    /**
     * On success, the server id and time are copied into the sent message and written back to the
     * stored row found by its local index. A resend is also marked successful and moved to the
     * end, since its server time is newer than the messages after it. On failure, a first send is
     * marked failed, which is what lets onMsgLongPress offer a resend. A failed resend only shows
     * a toast.
     */
    private void updateNewChatMsg(boolean isRestartSend, boolean isSuccessful, ChatMsg sendChatMsg, ChatMsg resultChatMsg) {
        if (isSuccessful) {
            sendChatMsg.id = resultChatMsg.id;
            sendChatMsg.time = resultChatMsg.time;
            MsgDB.updateServerMsg(sendChatMsg.index, sendChatMsg);
            if (isRestartSend) {
                sendChatMsg.isSuccessful = true;
                moveMsgToLast(sendChatMsg);
                refreshList();
                MsgUtils.updateMsgSessionListFromSend(sendChatMsg);
            }
        } else {
            if (isRestartSend) {
                ToastUtils.show(this, R.string.send_fail);
            } else {
                sendChatMsg.isSuccessful = false;
                refreshList();
            }
        }
    }

    /**
     * Removes the message by equality and appends it, keeping the list in display order after a
     * resend.
     */
    private void moveMsgToLast(ChatMsg msg) {
        mChatMsgList.remove(msg);
        mChatMsgList.addLast(msg);
    }

    private static final Object mMsgLock = new Object();

    private void moveListToLast() {
        UIUtils.scrollToEnd(mMessageView);
    }

    @Override
    public void onFocusChange(View view, boolean focus) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.mMessageView:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mInputView.isFocused()) {
                        mInputView.clearFocus();
                    }
                    if (mPlusLayout.getVisibility() == View.VISIBLE) {
                        mPlusLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.mSpeakButton:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (PermissionUtils.canRecordAudio(this)) {
                        startSpeak();
                    } else {
                        PermissionUtils.requestRecordAudio(this, REQUEST_PERMISSION_AUDIO);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeak();
                }
                break;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onRefresh() {
        queryChatMsgs();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Recording limit of 60 000 ms; the timer compares whole seconds against 60.
     */
    private final static int MAX_RECORDER_TIME = 1000 * 60;
    /**
     * Runs once at start and then every second while recording. Elapsed time is counted in whole
     * seconds, so a recording that began at T stops at the first check at or after T+60 s. The
     * synthetic release goes straight to the button's onTouchEvent, which clears its pressed state
     * but bypasses this activity's touch listener, so stopSpeak is called directly. The later real
     * release is then ignored by the isSpeakBegin guard.
     */
    private Runnable mListenerRecordRunnable = new Runnable() {
        @Override
        public void run() {
            long time = (Utils.getSysTime() - mRecorderStartTime) / 1000;
            if (time >= MAX_RECORDER_TIME / 1000) {
                MotionEvent event = MotionEvent.obtain(mDownRecorderTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0);
                mSpeakButton.onTouchEvent(event);
                stopSpeak();
                Dbg.print("自动停止录音");
                ToastUtils.show(ChatMsgActivity.this, "录音超时");
            } else {
                if (isSpeakBegin) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Without a voice directory nothing is recorded and only a toast is shown. Each recording gets
     * a new UUID-named .aac file. Its name later becomes the upload object key in sendVoice.
     */
    private void startSpeak() {
        File dir = StorageUtils.getMsgVoiceDir();
        if (dir == null) {
            ToastUtils.show(this, "无法访问存储卡");
            return;
        }
        String fileName = MsgUtils.makeUUID() + ".aac";
        File file = new File(dir, fileName);
        isSpeakBegin = true;
        showSpeaking(true);
        mSpeakerManager = new SpeakerManager();
        mSpeakerManager.setSoundFile(file);
        mSpeakerManager.start();
        mRecorderStartTime = Utils.getSysTime();
        mDownRecorderTime = SystemClock.uptimeMillis();
        mHandler.post(mListenerRecordRunnable);
    }

    /**
     * Clears the recording state on every path and removes the timer. Too short a recording sends
     * nothing; a missing file shows a failure toast. Otherwise the duration reported by
     * SpeakerManager is sent along with the file.
     */
    private void stopSpeak() {
        if (!isSpeakBegin) {
            return;
        }
        showSpeaking(false);
        if (mSpeakerManager != null) {
            mSpeakerManager.stop();
            if (mSpeakerManager.isTimeTooShort()) {
                ToastUtils.show(this, R.string.record_sound_time_too_short);
            } else {
                File file = mSpeakerManager.getSoundFile();
                if (file != null && file.exists()) {
                    long time = mSpeakerManager.getSoundTime();
                    sendVoice(file, time);
                } else {
                    ToastUtils.show(this, R.string.record_sound_fail);
                }
            }
        }
        isSpeakBegin = false;
        mHandler.removeCallbacks(mListenerRecordRunnable);
    }

    /**
     * The speaking overlay becomes INVISIBLE rather than GONE when hidden. The cast assumes the
     * image view holds an AnimationDrawable, and the animation is only started or stopped when its
     * running state differs from what is wanted.
     */
    private void showSpeaking(boolean isShow) {
        mSpeakingLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) mSpeakingView.getDrawable();
        if (drawable != null) {
            if (isShow) {
                if (!drawable.isRunning()) {
                    drawable.start();
                }
            } else {
                if (drawable.isRunning()) {
                    drawable.stop();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PICKER:
                if (resultCode == RESULT_OK) {
                    List<String> pathList = Matisse.obtainPathResult(data);
                    if (pathList != null) {
                        boolean isOriginal = Matisse.obtainOriginalState(data);
                        sendImage(pathList, isOriginal, false);
                    }
                }
                break;
            case REQUEST_CODE_CAMERA_PICKER:
                if (mCameraPicker != null) {
                    mCameraPicker.onActivityResult(requestCode, resultCode, data, this);
                }
                break;
        }
    }

    /**
     * Asks for storage permission first and opens the image picker only when it is granted; a
     * refusal shows a toast. Up to 9 images may be chosen, and the selection returns through
     * onActivityResult under REQUEST_CODE_IMAGE_PICKER. The selected and checked listeners only
     * log.
     */
    private void selectImage() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean result) {
                if (result) {
                    Matisse.from(ChatMsgActivity.this)
                            .choose(MimeType.ofImage(), false)
                            .countable(true)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "com.fenviro.bearguard.child.FileProvider", "mypath"))
                            .maxSelectable(9)//图片选择最大数量
                            .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                            .spanCount(4)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(new Glide4Engine())
                            .setOnSelectedListener(new OnSelectedListener() {
                                @Override
                                public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                                }
                            })
                            .originalEnable(true)
                            .maxOriginalSize(10)
                            .autoHideToolbarOnSingleTap(true)
                            .setOnCheckedListener(new OnCheckedListener() {
                                @Override
                                public void onCheck(boolean isChecked) {
                                    Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                                }
                            })
                            .forResult(REQUEST_CODE_IMAGE_PICKER);

                } else {
                    ToastUtils.show(ChatMsgActivity.this, "权限拒绝");
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onPicker(int requestCode, File resultFile) {
        if (!resultFile.exists()) {
            ToastUtils.show(this, "文件不存在");
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(resultFile.getAbsolutePath());
        sendImage(list, false, true);
    }

    /**
     * Runs off the main thread because decoding, compressing and uploading block. Locking on the
     * class object makes concurrent batches run one after another, so their images do not
     * interleave. Unless the original was chosen, each image is scaled to fit 1920x1920. The loop
     * stops at the first image that fails, and later images in the batch are not sent.
     */
    private void sendImage(List<String> pathList, boolean isOriginal, boolean isCamera) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (ChatMsgActivity.class) {
                    for (int i = 0; i < pathList.size(); i++) {
                        String imagePath = pathList.get(i);
                        Bitmap imageBitmap;
                        if (isOriginal) {
                            imageBitmap = MediaUtils.decode(imagePath);
                        } else {
                            imageBitmap = MediaUtils.scaleImage(imagePath, 1920, 1920);
                        }
                        if (imageBitmap != null) {
                            boolean result = compressAndSend(imagePath, imageBitmap, isCamera);
                            if (!result) {
                                break;
                            }
                        } else {
                            ToastUtils.showOnUiThread(ChatMsgActivity.this, "读取图片失败");
                            break;
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Called on the worker thread, so failures are reported with showOnUiThread. The bitmap is
     * cached locally under a new UUID .jpg name, compressed to JPEG at quality 80 and then
     * recycled, so it must not be used after this point. Only a successful upload creates the chat
     * message with the returned object key and deletes the source file when asked. Any failure
     * returns false and ends the batch.
     */
    private boolean compressAndSend(String imagePath, Bitmap imageBitmap, boolean deleteFile) {
        if (imageBitmap != null) {
            String fileName = MsgUtils.makeUUID() + ".jpg";
            MsgUtils.saveLocalMsgImageCache(imageBitmap, fileName);
            byte[] data = ImageUtils.bitmapToBytes(imageBitmap, Bitmap.CompressFormat.JPEG, 80);
            imageBitmap.recycle();
            if (data != null) {
                OssResult ossResult = uploadImageData(fileName, data);
                if (ossResult != null) {
                    sendMsgFromImage(ossResult.objectKey, "");
                    if (deleteFile) {
                        new File(imagePath).delete();
                    }
                    return true;
                } else {
                    ToastUtils.showOnUiThread(ChatMsgActivity.this, "发送失败");
                }
            } else {
                ToastUtils.showOnUiThread(ChatMsgActivity.this, "读取图片失败");
            }
        } else {
            ToastUtils.showOnUiThread(ChatMsgActivity.this, "读取图片失败");
        }
        return false;
    }

    /**
     * Blocking upload; client and service exceptions are logged and turned into a null result,
     * which compressAndSend treats as a send failure.
     */
    private OssResult uploadImageData(String fileName, byte[] data) {
        try {
            return OssRequest.uploadMsgImage(fileName, data);
        } catch (ClientException e) {
            e.printStackTrace();
            Dbg.print("clientException", e.toString());
        } catch (ServiceException e) {
            e.printStackTrace();
            Dbg.print("ErrorCode", e.getErrorCode());
            Dbg.print("RequestId", e.getRequestId());
            Dbg.print("HostId", e.getHostId());
            Dbg.print("RawMessage", e.getRawMessage());
        }
        return null;
    }

    /**
     * Called from the worker thread. Message creation is posted to the main thread, because it
     * touches the list and adapter, and this thread polls every 10 ms until the posted code sets
     * the flag. The one-element arrays carry results out of the runnable. The server send then
     * runs synchronously on this same worker thread.
     */
    private void sendMsgFromImage(final String objectKey, final String content) {
        final ChatMsg[] chatMsg = {null};
        final boolean[] flag = {false};
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatMsgBody chatMsgBody = new ChatMsgBody(ChatMsgBody.TYPE_IMAGE, objectKey, content);
                chatMsg[0] = makeNewChatMsg(chatMsgBody);
                flag[0] = true;
            }
        });
        while (!flag[0]) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (chatMsg[0] != null) {
            sendImageMsg(chatMsg[0], false);
        }
    }

    private void sendImageMsg(final ChatMsg chatMsg, final boolean isRestart) {
        // Blocking request, so callers run this on a worker thread: sendMsgFromImage and the image
        // resend thread. Only the updates are posted back to the main thread.
        CallResult callResult = NetRequest.sendChatMsg(chatMsg.body, mContact.id).execute().getSyncCallResult();
        if (callResult.isSuccessful()) {
            final ResultData resultData = JsonParse.parseSendMsg(callResult.getResponse().getData());
            if (resultData.status == 0) {
                if (resultData.data != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateNewChatMsg(isRestart, true, chatMsg, (ChatMsg) resultData.data);
                        }
                    });
                    return;
                }
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNewChatMsg(isRestart, false, chatMsg, null);
            }
        });
    }


    /**
     * Sends a recorded voice file. The duration goes in the body extra as JSON {"length": time}.
     * The object key is built from the file name under msg/voices/.
     */
    private void sendVoice(File file, long time) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MsgConstants.LENGTH, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object key is derived from the file name alone; sendVoiceMsg turns the key back into
        // the local file with getLocalMsgVoice.
        String content = jsonObject.toString();
        String objectKey = "msg/voices/" + file.getName();
        ChatMsgBody chatMsgBody = new ChatMsgBody(ChatMsgBody.TYPE_VOICE, objectKey, content);
        // The message is stored and shown before the upload starts, so a failed upload leaves a
        // visible failed message that can be resent.
        ChatMsg chatMsg = makeNewChatMsg(chatMsgBody);
        if (chatMsg == null) {
            ToastUtils.show(this, R.string.send_msg_init_failure);
            return;
        }
        sendVoiceMsg(chatMsg, objectKey, false);
    }

    /**
     * Uploads the local voice file asynchronously, and both outcomes are posted to mHandler before
     * they touch the list. After a successful upload, sendMsg sends the message body to the
     * server. A resend passes body.content as the key, the same field onVoiceClick plays from.
     */
    private void sendVoiceMsg(final ChatMsg chatMsg, final String objectKey, final boolean isRestart) {
        File file = MsgUtils.getLocalMsgVoice(objectKey);
        OssRequest.uploadMsgVoice(file, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Dbg.print("上传语音成功");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMsg(chatMsg, isRestart);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Dbg.print("上传语音失败");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateNewChatMsg(isRestart, false, chatMsg, null);
                    }
                });
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mPlusLayout.getVisibility() == View.VISIBLE) {
            mPlusLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onImageClick(int position) {
        List<String> imageList = new ArrayList<>();
        int imagePosition = mChatMsgList.size() - 1;
        for (int i = 0; i < mChatMsgList.size(); i++) {
            ChatMsg chatMsg = mChatMsgList.get(i);
            if (chatMsg.body.type == ChatMsgBody.TYPE_IMAGE) {
                imageList.add(MsgUtils.objectKeyToMsgImagePath(chatMsg.body.content));
                if (i == position) {
                    imagePosition = imageList.size() - 1;
                }
            }
        }
        if (imageList.size() > 0) {
            CommonUtils.goPreviewImage(this, new ImagePreviewInfo(0, imageList, imagePosition));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean bySystemSetting) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (bySystemSetting) {
                    takePhoto();
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean bySystemSetting) {

    }

    @Override
    public void onVoiceClick(int position) {
        ChatMsg chatMsg = mChatMsgList.get(position);
        if (mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer();
            mMusicPlayer.setOnPlayCallback(new MusicPlayer.OnPlayCallback() {
                @Override
                public void onStateChanged(MediaPlayer mp, int state) {
                    if (state == MusicPlayer.STATE_STOPPED || state == MusicPlayer.STATE_ERROR) {
                        if (mMusicPlayer != null) {
                            mMusicPlayer.stop();
                        }
                        mChatMsgAdapter.setPlayPosition(MsgConstants.SPEAK_NO_PLAY);
                        refreshList();
                    }
                }
            });
        }
        if (!mMusicPlayer.isPlaying()) {
            mChatMsgAdapter.setPlayPosition(MsgConstants.SPEAK_NO_PLAY);
        }
        int playPosition = mChatMsgAdapter.getPlayPosition();
        if (playPosition == MsgConstants.SPEAK_NO_PLAY) {
            mChatMsgAdapter.setPlayPosition(position);
            refreshList();
            mMusicPlayer.play(MsgUtils.getLocalMsgVoice(chatMsg.body.content));
        } else {
            mMusicPlayer.stop();
            if (playPosition != position) {
                mChatMsgAdapter.setPlayPosition(position);
                refreshList();
                mMusicPlayer.play(MsgUtils.getLocalMsgVoice(chatMsg.body.content));
            } else {
                mChatMsgAdapter.setPlayPosition(MsgConstants.SPEAK_NO_PLAY);
                refreshList();
            }
        }
    }

    @Override
    public void onMsgLongPress(final int position, View view) {
        final ChatMsg chatMsg = mChatMsgList.get(position);
        if (chatMsg.isSuccessful) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.chat_msg, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mi_restart_send:
                        if (!NetUtils.hasNetwork(ChatMsgActivity.this)) {
                            ToastUtils.assertNetwork((ChatMsgActivity.this));
                            return true;
                        }
                        switch (chatMsg.body.type) {
                            case ChatMsgBody.TYPE_TEXT:
                                sendMsg(chatMsg, true);
                                break;
                            case ChatMsgBody.TYPE_IMAGE:
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        sendImageMsg(chatMsg, true);
                                    }
                                }.start();
                                break;
                            case ChatMsgBody.TYPE_VOICE:
                                sendVoiceMsg(chatMsg, chatMsg.body.content, true);
                                break;
                        }
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
