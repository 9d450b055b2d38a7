package com.fenviro.bearguard.child.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.NewFriendMsg;
import com.fenviro.bearguard.child.test.ServerApi;
import com.fenviro.bearguard.child.test.ServerUser;
import com.fenviro.bearguard.child.user.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.login();
        // These lists are static state shared by the screens, so each test starts empty and adds
        // only what it needs.
        MsgData.mFriendList.clear();
        MsgData.mParentList.clear();
        MsgData.mBlackList.clear();
        MsgData.mNewFriendMsgList.clear();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void contactDetailsOpenChatAndUserDetails() {
        // A user from the ServerApi test data, so the nick, desc and location come from there.
        ServerUser user = ServerApi.mUserList.get(1);
        Contact contact = new Contact(user.id, user.nick, "");
        ContactDetailsActivity details = open(ContactDetailsActivity.class, new Intent().putExtra("contact", contact));
        // Without a remark, the hint "点击设置备注" is shown in its place.
        assertTrue(texts(details).containsAll(List.of(user.nick, "点击设置备注", user.desc, user.loc)));

        details.findViewById(R.id.mViewMsgView).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the same contact, matched by id.
        assertEquals(user.id, ((Contact) chat.getSerializableExtra("contact")).id);

        details.findViewById(R.id.mHomePageView).performClick();
        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), home.getComponent().getClassName());
        UserDetailsActivity userDetails = open(UserDetailsActivity.class, home);
        assertTrue(texts(userDetails).containsAll(List.of(user.nick, user.desc, user.loc)));

        contact.remark = "马老师";
        // A screen opened with a remark set shows that remark.
        assertTrue(texts(open(ContactDetailsActivity.class, new Intent().putExtra("contact", contact))).contains("马老师"));
    }

    @Test
    public void blackListAndNewFriendRequests() {
        MsgData.mBlackList.addAll(ServerApi.queryBlackListUser(Me.getMyId()));
        // Only the first two requests: the first is still pending, the second already accepted.
        MsgData.mNewFriendMsgList.addAll(ServerApi.queryNewFriendList(Me.getMyId()).subList(0, 2));
        ContactActivity contacts = open(ContactActivity.class, new Intent());

        contacts.findViewById(R.id.mBlackView).performClick();
        BlackListActivity black = open(BlackListActivity.class, shadowOf(contacts).getNextStartedActivity());
        String kept = MsgData.mBlackList.get(1).nick;
        // After the title, each row shows the nick followed by its remove button's label.
        assertEquals(List.of("黑名单", MsgData.mBlackList.get(0).nick, "移出黑名单", kept, "移出黑名单"), texts(black));
        ((ListView) black.findViewById(R.id.mBlackListView)).getChildAt(0).findViewById(R.id.bn_remove).performClick();
        // Removing row 0 takes it off both the screen and MsgData.mBlackList, leaving only the
        // second entry.
        assertEquals(List.of("黑名单", kept, "移出黑名单"), texts(black));
        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MsgData.mBlackList.size());

        // the first request waits for an answer, the second was accepted before
        contacts.findViewById(R.id.mFriendView).performClick();
        NewFriendMsgActivity requests = open(NewFriendMsgActivity.class, shadowOf(contacts).getNextStartedActivity());
        String asked = ServerApi.mUserList.get(0).nick, accepted = ServerApi.mUserList.get(1).nick;
        // Each row shows the sender's nick, the greeting, then either "接受" or "已接受".
        assertEquals(List.of("新朋友", asked, "购买一亿台电脑", "接受", accepted, "购买一亿台电脑", "已接受"), texts(requests));
        ((ListView) requests.findViewById(R.id.mNewFriendListView)).getChildAt(0).findViewById(R.id.bn_accept).performClick();
        // Accepting changes the shared entry, and the row's label changes with it.
        assertTrue(MsgData.mNewFriendMsgList.get(0).isAccepted);
        assertEquals(List.of("新朋友", asked, "购买一亿台电脑", "已接受", accepted, "购买一亿台电脑", "已接受"), texts(requests));

        // a request without its sender, bound into a used row, keeps nothing of that row's request
        MsgData.mNewFriendMsgList.add(new NewFriendMsg(null, "你好"));
        ListView list = requests.findViewById(R.id.mNewFriendListView);
        // Row 2 is bound into the view of row 0, which held a sender and an accepted state. Only
        // the greeting and "接受" may remain.
        View row = list.getAdapter().getView(2, list.getChildAt(0), list);
        assertEquals(List.of("你好", "接受"), TestSupport.texts(row));
        row.findViewById(R.id.bn_accept).performClick();
        // Accepting from the reused view marks the new request, index 2, not the old one.
        assertTrue(MsgData.mNewFriendMsgList.get(2).isAccepted);
    }
}
