package com.fenviro.bearguard.child.homepages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.me.MyInfoActivity;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.ui.ChatMsgActivity;
import com.fenviro.bearguard.child.message.ui.SystemMsgActivity;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.login();
        // The message lists and the system count are static. They are cleared so the badge counts
        // start at zero.
        MsgData.mSessionList.clear();
        MsgData.mContactList.clear();
        MsgData.mMsgTotal.system = 0;
    }

    private static MeActivity open() {
        return Robolectric.buildActivity(MeActivity.class).setup().get();
    }

    @Test
    public void showsProfileAndOpensMyInfo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x40 PNG, so it decodes to a bitmap.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        ServerStandIn.putObject("avatar/head.png", png.toByteArray());
        Me.getMyInfo().headUrl = "avatar/head.png";

        MeActivity activity = open();
        assertTrue(texts(activity).containsAll(List.of("未设置昵称", "这家伙很懒什么也没留下")));
        // the avatar comes down from OSS, is shown and kept as the local avatar file
        ImageView head = ((UserAvatarView) activity.findViewById(R.id.mAvatarView)).getHeadView();
        File local = StorageUtils.getLocalAvatarFile(activity);
        // Download and decode run off the main thread. The local file must hold exactly the
        // uploaded bytes.
        assertTrue(TestSupport.waitFor(() -> local.length() == png.size() && head.getDrawable() instanceof BitmapDrawable));

        activity.findViewById(R.id.mAvatarView).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyInfoActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The profile is changed before the result arrives. The screen is expected to show the new
        // values after RESULT_OK.
        Me.getMyInfo().nick = "小熊";
        Me.getMyInfo().desc = "天天向上";
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(texts(activity).containsAll(List.of("小熊", "天天向上")));
    }

    @Test
    public void followsChatsAndSystemMessages() throws Exception {
        MsgData.mContactList.add(new Contact(ServerStandIn.PARENT_ID, "妈妈", ""));
        // a system message reaches GuardService while 我 is closed
        GuardService service = Robolectric.buildService(GuardService.class).get();
        ServerStandIn.sendSystemMsg("会员到期提醒", "会员将于月底到期");
        service.onMessage(null, new JSONObject().put("type", "system").toString());
        // The message is counted as unread for the child before the screen opens.
        assertTrue(TestSupport.waitFor(() -> MsgDB.queryUnreadSystemMsgCount(ServerStandIn.childId()) == 1));
        MeActivity activity = open();
        TextView badge = activity.findViewById(R.id.tv_system_msg_count);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        // a parent's chat and another system message reach GuardService while the screen is open
        ServerStandIn.sendChatMsg(ServerStandIn.PARENT_ID, 1, "放学来接你", null);
        service.onMessage(null, new JSONObject().put("type", "chat").toString());
        ServerStandIn.sendSystemMsg("版本更新提醒", "新版本已上线");
        service.onMessage(null, new JSONObject().put("type", "system").toString());
        // The badge reaches 2: one system message arrived before opening and one after.
        assertTrue(TestSupport.waitFor(() -> texts(activity).containsAll(List.of("家长（妈妈）", "放学来接你"))
                && badge.getText().toString().equals("2")));

        activity.findViewById(R.id.mSystemView).performClick();
        assertEquals(SystemMsgActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((ListView) activity.findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ServerStandIn.PARENT_ID, ((Contact) chat.getSerializableExtra("contact")).id);
    }
}
