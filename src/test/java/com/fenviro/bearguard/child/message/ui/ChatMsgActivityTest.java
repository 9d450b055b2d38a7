package com.fenviro.bearguard.child.message.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.media.SpeakerManager;
import com.fenviro.bearguard.child.message.MsgData;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.server.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatMsgActivityTest {

    private Application app;
    private ChatMsgActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestSupport.device();
        TestSupport.login();
        MsgData.mSessionList.clear();
        MsgData.mContactList.clear();
        // The parent is the only contact, so everything sent from the chat screen goes to
        // PARENT_ID.
        MsgData.mContactList.add(parent());
    }

    /**
     * Returns a new instance on each call; tests compare contacts by id.
     */
    static Contact parent() {
        return new Contact(ServerStandIn.PARENT_ID, "家长", "");
    }

    private void open() {
        Intent intent = new Intent(app, ChatMsgActivity.class).putExtra("contact", parent());
        activity = Robolectric.buildActivity(ChatMsgActivity.class, intent).setup().get();
    }

    /**
     * The messages the child sent with the given wire type. The types used here are 1 for text, 2
     * for image and 3 for voice.
     */
    private List<JSONObject> sent(int type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject chat : ServerStandIn.chatMsgsFromChild()) {
            if (chat.optInt("type") == type) list.add(chat);
        }
        return list;
    }

    @Test
    public void sendsText() throws Exception {
        open();
        EditText input = activity.findViewById(R.id.mInputView);
        input.setText("放学了");
        activity.findViewById(R.id.mSendButton).performClick();
        // Waits for both the server copy and the local row marked successful, since the send
        // completes after the click returns.
        assertTrue(TestSupport.waitFor(() -> sent(1).size() == 1
                && MsgDB.queryChatMsg(ServerStandIn.PARENT_ID, 0, 10).get(0).isSuccessful));

        JSONObject wire = sent(1).get(0);
        // Text goes out as Base64 of its UTF-8 bytes. The MIME decoder also accepts line breaks
        // inside the encoding.
        assertEquals("放学了", new String(Base64.getMimeDecoder().decode(wire.getString("content")), "UTF-8"));
        assertEquals(ServerStandIn.PARENT_ID, wire.getInt("toId"));
        ChatMsg stored = MsgDB.queryChatMsg(ServerStandIn.PARENT_ID, 0, 10).get(0);
        assertEquals("放学了", stored.body.content);
        // The local row takes the server's message id and date, so it matches the wire record.
        assertEquals(wire.getLong("chatMsg"), stored.id);
        assertEquals(wire.getLong("date"), stored.time);
        // The input box is emptied after a send.
        assertEquals("", input.getText().toString());
        assertEquals("放学了", MsgUtils.findMsgSession(ServerStandIn.PARENT_ID).lastChat.body.content);
        assertTrue(texts(activity).contains("放学了"));
    }

    @Test
    public void sendsImageAndVoiceThroughOss() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        open();

        // image: the picker (system picker behind the Matisse stand-in) hands back a PNG
        activity.findViewById(R.id.mPlusImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File png = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Image content is an object key under "msg/images/", and the object must actually be
        // stored.
        assertTrue(TestSupport.waitFor(() -> sent(2).size() == 1));
        String imageKey = sent(2).get(0).getString("content");
        assertTrue(imageKey, imageKey.startsWith("msg/images/"));
        assertTrue(ServerStandIn.objectKeys().contains(imageKey));

        // voice: press and hold the speak button for 3 s; the recorder stand-in writes nothing,
        // so the file it records into gets its bytes here
        activity.findViewById(R.id.mSwitchButton).performClick();
        View speak = activity.findViewById(R.id.mSpeakButton);
        // Both events share the same down time so they form one gesture. The 3 s of looper time
        // between them sets the length.
        long down = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The file only exists once ACTION_DOWN has started recording, so the private field is
        // read after that.
        File sound = ((SpeakerManager) ReflectionHelpers.getField(activity, "mSpeakerManager")).getSoundFile();
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC});
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        speak.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(TestSupport.waitFor(() -> sent(3).size() == 1));

        JSONObject voice = sent(3).get(0);
        assertEquals("msg/voices/" + sound.getName(), voice.getString("content"));
        // The length in "meta" is in seconds: holding for 3 s gives 3.
        assertEquals(3, new JSONObject(voice.getString("meta")).getLong("length"));
        assertEquals(7, ServerStandIn.getObject(voice.getString("content")).length);
        ChatMsg last = MsgUtils.findMsgSession(ServerStandIn.PARENT_ID).lastChat;
        // The session preview renders a voice message as "[语音] N\"".
        assertEquals("[语音] 3\"", MsgUtils.makeMsgContent(last));
        assertTrue(texts(activity).contains("3\""));
    }

    @Test
    public void withoutContactFinishes() {
        // With no "contact" extra, the screen finishes itself during setup. It is destroyed so
        // nothing is left running.
        ActivityController<ChatMsgActivity> controller =
                Robolectric.buildActivity(ChatMsgActivity.class, new Intent(app, ChatMsgActivity.class)).setup();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
