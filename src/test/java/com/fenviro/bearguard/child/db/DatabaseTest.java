package com.fenviro.bearguard.child.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenviro.bearguard.child.common.browser.WebRule;
import com.fenviro.bearguard.child.common.phone.FamilyPhone;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void databasesOpenUnderTheUserDirAfterAppStart() {
        Context context = RuntimeEnvironment.getApplication();
        // GuardApp.onCreate has run (DBUtils.init)
        assertEquals(context.getFilesDir(), StorageUtils.mInternalUserDir);

        FamilyPhone mother = new FamilyPhone("13800000002", "妈妈");
        FamilyPhone father = new FamilyPhone("13800000003", "爸爸");
        mother.id = 1;
        father.id = 2;
        // Stored with ids 1 and 2. The query returns them in that same order.
        GuardDB.updateFamilyPhone(Arrays.asList(mother, father));
        List<FamilyPhone> phones = GuardDB.queryFamilyPhone();
        assertEquals(2, phones.size());
        assertEquals("妈妈", phones.get(0).name);
        assertEquals("13800000003", phones.get(1).phoneNumber);

        // A positive row index means a new row was stored. 1001 is the id queryLastChatMsg looks
        // the chat up by.
        long index = MsgDB.newChat(new ChatMsg(7, 1000L, 1001, 2000, new ChatMsgBody(ChatMsgBody.TYPE_IMAGE, "msg/images/a.jpg", "640x480")), false, false);
        assertTrue(index > 0);
        ChatMsg last = MsgDB.queryLastChatMsg(1001);
        assertEquals(7, last.id);
        assertEquals(ChatMsgBody.TYPE_IMAGE, last.body.type);
        assertEquals("msg/images/a.jpg", last.body.content);
        assertEquals(-1, MsgDB.newChat(last, false, false)); // same server id again

        WebRule rule = new WebRule();
        rule.id = 3;
        rule.name = "百科";
        rule.host = "baike.example";
        WebDB.updateWebWhiteRule(Collections.singletonList(rule));
        // the browser reads the rules through the provider
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.fenviro.bearguard.child.WebContentProvider/tb_web_white_rule"), null, null, null, null);
        // The provider returns a cursor over the stored white rules. Only the host column is
        // checked.
        assertTrue(cursor.moveToFirst());
        assertEquals("baike.example", cursor.getString(cursor.getColumnIndex(WebDB.Field.HOST)));
        cursor.close();

        // All three database files exist in the user folder once they have been used.
        for (String name : new String[]{"guard.db", "msg.db", "web.db"}) {
            assertTrue(name, new File(StorageUtils.mInternalUserDir, name).isFile());
        }
    }

    /**
     * When web.db cannot be opened (no user folder), a rule update leaves it and the provider
     * gives no cursor, without a crash.
     */
    @Test
    public void webRulesWithoutDatabaseDoNotCrash() {
        File dir = StorageUtils.mInternalUserDir;
        // A folder that does not exist, so no database can be opened there.
        StorageUtils.mInternalUserDir = new File(dir, "missing");
        try {
            WebDB.updateWebWhiteRule(Collections.emptyList());
            WebDB.updateWebBlackRule(Collections.emptyList());
            assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse("content://com.fenviro.bearguard.child.WebContentProvider/tb_web_black_rule"), null, null, null, null));
        } finally {
            // Restored in finally because the field is static and the other tests need the real
            // folder.
            StorageUtils.mInternalUserDir = dir;
        }
    }
}
