package com.fenviro.bearguard.child.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.ServerApp;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.bean.SerializableMap;
import com.fenviro.bearguard.child.common.EyeSaver;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.common.ParentData;
import com.fenviro.bearguard.child.common.TimePolicy;
import com.fenviro.bearguard.child.common.UsageStatsListener;
import com.fenviro.bearguard.child.common.UserState;
import com.fenviro.bearguard.child.common.browser.WebPolicy;
import com.fenviro.bearguard.child.common.notifications.LightNotification;
import com.fenviro.bearguard.child.common.notifications.SoundNotification;
import com.fenviro.bearguard.child.common.phone.FamilyPhone;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.db.WebDB;
import com.fenviro.bearguard.child.message.MsgConstants;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.bean.SystemMsg;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.JsonUtils;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.OnWebSocketListener;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.ResultData;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.settings.MessageSettings;
import com.fenviro.bearguard.child.storage.GuardStorage;
import com.fenviro.bearguard.child.ui.EyeSaverWindow;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.MyContact;
import com.fenviro.bearguard.child.user.ParentInfo;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;

/**
 * Background guard: fetches the parent's settings and messages after login and whenever the
 * server pushes a change, stores them, and keeps the lock time, eye saver and app checks running.
 */
public class GuardService extends Service implements OnWebSocketListener,
        UsageStatsListener.OnAppChangedListener {

    /**
     * Value of the "command" int extra sent by SettingsActivity to unbind the device.
     */
    public static final int CODE_UNBIND = 5;
    /**
     * Value of the "command" int extra sent by MainActivity when a package is installed: the
     * parent's app policies are fetched again, so the new app gets its own.
     */
    public static final int CODE_APP_INSTALLED = 6;

    /**
     * Set once on the first start with a session and never reset, so the setup below runs once per
     * service instance.
     */
    private boolean isStarted;
    private boolean isBound;
    private WebSocketService mWebSocketService;
    private UsageStatsListener mUsageStatsListener;
    private EyeSaverWindow mEyeSaverWindow;
    /**
     * Minute ticks counted since the last reset, compared with the eye saver interval.
     */
    private int mUseMinutes;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because WebSocketService runs in this process and returns its
            // MyBinder.
            mWebSocketService = ((WebSocketService.MyBinder) service).getInstance();
            // Registered before init() so that any socket callback init() leads to reaches this
            // service.
            mWebSocketService.addWebSocketListener(GuardService.this);
            mWebSocketService.init();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered, so isBound is unchanged and onDestroy still unbinds.
            mWebSocketService = null;
        }
    };

    /**
     * Runs on the UI thread once a minute: the lock time policy, the eye saver use time, then the
     * app in front.
     */
    private Runnable mMinuteTask = new Runnable() {
        @Override
        public void run() {
            GuardController.startAutoLockScreen(GuardService.this);
            checkEyeSaver();
            // an app that became restricted while in front
            GuardController.checkAndHookTopApp(GuardService.this);
            // Reschedules itself every 60 seconds. checkEyeSaver counts these ticks as minutes, so
            // the delay and the eye saver interval must stay in step.
            GuardApp.runDelay(60 * 1000, this);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, counts as no command.
        int command = intent != null ? intent.getIntExtra("command", 0) : 0;
        // Unbind is handled whether or not the guard was started.
        if (command == CODE_UNBIND) {
            logoff(User.STATE_UNBIND);
        } else if (Me.hasSession() && !isStarted) {
            isStarted = true;
            // isBound records whether bindService succeeded, so onDestroy unbinds only a real
            // binding.
            isBound = bindService(new Intent(this, WebSocketService.class), mConnection, Context.BIND_AUTO_CREATE);
            mUsageStatsListener = new UsageStatsListener(this, this);
            mUsageStatsListener.start();
            GuardApp.runDelay(60 * 1000, mMinuteTask);
            queryAll();
        } else if (isStarted && command == CODE_APP_INSTALLED) {
            query("apps");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GuardApp.getHandler().removeCallbacks(mMinuteTask);
        if (mUsageStatsListener != null) {
            mUsageStatsListener.stop();
        }
        if (isBound) {
            if (mWebSocketService != null) {
                mWebSocketService.removeWebSocketListener(this);
            }
            unbindService(mConnection);
        }
    }

    /**
     * LocalService clears the user data; without a session there is nothing left to guard here.
     */
    private void logoff(int state) {
        GuardController.logoff(this, state);
        stopSelf();
    }

    private void queryAll() {
        // "chat" (the unread chats) follows "contacts", so their sessions find the contacts.
        String[] items = {"userState", "lockTime", "eyeSaver", "apps", "familyPhone", "webPolicy",
                "contacts", "parents", "myInfo", "system"};
        for (String what : items) {
            query(what);
        }
    }

    /**
     * Fetches one item named as in the server push; the callback runs on the UI thread.
     */
    private void query(final String what) {
        // Unknown names, e.g. from a new push type, are only logged.
        UrlRequest request;
        switch (what) {
            case "userState": request = NetRequest.queryUserState(); break;
            case "lockTime": request = NetRequest.queryLockTime(); break;
            case "eyeSaver": request = NetRequest.queryEyeSaver(); break;
            case "apps": request = NetRequest.queryApps(); break;
            case "familyPhone": request = NetRequest.queryFamilyPhone(); break;
            case "webPolicy": request = NetRequest.queryWebPolicy(); break;
            case "contacts": request = NetRequest.queryAllContacts(); break;
            case "parents": request = NetRequest.queryAllParents(); break;
            case "myInfo": request = NetRequest.queryMyInfo(); break;
            case "chat": request = NetRequest.queryUnreadMsg(); break;
            case "system": request = NetRequest.queryUnreadSystemMsg(); break;
            default:
                Dbg.print("unknown push", what);
                return;
        }
        request.callback(new Callback() {
            @Override
            public void onSuccess(UrlRequest urlRequest, Response response, Object extraData) {
                update(what, response.getData());
            }

            @Override
            public void onFailure(UrlRequest urlRequest, ErrorArgs error) {
                Dbg.httpError(what, error);
            }
        }).start();
    }

    private void update(String what, String data) {
        switch (what) {
            case "userState": updateUserState(JsonParse.parseUserState(data)); break;
            case "lockTime": updateTimePolicy(JsonParse.parseTimePolicy(data)); break;
            case "eyeSaver": updateEyeSaver(JsonParse.parseEyeSaver(data)); break;
            case "apps": updateApps(JsonParse.parseAppPolicy(data)); break;
            case "familyPhone":
                ResultData<List<FamilyPhone>> phones = JsonParse.parseFamilyPhone(data);
                // Status 0 means success here, as in the other handlers.
                if (phones.status == 0) {
                    GuardDB.updateFamilyPhone(phones.data);
                }
                break;
            case "webPolicy": updateWebPolicy(JsonParse.parseWebPolicy(data)); break;
            case "contacts": updateContacts(JsonParse.parseContacts(data)); break;
            case "parents": updateParents(JsonParse.parseParents(data)); break;
            case "myInfo": updateMyInfo(JsonParse.parseMyInfo(data)); break;
            case "chat": newOfflineChats(JsonParse.parseNewMsg(data)); break;
            case "system": newSystemMsgs(JsonParse.parseUnreadSystemMsg(data)); break;
        }
    }

    private void updateUserState(ResultData<UserState> result) {
        // A failed or empty reply leaves the current state as it was.
        if (result.status != 0 || result.data == null) {
            return;
        }
        // 0 unbound and 2 not found end the session, with LocalService's toast for each.
        if (result.data.curState == User.STATE_UNBIND || result.data.curState == User.STATE_NOT_FOUND) {
            logoff(result.data.curState);
            return;
        }
        GuardArgs.setLockScreen(result.data.isLockScreen);
        // Stored first, then applied to the screen.
        GuardController.lockScreen(this, result.data.isLockScreen);
    }

    private void updateTimePolicy(ResultData<TimePolicy> result) {
        if (result.status != 0 || result.data == null) {
            return;
        }
        GuardArgs.setTimePolicies(result.data);
        GuardStorage.saveTimePolicyEnableState();
        GuardDB.updateTimeSection(result.data);
        // Without a policy for today the parent's lock state applies again.
        if (!GuardController.startAutoLockScreen(this)) {
            GuardController.lockScreen(this, GuardArgs.isLockScreen());
        }
    }

    private void updateEyeSaver(ResultData<EyeSaver> result) {
        if (result.status == 0 && result.data != null) {
            GuardArgs.setEyeSaver(result.data);
            GuardStorage.saveEyeSaverSettings();
        }
    }

    private void updateApps(ResultData<List<ServerApp>> result) {
        if (result.status != 0 || result.data == null) {
            return;
        }
        // Apps missing from the list keep their stored policy. Installed apps also get the new id
        // and policy in memory.
        for (ServerApp serverApp : result.data) {
            GuardDB.updateLocalApp(serverApp.id, serverApp.packageName, serverApp.policy);
            App app = AppUtils.getSourceApp(serverApp.packageName);
            if (app != null) {
                app.id = serverApp.id;
                app.policy = serverApp.policy;
            }
        }
        // One broadcast after the whole list is stored.
        sendBroadcast(new Intent("action.server.app.updated"));
    }

    private void updateWebPolicy(ResultData<WebPolicy> result) {
        if (result.status != 0 || result.data == null) {
            return;
        }
        // Only the table of the current mode holds rules.
        WebDB.updateWebWhiteRule(result.data.mode == WebPolicy.MODE_WHITE ? result.data.webRules : null);
        WebDB.updateWebBlackRule(result.data.mode == WebPolicy.MODE_BLACK ? result.data.webRules : null);
    }

    private void updateContacts(ResultData<MyContact> result) {
        // A successful reply with no data clears every contact.
        if (result.status != 0) {
            return;
        }
        // The table and all three lists are rebuilt from scratch, so removed contacts disappear.
        MsgDB.deleteAllContacts();
        MsgData.mParentList.clear();
        MsgData.mFriendList.clear();
        MsgData.mContactList.clear();
        MyContact contact = result.data;
        if (contact != null) {
            MsgDB.addContacts(contact.relativeList, Contact.TYPE_PARENT);
            MsgDB.addContacts(contact.friendList, Contact.TYPE_FRIEND);
            MsgData.mParentList.addAll(contact.relativeList);
            MsgData.mFriendList.addAll(contact.friendList);
            MsgData.mContactList.addAll(contact.relativeList);
            MsgData.mContactList.addAll(contact.friendList);
        }
        // The saved sessions come back once their contacts are known.
        List<MsgSession> sessions = MsgDB.queryMsgSessions();
        MsgData.mSessionList.clear();
        if (sessions != null) {
            MsgData.mSessionList.addAll(sessions);
            MsgUtils.sortMsgSessionList();
        }
        // Unread chats are fetched only here, after the contacts are in place.
        query("chat");
    }

    private void updateParents(ResultData<List<ParentInfo>> result) {
        if (result.status != 0) {
            return;
        }
        // A null list clears the parents. The admin name changes only if a parent is marked admin;
        // if several are, the last one wins.
        List<ParentInfo> parents = result.data != null ? result.data : new ArrayList<ParentInfo>();
        ParentData.setParentList(parents);
        for (ParentInfo parent : parents) {
            if (parent.isAdmin) {
                GuardArgs.setParentUserName(parent.userName);
            }
        }
    }

    private void updateMyInfo(ResultData<UserInfo> result) {
        if (result.status == 0 && result.data != null) {
            // The reply carries no id.
            result.data.id = Me.getMyId();
            Me.setMyInfo(result.data);
            Me.saveMyInfo();
        }
    }

    private void newOfflineChats(ResultData<Map<Integer, List<ChatMsg>>> result) {
        if (result.status != 0 || result.data == null) {
            return;
        }
        // Holds only the messages newly stored, grouped by the same key as the reply.
        Map<Integer, List<ChatMsg>> newMap = new HashMap<>();
        for (Map.Entry<Integer, List<ChatMsg>> entry : result.data.entrySet()) {
            List<ChatMsg> list = new ArrayList<>();
            for (ChatMsg msg : entry.getValue()) {
                // -1 is a message stored before, 0 a failed insert.
                long index = MsgDB.newChat(msg, false, false);
                if (index > 0) {
                    msg.index = index;
                    list.add(msg);
                }
            }
            if (!list.isEmpty()) {
                // The session takes the last new message and the count of new ones, e.g. 3 new
                // give the third message and 3.
                MsgUtils.updateMsgSessionList(list.get(list.size() - 1), list.size());
                newMap.put(entry.getKey(), list);
            }
        }
        // When every message was stored before, nothing is broadcast or sounded.
        if (!newMap.isEmpty()) {
            SerializableMap map = new SerializableMap();
            map.setMap(newMap);
            MsgUtils.sendBroadcast(this, "action.new.offline.chat", map);
            notifyNewMsg(MsgConstants.SOUND_MESSAGE);
        }
    }

    private void newOnlineChat(ChatMsg msg) {
        long index = MsgDB.newChat(msg, false, false);
        // A message stored before (-1) or a failed insert (0) is neither broadcast nor sounded.
        if (index > 0) {
            msg.index = index;
            MsgUtils.updateMsgSessionList(msg, 1);
            MsgUtils.sendBroadcast(this, "action.new.online.chat", msg);
            notifyNewMsg(MsgConstants.SOUND_MESSAGE);
        }
    }

    private void newSystemMsgs(List<SystemMsg> list) {
        // Counts only the messages newly stored by this fetch.
        int count = 0;
        for (SystemMsg msg : list) {
            if (MsgDB.newSystemMsg(msg, false) > 0) {
                count++;
            }
        }
        // The badges show every unread one in msg.db, those of earlier fetches included.
        MsgData.mMsgTotal.system = MsgDB.queryUnreadSystemMsgCount(Me.getMyId());
        if (count > 0) {
            Intent intent = new Intent("action.new.system.msg");
            intent.putExtra("count", count);
            sendBroadcast(intent);
            notifyNewMsg(MsgConstants.SOUND_SYSTEM);
        }
    }

    private void notifyNewMsg(int type) {
        if (MessageSettings.isMessageSound) {
            SoundNotification.playSound(this, type);
        }
        if (MessageSettings.isMessageLight) {
            LightNotification.start(this);
        }
    }

    /**
     * Counts minutes of use while the eye saver is on and shows the rest window after its
     * interval (minutes).
     */
    private void checkEyeSaver() {
        EyeSaver eyeSaver = GuardArgs.getEyeSaver();
        // The count restarts while the eye saver is off or the rest window is showing, so use is
        // measured again from the end of a rest.
        if (!eyeSaver.isEnabled || EyeSaverWindow.isShowing()) {
            mUseMinutes = 0;
            return;
        }
        // Pre-increment: with interval 45 the window shows on the 45th tick; an interval of 1 or
        // less shows it every minute.
        if (++mUseMinutes >= eyeSaver.interval) {
            mUseMinutes = 0;
            // Created on first use and reused afterwards.
            if (mEyeSaverWindow == null) {
                mEyeSaverWindow = new EyeSaverWindow(this);
            }
            mEyeSaverWindow.show();
        }
    }

    @Override
    public void onAppChanged(String packageName, String appName) {
        // The package name is not used; the check looks at the top app itself.
        GuardController.checkAndHookTopApp(this);
    }

    /**
     * Pushes are {"type":"chat","data":CHAT} or {"type":"<what>"} naming the item to fetch again.
     */
    private void onPush(String text) {
        try {
            JSONObject json = new JSONObject(text);
            String type = JsonUtils.getString(json, "type");
            JSONObject data = JsonUtils.getJsonObject(json, "data");
            // A chat push without data falls to the last branch and fetches the unread chats.
            if ("chat".equals(type) && data != null) {
                newOnlineChat(JsonParse.parseChatMsg(data));
            } else if ("contacts".equals(type)) {
                // A contacts push also refreshes the parents.
                query("contacts");
                query("parents");
            } else {
                query(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
    }

    /**
     * Called on the socket thread; the push is handled on the UI thread like the fetch callbacks.
     */
    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        GuardApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPush(text);
            }
        });
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
    }

    @Override
    public void onDisconnect(WebSocket webSocket) {
    }
}
