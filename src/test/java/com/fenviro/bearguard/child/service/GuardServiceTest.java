package com.fenviro.bearguard.child.service;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.os.Process;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.SystemSettings;
import android.content.Context;
import android.os.Looper;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.common.CommonData;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.ui.EyeSaverWindow;
import java.time.Duration;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.activity.LockActivity;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.activity.RegisterActivity;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.NetworkStateReceiver;
import com.fenviro.bearguard.child.common.phone.PhoneActivity;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.ui.ChatMsgActivity;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.storage.GuardStorage;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parent changes things on the server stand-in; GuardService, connected through a real
 * WebSocket, fetches them and the device follows.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {
    /**
     * Authority of the app's web content provider. A table name is appended to query each rule
     * list.
     */
    private static final String WEB_PROVIDER = "content://com.fenviro.bearguard.child.WebContentProvider/";

    private Application app;
    private ServiceController<WebSocketService> socketService;
    private ServiceController<GuardService> guardService;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestSupport.device();
        TestSupport.login();
        // isShowing is static and outlives a test. Resetting it keeps an earlier test's lock
        // screen from counting in this one.
        ReflectionHelpers.setStaticField(LockActivity.class, "isShowing", false);
    }

    @After
    public void tearDown() {
        // savedSessionsComeBackAfterRestart calls this in the middle of the test and then starts
        // again. After that, openSockets() has to come back to 1.
        if (guardService != null) {
            guardService.destroy();
        }
        if (socketService != null) {
            socketService.destroy();
        }
    }

    /** Starts GuardService as MainActivity does, with the network up, and waits for its socket. */
    private void startGuard() throws Exception {
        socketService = Robolectric.buildService(WebSocketService.class).create();
        // Robolectric does not start bound services itself. Registering the created
        // WebSocketService's binder lets GuardService's bindService reach it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class), socketService.get().onBind(null));
        guardService = Robolectric.buildService(GuardService.class, new Intent(app, GuardService.class))
                .create().startCommand(0, 1);
        // The connectivity broadcast is sent only after NetworkStateReceiver is registered; sent
        // earlier, it would reach no receiver.
        assertTrue(TestSupport.waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getBroadcastReceiver() instanceof NetworkStateReceiver)));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.openSockets() == 1));
        // the start-up fetches have been stored before the parent changes anything
        assertTrue(TestSupport.waitFor(NetRequest.mRequestList::isEmpty));
        // The list can be empty before the last reply has been handled. The short sleep and
        // main-looper idle give that handling time to run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity (or service) started for cls, waiting for the app's background work. */
    private Intent nextStarted(Class<?> cls) throws Exception {
        // An array, so the lambda can hand the match out.
        final Intent[] found = new Intent[1];
        assertTrue(cls.getSimpleName(), TestSupport.waitFor(() -> {
            Intent intent;
            // Started intents form a queue. Intents for other classes are consumed and dropped
            // while searching, so a later call will not see them.
            while ((intent = Service.class.isAssignableFrom(cls) ? shadowOf(app).getNextStartedService()
                    : shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /**
     * Visible TextViews only, depth first in child order, so the list order follows the layout
     * order.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Reads and closes the cursor. Each row becomes name and host separated by one space.
     */
    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("name")) + " " + cursor.getString(cursor.getColumnIndex("host")));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void lockFollowsParent() throws Exception {
        startGuard();
        ServerStandIn.setLockState(true);
        // The lock screen is built from the exact intent the service started.
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, nextStarted(LockActivity.class)).setup();
        assertTrue(GuardArgs.isLockScreen());
        assertTrue(LockActivity.isShowing());

        ServerStandIn.setLockState(false);
        assertTrue(TestSupport.waitFor(() -> lock.get().isFinishing()));
        assertFalse(GuardArgs.isLockScreen());
    }

    @Test
    public void timePolicyExcludingNowLocks() throws Exception {
        startGuard();
        // an allowed window an hour or more away from now, every day (the check may fall after midnight)
        String window = DateTimeUtils.getStandardHourMinute().compareTo("12:00") < 0 ? "20:00" : "01:00";
        JSONArray weeks = new JSONArray();
        for (int week = 1; week <= 7; week++) {
            weeks.put(new JSONObject().put("week", week).put("timeSection", new JSONArray()
                    .put(new JSONObject().put("startTime", window).put("endTime", window.replace(":00", ":30")))));
        }
        ServerStandIn.setLockTime(true, weeks);
        // The lock screen's start is the sign that the policy has been applied; the flags below
        // are read after it.
        nextStarted(LockActivity.class);
        assertTrue(GuardArgs.hasTimePolicy());
        assertFalse(GuardArgs.isInEnableTimeSection());
    }

    @Test
    public void appPolicyFromParentDisablesApp() throws Exception {
        // a game on the desktop, saved as MainActivity saves the apps it finds
        App game = new App("游戏", "com.example.game", new AppPolicy(AppStateType.STATE_NORMAL));
        GuardDB.addApp(game);
        // sourceApps is static. It is cleared so apps from earlier tests cannot match.
        CommonData.sourceApps.clear();
        CommonData.sourceApps.add(game);
        // the game is in front
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.game",
                System.currentTimeMillis() - 5000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        startGuard();
        ServerStandIn.setApps(new JSONArray().put(new JSONObject().put("appId", 31)
                .put("packageName", "com.example.game").put("name", "游戏").put("state", AppStateType.STATE_DISABLED)));
        assertTrue(TestSupport.waitFor(() -> game.policy.stateType == AppStateType.STATE_DISABLED));
        // The server's appId replaces the local id.
        assertEquals(31, game.id);
        assertEquals(AppStateType.STATE_DISABLED, GuardDB.findAppPolicyByPkg("com.example.game").stateType);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.server.app.updated".equals(i.getAction())));
        assertTrue(AppUtils.isAppRestricted(app, game));
        // sent home within the minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        nextStarted(MainActivity.class);
    }

    /** The parent moves an app's time section: the old one is gone from guard.db, where the desktop reads it at start. */
    @Test
    public void movedTimeSectionReplacesOldOne() throws Exception {
        GuardDB.addApp(new App("游戏", "com.example.game", new AppPolicy(AppStateType.STATE_NORMAL)));
        startGuard();
        ServerStandIn.setApps(appWithSection(41, "00:00", "23:59"));
        assertTrue(TestSupport.waitFor(() -> GuardDB.findAppPolicyByPkg("com.example.game").usables != null));
        ServerStandIn.setApps(appWithSection(42, "07:10", "07:50"));
        // Section ids are id * 10 + week, so week 1 of the second push is 421. Seeing it shows the
        // second push has been stored.
        assertTrue(TestSupport.waitFor(() -> GuardDB.findAppPolicyByPkg("com.example.game").usables.get(1)
                .timeSections.stream().anyMatch(t -> t.id == 421)));
        List<TimeSection> sections = GuardDB.findAppPolicyByPkg("com.example.game").usables.get(DateTimeUtils.getWeekday()).timeSections;
        // Had the first push stayed, today would hold two sections, one with an id in the 410s and
        // one in the 420s.
        assertEquals(1, sections.size());
        assertEquals("07:10~07:50", sections.get(0).beginTime + "~" + sections.get(0).endTime);
    }

    private static JSONArray appWithSection(int id, String begin, String end) throws Exception {
        JSONArray useTime = new JSONArray();
        for (int week = 1; week <= 7; week++) {
            useTime.put(new JSONObject().put("week", week).put("usableTime", -1).put("appTimeSection",
                    new JSONArray().put(new JSONObject().put("id", id * 10 + week).put("startTime", begin).put("endTime", end))));
        }
        return new JSONArray().put(new JSONObject().put("appId", 31).put("packageName", "com.example.game")
                .put("state", AppStateType.STATE_NORMAL).put("useTime", useTime));
    }

    /** An app the parent allowed before it was installed: once installed from the market it opens. */
    @Test
    public void installedAppGetsParentsPolicy() throws Exception {
        ServerStandIn.setApps(new JSONArray().put(new JSONObject().put("appId", 32)
                .put("packageName", "com.example.game").put("name", "游戏").put("state", AppStateType.STATE_NORMAL)));
        startGuard();
        SystemSettings.setPermissionOk(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so the GuardService start found below comes from the install broadcast, not from
        // MainActivity's setup.
        shadowOf(app).clearStartedServices();
        TestSupport.installApp("游戏", "com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        // The running service receives the intent the package broadcast led to, as its second
        // start.
        guardService.withIntent(nextStarted(GuardService.class)).startCommand(0, 2);
        assertTrue(TestSupport.waitFor(() -> !AppUtils.getSourceApp("com.example.game").isDisabled()));
        // Cleared so the next started activity is the game's launch.
        shadowOf(app).clearNextStartedActivities();
        AppUtils.openApp(main, AppUtils.getSourceApp("com.example.game"));
        assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void eyeSaverRestsAfterUseTime() throws Exception {
        startGuard();
        // Enabled, one minute of use, and a rest that the window shows as 10.
        ServerStandIn.setEyeSaver(true, 1, 10);
        assertTrue(TestSupport.waitFor(() -> GuardArgs.getEyeSaver().isEnabled));
        assertFalse(EyeSaverWindow.isShowing());
        // one minute of use
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(EyeSaverWindow.isShowing());
        // The eye saver is the first view added to the window manager.
        View rest = Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(Context.WINDOW_SERVICE)).getViews().get(0);
        assertEquals("10", ((TextView) rest.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void chatsReachDbAndOpenChat() throws Exception {
        ServerStandIn.sendChatMsg(ServerStandIn.PARENT_ID, 1, "先前的消息", null);
        startGuard();
        // the unread one is fetched at start
        assertTrue(TestSupport.waitFor(() -> MsgDB.queryChatMsg(ServerStandIn.PARENT_ID, 0, 10).size() == 1));
        Intent open = new Intent(app, ChatMsgActivity.class).putExtra("contact", new Contact(ServerStandIn.PARENT_ID, "家长", ""));
        View list = Robolectric.buildActivity(ChatMsgActivity.class, open).setup().get().findViewById(R.id.mMessageView);
        // a pushed one while the chat is open
        ServerStandIn.sendChatMsg(ServerStandIn.PARENT_ID, 1, "该睡觉了", null);
        assertTrue(TestSupport.waitFor(() -> MsgDB.queryChatMsg(ServerStandIn.PARENT_ID, 0, 10).size() == 2));
        // Newest first: index 0 is the pushed message.
        assertEquals("该睡觉了", MsgDB.queryChatMsg(ServerStandIn.PARENT_ID, 0, 10).get(0).body.content);

        // Nothing lays out the activity here. Measuring and laying out at 480×800 makes the
        // ListView create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> shown = texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("先前的消息", "该睡觉了")));
        // On screen the order is the reverse of the query: oldest first.
        assertTrue(shown.indexOf("先前的消息") < shown.indexOf("该睡觉了"));
    }

    @Test
    public void savedSessionsComeBackAfterRestart() throws Exception {
        ServerStandIn.sendChatMsg(ServerStandIn.PARENT_ID, 1, "明天见", null);
        startGuard();
        assertTrue(TestSupport.waitFor(() -> MsgData.mSessionList.size() == 1));
        // Destroys both services as at process end. The stores on disk stay for the restart below.
        tearDown();
        // a new process: nothing in memory, the session is in msg.db
        MsgData.mSessionList.clear();
        startGuard();
        // Asserted without waiting, so the session must be loaded from msg.db by the time
        // startGuard returns.
        assertEquals(1, MsgData.mSessionList.size());
        assertEquals(ServerStandIn.PARENT_ID, MsgData.mSessionList.get(0).contact.id);
        assertEquals("明天见", MsgData.mSessionList.get(0).lastChat.body.content);
    }

    @Test
    public void phonesAndWebRulesReachScreenAndProvider() throws Exception {
        startGuard();
        ServerStandIn.setFamilyPhones(new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "妈妈").put("phoneNumber", "13900000001"))
                .put(new JSONObject().put("id", 2).put("name", "爸爸").put("phoneNumber", "13900000002")));
        // The first argument chooses the list: 0 fills tb_web_white_rule and 1 fills
        // tb_web_black_rule.
        ServerStandIn.setWebPolicy(0, new JSONArray()
                .put(new JSONObject().put("websiteId", 7).put("name", "百科").put("website", "baike.example.org")));
        assertTrue(TestSupport.waitFor(() -> GuardDB.queryFamilyPhone().size() == 2));

        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ListView phones = phone.findViewById(R.id.lv_phones);
        // The list may fill after setup, so the count is waited for.
        assertTrue(TestSupport.waitFor(() -> phones.getAdapter().getCount() == 2));
        // Rows are built straight from the adapter. Both rows' texts are collected into one list.
        List<String> shown = texts(phones.getAdapter().getView(0, null, phones), new ArrayList<>());
        shown = texts(phones.getAdapter().getView(1, null, phones), shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("妈妈", "13900000001", "爸爸", "13900000002")));

        Uri white = Uri.parse(WEB_PROVIDER + "tb_web_white_rule");
        Uri black = Uri.parse(WEB_PROVIDER + "tb_web_black_rule");
        assertTrue(TestSupport.waitFor(() -> rows(app.getContentResolver().query(white, null, null, null, null)).size() == 1));
        assertEquals(List.of("百科 baike.example.org"), rows(app.getContentResolver().query(white, null, null, null, null)));
        // a black list replaces the white one
        ServerStandIn.setWebPolicy(1, new JSONArray()
                .put(new JSONObject().put("websiteId", 8).put("name", "游戏").put("website", "games.example.com")));
        assertTrue(TestSupport.waitFor(() -> rows(app.getContentResolver().query(black, null, null, null, null)).size() == 1));
        assertEquals(List.of("游戏 games.example.com"), rows(app.getContentResolver().query(black, null, null, null, null)));
        assertEquals(0, rows(app.getContentResolver().query(white, null, null, null, null)).size());
    }

    @Test
    public void unbindClearsSessionAndReturnsToRegister() throws Exception {
        // SettingsActivity's command 5 hands the unbind to LocalService
        Robolectric.buildService(GuardService.class, new Intent(app, GuardService.class).putExtra("command", 5))
                .create().startCommand(0, 1);
        Intent logoff = nextStarted(LocalService.class);
        assertEquals(1, logoff.getIntExtra("command", -1));
        assertEquals(0, logoff.getIntExtra("state", -1));

        ServerStandIn.setWebPolicy(1, new JSONArray().put(new JSONObject().put("websiteId", 8).put("name", "游戏")
                .put("website", "games.example.com")).put(new JSONObject().put("websiteId", 9).put("name", "视频")
                .put("website", "video.example.com")));
        startGuard();
        Uri black = Uri.parse(WEB_PROVIDER + "tb_web_black_rule");
        assertEquals(2, rows(app.getContentResolver().query(black, null, null, null, null)).size());
        // A non-zero interval shows the guard settings were stored, so the zero after the unbind
        // proves they were cleared.
        assertTrue(GuardStorage.getInt(GuardStorage.EYE_SAVER_INTERVAL) > 0);
        ServerStandIn.unbind();
        // an open screen is finished first, and the data goes once it is destroyed
        ActivityController<PhoneActivity> phone = Robolectric.buildActivity(PhoneActivity.class).setup();
        // Runs the LocalService start that the unbind caused, as its second start.
        Robolectric.buildService(LocalService.class, nextStarted(LocalService.class)).create().startCommand(0, 2);
        assertTrue(phone.get().isFinishing());
        // The session stays while the open screen is only finishing.
        assertTrue(Me.hasSession());
        phone.destroy();
        // Half a second of main-looper time for the clearing that waits on the destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the old parent's web rules and guard settings go with the session
        assertEquals(0, rows(app.getContentResolver().query(black, null, null, null, null)).size());
        assertEquals(0, GuardStorage.getInt(GuardStorage.EYE_SAVER_INTERVAL));
        assertFalse(Me.hasSession());
        assertTrue(TextUtils.isEmpty(UserStorage.getString(UserStorage.TOKEN)));
        assertEquals("设备已解除绑定", ShadowToast.getTextOfLatestToast());

        // With no session left, MainActivity must pass on to RegisterActivity.
        Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        nextStarted(RegisterActivity.class);
    }
}
