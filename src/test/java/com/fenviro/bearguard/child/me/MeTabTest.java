package com.fenviro.bearguard.child.me;

import android.app.Activity;
import android.content.Intent;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.homepages.HomeActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.user.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the "me" tab on the home screen and checks that a profile edit made in MyInfoActivity
 * comes back to the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.login();
        // Cleared so that the home screen this test builds starts with no chat sessions.
        MsgData.mSessionList.clear();
    }

    @Test
    public void meTabAndRankOpen() {
        Me.getMyInfo().nick = "小熊";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.vg_tab_user).performClick();
        assertTrue(texts(home).containsAll(List.of("小熊", "这家伙很懒什么也没留下", "1.4万", "获赞", "2345", "关注", "12", "粉丝")));

        home.findViewById(R.id.vg_my_info).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MyInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The nick is changed only after the edit screen was started, so finding "大熊" shows that
        // the tab reads the profile again when it gets RESULT_OK.
        Me.getMyInfo().nick = "大熊";
        // The result is handed back by hand, since the edit screen is never built here.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(texts(home).contains("大熊"));

        RankActivity rank = Robolectric.buildActivity(RankActivity.class, new Intent()).setup().get();
        assertTrue(texts(rank).containsAll(List.of("排行榜", "第一名", "第二名", "第三名")));
    }
}
