package com.fenviro.bearguard.child.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.community.bean.Blog;
import com.fenviro.bearguard.child.community.bean.Comment;
import com.fenviro.bearguard.child.community.bean.Reply;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.homepages.HomeActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.test.ServerApi;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Base64;
import java.util.List;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.login();
        MsgData.mSessionList.clear();
        MsgData.mContactList.clear();
        MsgData.mFriendList.clear();
        MsgData.mParentList.clear();
        MsgData.mNewFriendMsgList.clear();
    }

    /** A push from the server, delivered to GuardService as its socket listener gets it. */
    private static void push(String type) throws Exception {
        // The socket argument is null; these pushes carry only their type.
        Robolectric.buildService(GuardService.class).get().onMessage(null, new JSONObject().put("type", type).toString());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Advances the main looper so delayed work posted by a screen runs.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void systemMessagesAreShownAndMarkedRead() throws Exception {
        ServerStandIn.sendSystemMsg("会员到期提醒", "会员将于月底到期");
        ServerStandIn.sendSystemMsg("版本更新提醒", "新版本已上线");
        push("system");
        int me = ServerStandIn.childId();
        // The push makes the app fetch both messages and store them unread.
        assertTrue(TestSupport.waitFor(() -> MsgDB.queryUnreadSystemMsgCount(me) == 2));
        // The in-memory total is set by hand so the test can check that the screen resets it as
        // well.
        MsgData.mMsgTotal.system = 2;

        SystemMsgActivity activity = open(SystemMsgActivity.class, new Intent());
        List<String> shown = texts(activity);
        assertTrue(shown.containsAll(List.of("会员到期提醒", "会员将于月底到期", "版本更新提醒", "新版本已上线")));
        // Opening the list marks every system message read and zeroes the total.
        assertEquals(0, MsgDB.queryUnreadSystemMsgCount(me));
        assertEquals(0, MsgData.mMsgTotal.system);

        // one that comes while the list is open shows first (after the screen's title and its time)
        // and is read
        ServerStandIn.sendSystemMsg("家长会通知", "周五下午开家长会");
        push("system");
        // Index 2 is the newest message's title: the screen title is at 0 and that message's time
        // is at 1.
        assertTrue(TestSupport.waitFor(() -> texts(activity).indexOf("家长会通知") == 2));
        assertEquals(0, MsgDB.queryUnreadSystemMsgCount(me));
        // A message arriving while the screen is open is marked read at once, so the count stays
        // 0.
        assertEquals(0, MsgData.mMsgTotal.system);
    }

    @Test
    public void contactsShowTheServerLists() throws Exception {
        // Source 0 entries are parents, shown as "家长（nickName）"; source 1 entries are friends,
        // shown by their remark.
        ServerStandIn.setContacts(new JSONArray()
                .put(new JSONObject().put("friendId", ServerStandIn.PARENT_ID).put("nickName", "妈妈").put("source", 0))
                .put(new JSONObject().put("friendId", 1002).put("nickName", "爸爸").put("source", 0))
                .put(new JSONObject().put("friendId", 3001).put("nickName", "xm").put("remarks", "小明").put("source", 1))
                .put(new JSONObject().put("friendId", 3002).put("nickName", "ah").put("remarks", "阿花").put("source", 1)));
        push("contacts");
        // Polls because the push is handled after it returns; two parents and two friends are
        // expected.
        assertTrue(TestSupport.waitFor(() -> MsgData.mFriendList.size() == 2 && MsgData.mParentList.size() == 2));

        ContactActivity activity = open(ContactActivity.class, new Intent().putExtra("newFriendCount", 1));
        List<String> shown = texts(activity);
        // both parents, though their list sits in the header of the friends' list
        assertTrue(shown.toString(), shown.containsAll(List.of("家长（妈妈）", "家长（爸爸）", "小明", "阿花")));

        // the header row comes first: row 1 is the first friend
        ListView friends = activity.findViewById(R.id.mFriendListView);
        // Position 0 is the header holding the parents, so position 1 is friend 3001.
        friends.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(3001, ((User) details.getSerializableExtra("contact")).id);
    }

    @Test
    public void lettersGoToTheServerAndComeBack() throws Exception {
        // The "user" extra is the letter's recipient.
        Intent intent = new Intent().putExtra("user", new User(ServerStandIn.PARENT_ID, "家长", ""));
        LetterMsgActivity activity = open(LetterMsgActivity.class, intent);
        ((EditText) activity.findViewById(R.id.mInputView)).setText("周末去公园");
        activity.findViewById(R.id.mSendButton).performClick();
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.letters().size() == 1 && texts(activity).contains("周末去公园")));
        // The "chatMsg" field holds the Base64 of the UTF-8 text.
        String wire = ServerStandIn.letters().get(0).getString("chatMsg");
        assertEquals("周末去公园", new String(Base64.getMimeDecoder().decode(wire), "UTF-8"));

        // a new screen reads the talk back from the server
        LetterMsgActivity again = open(LetterMsgActivity.class, intent);
        assertTrue(TestSupport.waitFor(() -> texts(again).contains("周末去公园")));

        // the letter list holds the ServerApi test data
        LetterRecorderActivity recorders = open(LetterRecorderActivity.class, new Intent());
        // One second of looper time for the list to load.
        idle(1);
        // One letter entry for each ServerApi test user.
        assertEquals(ServerApi.mUserList.size(), MsgData.mLetterList.size());
        assertTrue(texts(recorders).contains(MsgData.mLetterList.get(0).user.nick));
        ((ListView) recorders.findViewById(R.id.mUserListView)).performItemClick(null, 0, 0);
        assertEquals(MsgData.mLetterList.get(0).user.id,
                ((User) shadowOf(recorders).getNextStartedActivity().getSerializableExtra("user")).id);
    }

    @Test
    public void commentsShowTheTestData() {
        // The newest blog's first comment, to which two replies are added.
        Blog blog = ServerApi.mBlogList.get(ServerApi.mBlogList.size() - 1);
        Comment comment = ServerApi.queryComments(blog.id, 0, 1).get(0);
        for (String text : new String[]{"第一条回复", "第二条回复"}) {
            Reply reply = new Reply();
            // The text also serves as the reply id, which keeps the two replies distinct.
            reply.id = text;
            reply.commentId = comment.id;
            reply.fromUser = new User(3003, "小红", "");
            reply.publishTime = System.currentTimeMillis();
            reply.content = text;
            ServerApi.mReplyList.add(reply);
        }
        CommentMsgActivity activity = open(CommentMsgActivity.class, new Intent());
        idle(1);
        List<String> shown = texts(activity);
        // the comment, then the newest reply to it, then the reply to that reply
        assertEquals(3, ((ListView) activity.findViewById(R.id.mMsgListView)).getAdapter().getCount());
        assertTrue(shown.containsAll(List.of(comment.content, "第二条回复", "小红")));
        // the end of the list asks for what follows, which is nothing
        activity.onLoadMore();
        assertEquals(3, ((ListView) activity.findViewById(R.id.mMsgListView)).getAdapter().getCount());

        // a blog published here has no topic and no comment yet
        Blog mine = ServerApi.publishBlog(ServerApi.mUserList.get(0).id, "周末去爬山", null, "edu");
        try {
            String topic = ServerApi.mTopicList.get(0).name;
            assertEquals(topic, ServerApi.queryTopicInfo(topic).name);
            // No comment messages exist for the logged-in child.
            assertTrue(ServerApi.queryCommentMsgList(Me.getMyId(), 0, 20).isEmpty());
        } finally {
            ServerApi.mBlogList.remove(mine);
        }
    }

    @Test
    public void messageTabShowsTheCountsSkipsItsHeaderAndShowsVoiceLength() throws Exception {
        ServerStandIn.sendSystemMsg("会员到期提醒", "会员将于月底到期");
        ServerStandIn.sendSystemMsg("版本更新提醒", "新版本已上线");
        push("system");
        assertTrue(TestSupport.waitFor(() -> MsgDB.queryUnreadSystemMsgCount(ServerStandIn.childId()) == 2));
        Contact parent = ChatMsgActivityTest.parent();
        // A voice message with a length of 4 in its meta, which the session list shows as "[语音]
        // 4\"".
        ChatMsg voice = new ChatMsg(5, System.currentTimeMillis(), ServerStandIn.PARENT_ID, ServerStandIn.childId(),
                new ChatMsgBody(3, "msg/voices/a.aac", "{\"length\":4}"));
        // Added before HomeActivity is built, so it is in the list at setup.
        MsgData.mSessionList.add(new MsgSession(parent, voice));

        HomeActivity home = open(HomeActivity.class, new Intent());
        List<String> shown = texts(home);
        assertTrue(shown.contains("[语音] 4\""));
        // 2 system messages, no letters and no friend request
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_system_msg_count)).getText().toString());
        // Zero counts hide their badges.
        assertFalse(home.findViewById(R.id.tv_letter_count).isShown());
        assertFalse(home.findViewById(R.id.tv_friend_count).isShown());
        home.findViewById(R.id.mFriendView).performClick();
        // With no friend requests, the contacts screen gets a newFriendCount of 0.
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("newFriendCount", -1));

        ListView sessions = home.findViewById(R.id.lv_contacts);
        // Position 0 is the list header: clicking it starts nothing, and a long click on it is
        // still reported as handled.
        sessions.performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, 0, 0));
        // Position 1 is the first session, which opens the chat with its contact.
        sessions.performItemClick(null, 1, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ServerStandIn.PARENT_ID, ((Contact) chat.getSerializableExtra("contact")).id);
    }
}
