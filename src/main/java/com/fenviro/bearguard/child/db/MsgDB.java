package com.fenviro.bearguard.child.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.Msg;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.bean.SystemMsg;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.user.MyContact;
import com.fenviro.bearguard.child.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgDB
{
    /**
     * File name of the database, resolved against StorageUtils.mInternalUserDir each time a
     * connection is opened.
     */
    private static final String FILE_DB = "msg.db";

    /**
     * Column names shared across the tables; ID is the primary key of the contact, index, chat and
     * system tables, and in the chat and system tables it holds the index row's id rather than a
     * value of its own.
     */
    public static class Field
    {
        public static final String ID = "id";
        public static final String NICK = "nick";
        public static final String AVATAR = "avatar";
        public static final String VIP = "vip";
        public static final String REMARK = "remark";
        public static final String TYPE = "type";

        /**
         * Columns of the index table; STATE is written as 1 for a sent or read message and 0
         * otherwise, and RESULT is 1 once a message is no longer pending.
         */
        public static final String TIME = "time";
        public static final String FROM_ID = "from_id";
        public static final String TO_ID = "to_id";
        public static final String MSG_ID = "msg_id";
        public static final String MSG_TYPE = "msg_type";
        public static final String STATE = "state";
        public static final String RESULT = "result";

        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String META = "meta";

        /**
         * Columns of the session table, keyed by the contact id in UID.
         */
        public static final String UID = "uid";
        public static final String MSG_INDEX = "msg_index";
        public static final String UNREAD_MSG_COUNT = "unread_msg_count";
    }

    /**
     * The chat and system tables each hold message bodies whose id matches a tb_msg_index id;
     * tb_msg_session points back into tb_msg_index through msg_index.
     */
    private static final String TABLE_CONTACT = "tb_contact";
    private static final String TABLE_MSG_INDEX = "tb_msg_index";
    private static final String TABLE_CHAT_MSG = "tb_chat_msg";
    private static final String TABLE_SYSTEM_MSG = "tb_system_msg";
    private static final String TABLE_MSG_SESSION = "tb_msg_session";

    /**
     * Opens the database file with the given flag, or creates it and sets user version 1 when it
     * does not exist yet. A newly created file is opened through openOrCreateDatabase, so the flag
     * is ignored on that first open. The five createTable calls run on every open, read-only ones
     * included. Any exception is printed and logged and null is returned, which callers then hit
     * inside their own try blocks.
     */
    private static SQLiteDatabase openDatabase(int flag)
    {
        try
        {
            SQLiteDatabase db;
            File file = new File(StorageUtils.mInternalUserDir, FILE_DB);
            if (file.exists())
            {
                db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, flag);
            } else
            {
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                db.setVersion(1);
            }
            DBFactory.createTable(db, TABLE_CONTACT,
                    new DBField(Field.ID, 0).flags("PRIMARY KEY"),
                    new DBField(Field.NICK, 1),
                    new DBField(Field.AVATAR, 1),
                    new DBField(Field.VIP, 0),
                    new DBField(Field.REMARK, 1),
                    new DBField(Field.TYPE, 0)
                    );
            DBFactory.createTable(db, TABLE_MSG_INDEX,
                    new DBField(Field.ID, 0).flags("PRIMARY KEY", "AUTOINCREMENT"),
                    new DBField(Field.TIME, 0),
                    new DBField(Field.FROM_ID, 0),
                    new DBField(Field.TO_ID, 0),
                    new DBField(Field.TYPE, 0),
                    new DBField(Field.MSG_ID, 0),
                    new DBField(Field.STATE, 0),
                    new DBField(Field.RESULT, 0)
                    );
            DBFactory.createTable(db, TABLE_CHAT_MSG,
                    new DBField(Field.ID, 0).flags("PRIMARY KEY"),
                    new DBField(Field.MSG_ID, 0),
                    new DBField(Field.TYPE, 0),
                    new DBField(Field.CONTENT, 1),
                    new DBField(Field.META, 1)
                    );
            DBFactory.createTable(db, TABLE_SYSTEM_MSG,
                    new DBField(Field.ID, 0).flags("PRIMARY KEY"),
                    new DBField(Field.MSG_ID, 0),
                    new DBField(Field.TITLE, 1),
                    new DBField(Field.CONTENT, 1),
                    new DBField(Field.META, 1)
                    );
            DBFactory.createTable(db, TABLE_MSG_SESSION,
                    new DBField(Field.UID, 0).flags("PRIMARY KEY"),
                    new DBField(Field.MSG_INDEX, 0),
                    new DBField(Field.UNREAD_MSG_COUNT, 0)
            );
            return db;
        } catch (Exception e)
        {
            e.printStackTrace();
            Dbg.print("openDatabase", e.toString());
        }
        return null;
    }

    /**
     * Read-only connection for the query methods.
     */
    private static SQLiteDatabase openReadableDB()
    {
        return openDatabase(SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Read-write connection for inserts, updates and deletes.
     */
    private static SQLiteDatabase openWritableDB()
    {
        return openDatabase(SQLiteDatabase.OPEN_READWRITE);
    }

    //新增聊天消息
    public static synchronized long newChat(ChatMsg msg, boolean isSender, boolean isPending)
    {
        // Pending messages skip the duplicate check, so several pending rows may carry the same
        // msg.id until updateServerMsg rewrites it; hasMsg opens its own connection, which is
        // closed before this method opens the writable one.
        if (!isPending && hasMsg(msg.id, Msg.TYPE_CHAT))
        {
            return -1;
        }
        long index = 0;
        SQLiteDatabase db = openWritableDB();
        Cursor cursor = null;

        try {
            ContentValues values = new ContentValues();
            values.put(Field.TIME, msg.time);
            values.put(Field.FROM_ID, msg.fromId);
            values.put(Field.TO_ID, msg.toId);
            values.put(Field.TYPE, Msg.TYPE_CHAT);
            values.put(Field.MSG_ID, msg.id);
            // STATE records whether this device sent the message; setMsgIsRead later sets it to 1
            // for incoming rows, so 0 means an unread incoming message.
            values.put(Field.STATE, isSender ? 1 : 0);
            // RESULT stays 0 for a pending send and becomes 1 through updateServerMsg; getChatMsg
            // maps it to isSuccessful.
            values.put(Field.RESULT, !isPending ? 1 : 0);

            long result = db.insert(TABLE_MSG_INDEX, null, values);
            if (result > 0) {
                // Reads back the AUTOINCREMENT id of the row just inserted, e.g. 1 for the first
                // message in an empty table, and that id becomes both the return value and the
                // chat row's key.
                cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_MSG_INDEX, null);
                if (cursor != null && cursor.moveToFirst()) {
                    index = cursor.getLong(0);
                }
            }
            // The body row reuses the index id as its primary key; this shared id is the only link
            // the join queries use to pair the two rows.
            values = new ContentValues();
            values.put(Field.ID, index);
            values.put(Field.MSG_ID, msg.id);
            values.put(Field.TYPE, msg.body.type);
            values.put(Field.CONTENT, msg.body.content);
            values.put(Field.META, msg.body.extra);
            // Runs even when the index insert failed, in which case index is still 0.
            db.insert(TABLE_CHAT_MSG, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("newChat", e.toString());
        } finally {
            // The cursor is closed before the connection in every path, including after an
            // exception.
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return index;
    }

    //新增系统消息
    public static synchronized long newSystemMsg(SystemMsg msg, boolean isRead)
    {
        if (hasMsg(msg.id, Msg.TYPE_SYSTEM))
        {
            return -1;
        }

        long index = 0;
        SQLiteDatabase db = openWritableDB();
        Cursor cursor = null;
        try {

            ContentValues values = new ContentValues();
            values.put(Field.TIME, msg.time);
            values.put(Field.FROM_ID, msg.fromId);
            values.put(Field.TO_ID, msg.toId);
            values.put(Field.TYPE, Msg.TYPE_SYSTEM);
            values.put(Field.MSG_ID, msg.id);
            // queryUnreadSystemMsgCount counts rows left at 0 here.
            values.put(Field.STATE, isRead ? 1 : 0);
            values.put(Field.RESULT, 1);

            long result = db.insert(TABLE_MSG_INDEX, null, values);
            if (result > 0) {
                cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_MSG_INDEX, null);
                if (cursor != null && cursor.moveToFirst()) {
                    index = cursor.getLong(0);
                }
            }
            values = new ContentValues();
            values.put(Field.ID, index);
            values.put(Field.MSG_ID, msg.id);
            values.put(Field.TITLE, msg.title);
            values.put(Field.CONTENT, msg.content);
            // Only title and content are stored; the meta column of the system table is left
            // empty.
            db.insert(TABLE_SYSTEM_MSG, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("newSystem", e.toString());
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return index;
    }

    //消息是否已经存在
    public static synchronized boolean hasMsg(long msgId, int msgType)
    {
        SQLiteDatabase db = openReadableDB();
        long result = 0;
        try {
            // Only the row count matters, so the rows themselves are never read.
            Cursor cursor = db.query(TABLE_MSG_INDEX, new String[]{},
                    Field.MSG_ID + "=? AND " +
                            Field.TYPE + "=?",
                    new String[]{String.valueOf(msgId), String.valueOf(msgType)},
                    null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(db);
        }
        // Any exception, including a null connection, leaves result at 0 and reports the message
        // as absent.
        return result > 0;
    }

    /**
     * Counts system messages addressed to toId whose STATE is still 0, for example 3 when three
     * such rows were stored with isRead false and not yet marked read; returns 0 on any failure.
     */
    public static synchronized int queryUnreadSystemMsgCount(int toId)
    {
        int result = 0;
        SQLiteDatabase db = openReadableDB();
        try
        {
            Cursor cursor = db.query(TABLE_MSG_INDEX, new String[]{},
                    Field.TO_ID + "=? and " +
                            Field.TYPE + "=? and " +
                            Field.STATE + "=?",
                    new String[]{String.valueOf(toId), String.valueOf(Msg.TYPE_SYSTEM), "0"},
                    null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(db);
        }
        return result;
    }

    //查询 消息会话队列
    public static synchronized List<MsgSession> queryMsgSessions()
    {
        List<MsgSession> sessionList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = openReadableDB();
            cursor = db.rawQuery("select * from " + TABLE_MSG_SESSION, null);
            if (cursor != null)
            {
                sessionList = new ArrayList<>();
                while (cursor.moveToNext())
                {
                    int uid = cursor.getInt(cursor.getColumnIndex(Field.UID));
                    long msgIndex = cursor.getLong(cursor.getColumnIndex(Field.MSG_INDEX));
                    // The unread count is read as an int and widened to long for msgCount.
                    long unreadMsgCount = cursor.getInt(cursor.getColumnIndex(Field.UNREAD_MSG_COUNT));

                    // findContactById and findChatMsgByIndex each open and close a further
                    // connection while this cursor is still open.
                    Contact contact = findContactById(uid);
                    if (contact != null)
                    {
                        // May be null when the stored index no longer matches a chat row; the
                        // session is still added with that null message.
                        ChatMsg msg = findChatMsgByIndex(msgIndex);
                        MsgSession session = new MsgSession(contact, msg);
                        session.msgCount = unreadMsgCount;
                        sessionList.add(session);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return sessionList;
    }

    //更新 消息会话队列
    public static synchronized void updateMsgSession(MsgSession session)
    {
        SQLiteDatabase db = openWritableDB();
        Cursor cursor = null;
        try {
            String uid = String.valueOf(session.contact.id);
            cursor = db.rawQuery("select count(*) from " + TABLE_MSG_SESSION + " where " + Field.UID + "=?",
                    new String[] {uid});
            if (cursor != null && cursor.moveToFirst())
            {
                int count = cursor.getInt(0);
                if (count == 0)
                {
                    ContentValues values = new ContentValues();
                    values.put(Field.UID, session.contact.id);
                    // Stores the index id of the last chat, the same value newChat returned and
                    // findChatMsgByIndex later looks up.
                    values.put(Field.MSG_INDEX, session.lastChat.index);
                    values.put(Field.UNREAD_MSG_COUNT, session.msgCount);
                    db.insert(TABLE_MSG_SESSION, null, values);
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put(Field.MSG_INDEX, session.lastChat.index);
                    values.put(Field.UNREAD_MSG_COUNT, session.msgCount);
                    db.update(TABLE_MSG_SESSION, values, Field.UID + "=?", new String[]{uid});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("updateMsgSession", e.toString());
        }
        // Closing happens after the catch rather than in a finally block, so it still runs when an
        // exception was caught.
        DBUtils.close(cursor);
        DBUtils.close(db);
    }

    // 查询 聊天记录
    public static synchronized List<ChatMsg> queryChatMsg(int contactId, int start, int count) {
        List<ChatMsg> resultList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openReadableDB();
            String uid = String.valueOf(contactId);
            cursor = db.rawQuery("select * from " +
                    "" + TABLE_MSG_INDEX + "," + TABLE_CHAT_MSG + " on " + TABLE_MSG_INDEX + "." + Field.ID + "=" + TABLE_CHAT_MSG + "." + Field.ID
                    + " where " + TABLE_MSG_INDEX + "." + Field.FROM_ID + "=? OR " + TABLE_MSG_INDEX + "." + Field.TO_ID + "=?"
                    + " order by " + Field.TIME + " desc limit " + start + "," + count, new String[]{uid, uid});
            if (cursor != null)
            {
                resultList = new ArrayList<>();
                while (cursor.moveToNext())
                {
                    ChatMsg msg = getChatMsg(cursor);
                    resultList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("queryChatMsg", e.toString());
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return resultList;
    }

    // 查询 最新聊天记录
    public static synchronized ChatMsg queryLastChatMsg(int contactId)
    {
        ChatMsg msg = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openReadableDB();
            String uid = String.valueOf(contactId);
            cursor = db.rawQuery("select * from " +
                            "" + TABLE_MSG_INDEX + "," + TABLE_CHAT_MSG + " on " + TABLE_MSG_INDEX + "." + Field.ID + "=" + TABLE_CHAT_MSG + "." + Field.ID
                            + " where " + TABLE_MSG_INDEX + "." + Field.FROM_ID + "=? OR " + TABLE_MSG_INDEX + "." + Field.TO_ID + "=?"
                            + " order by " + Field.TIME + " desc limit " + 0 + "," + 1, new String[]{uid, uid});
            if (cursor != null && cursor.moveToFirst())
            {
                msg = getChatMsg(cursor);
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("queryLastChatMsg", e.toString());
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return msg;
    }

    // 查询 系统消息
    public static synchronized List<SystemMsg> querySystemMsg(int start, int count) {
        List<SystemMsg> resultList = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openReadableDB();
            // 系统消息的发送方 id
            String uid = String.valueOf(User.SYSTEM_ID);
            // Both placeholders get the system id, so a row matches when either its sender or its
            // recipient is that id.
            cursor = db.rawQuery("select * from " +
                    "" + TABLE_MSG_INDEX + "," + TABLE_SYSTEM_MSG + " on " + TABLE_MSG_INDEX + "." + Field.ID + "=" + TABLE_SYSTEM_MSG + "." + Field.ID
                    + " where " + TABLE_MSG_INDEX + "." + Field.FROM_ID + "=? OR " + TABLE_MSG_INDEX + "." + Field.TO_ID + "=?"
                    + " order by " + Field.TIME + " desc limit " + start + "," + count, new String[]{uid, uid});
            if (cursor != null)
            {
                resultList = new ArrayList<>();
                while (cursor.moveToNext())
                {
                    SystemMsg msg = getSystemMsg(cursor);
                    resultList.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dbg.print("querySystemMsg", e.toString());
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return resultList;
    }

    /**
     * Expects a row from the index/chat join. The cursor drops the table of a qualified name, and
     * a duplicate column name such as id, msg_id or type maps to its last column, the chat table's.
     */
    private static ChatMsg getChatMsg(Cursor cursor)
    {
        ChatMsg msg = new ChatMsg();
        msg.body = new ChatMsgBody();
        msg.index = cursor.getLong(cursor.getColumnIndex(TABLE_MSG_INDEX + "." + Field.ID));
        msg.id = cursor.getInt(cursor.getColumnIndex(TABLE_CHAT_MSG + "." + Field.MSG_ID));
        msg.time = cursor.getLong(cursor.getColumnIndex(Field.TIME));
        msg.fromId = cursor.getInt(cursor.getColumnIndex(Field.FROM_ID));
        msg.toId = cursor.getInt(cursor.getColumnIndex(Field.TO_ID));
        msg.body.type = cursor.getInt(cursor.getColumnIndex(TABLE_CHAT_MSG + "." + Field.TYPE));
        msg.body.content = cursor.getString(cursor.getColumnIndex(Field.CONTENT));
        msg.body.extra = cursor.getString(cursor.getColumnIndex(Field.META));
        msg.isSuccessful = (cursor.getInt(cursor.getColumnIndex(Field.RESULT)) == 1);
        return msg;
    }

    /**
     * Builds a SystemMsg from a row of the index/system join; the same column name rules as in
     * getChatMsg apply, so the qualified names resolve to the later, system table columns, and the
     * id there equals the index id through the join.
     */
    private static SystemMsg getSystemMsg(Cursor cursor)
    {
        SystemMsg msg = new SystemMsg();
        msg.index = cursor.getLong(cursor.getColumnIndex(TABLE_MSG_INDEX + "." + Field.ID));
        msg.id = cursor.getInt(cursor.getColumnIndex(TABLE_SYSTEM_MSG + "." + Field.MSG_ID));
        msg.time = cursor.getLong(cursor.getColumnIndex(Field.TIME));
        msg.fromId = cursor.getInt(cursor.getColumnIndex(Field.FROM_ID));
        msg.toId = cursor.getInt(cursor.getColumnIndex(Field.TO_ID));
        msg.title = cursor.getString(cursor.getColumnIndex(Field.TITLE));
        msg.content = cursor.getString(cursor.getColumnIndex(Field.CONTENT));
        return msg;
    }

    // 设置消息已读
    public static synchronized void setMsgIsRead(int contactId, int chatMsgType)
    {
        SQLiteDatabase db = openWritableDB();
        try {
            ContentValues values = new ContentValues();
            values.put(Field.STATE, 1);
            db.update(TABLE_MSG_INDEX, values, Field.FROM_ID + "=? and " + Field.TYPE + "=?",
                    new String[]{String.valueOf(contactId), String.valueOf(chatMsgType)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chatMsgType == Msg.TYPE_CHAT)
        {
            try {
                ContentValues values = new ContentValues();
                values.put(Field.UNREAD_MSG_COUNT, 0);
                db.update(TABLE_MSG_SESSION, values, Field.UID + "=?", new String[] {String.valueOf(contactId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Closed only after both updates.
        DBUtils.close(db);
    }

    // 更新 已发送消息
    public static synchronized void updateServerMsg(long index, ChatMsg msg)
    {
        SQLiteDatabase db = openWritableDB();
        try {
            ContentValues values = new ContentValues();
            values.put(Field.MSG_ID, msg.id);
            values.put(Field.TIME, msg.time);
            values.put(Field.RESULT, 1);
            db.update(TABLE_MSG_INDEX, values, Field.ID + "=?", new String[] {String.valueOf(index)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ContentValues values = new ContentValues();
            // The chat row keeps its own copy of msg_id, and getChatMsg reads that copy, so it
            // must be rewritten here too.
            values.put(Field.MSG_ID, msg.id);
            db.update(TABLE_CHAT_MSG, values, Field.ID + "=?", new String[] {String.valueOf(index)});

        } catch (Exception e) {
            e.printStackTrace();
        }

        DBUtils.close(db);
    }

    /**
     * Removes every contact row; sessions and messages are left in place.
     */
    public static synchronized void deleteAllContacts()
    {
        SQLiteDatabase db = openWritableDB();
        try {
            db.delete(TABLE_CONTACT, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(db);
        }
    }
    /**
     * Removes every session row, leaving the messages they point to untouched.
     */
    public static synchronized void deleteSessions()
    {
        SQLiteDatabase db = openWritableDB();
        try {
            db.delete(TABLE_MSG_SESSION, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(db);
        }
    }
    /**
     * Inserts each contact with the given type as a separate statement without a transaction.
     * Because id is the primary key, an id already in the table makes that insert fail;
     * SQLiteDatabase.insert reports this by returning -1 rather than throwing, so the existing row
     * is kept and the loop continues.
     */
    public static synchronized void addContacts(List<Contact> contacts, int type)
    {
        SQLiteDatabase db = openWritableDB();
        try {
            for (Contact contact : contacts)
            {
                ContentValues values = new ContentValues();
                values.put(Field.ID, contact.id);
                values.put(Field.NICK, contact.nick);
                values.put(Field.AVATAR, contact.headUrl);
                values.put(Field.VIP, contact.isVip ? 1: 0);
                values.put(Field.REMARK, contact.remark);
                values.put(Field.TYPE, type);

                db.insert(TABLE_CONTACT, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(db);
        }
    }

    /**
     * Loads all contacts split into the relative and friend lists by stored type; rows with any
     * other type are read but dropped. The returned object is never null, but its lists stay null
     * when the query fails before they are created.
     */
    public static synchronized MyContact getAllContacts()
    {
        MyContact contact = new MyContact();
        SQLiteDatabase db = null;
        try {
            db = openReadableDB();

            // The cursor is closed only on the success path; an exception while reading leaves it
            // to the connection close.
            Cursor cursor = db.query(TABLE_CONTACT, null, null, null, null, null, null);
            if (cursor != null)
            {
                contact.relativeList = new ArrayList<>();
                contact.friendList = new ArrayList<>();
                while(cursor.moveToNext())
                {
                    Contact ct = new Contact();
                    ct.id = cursor.getInt(cursor.getColumnIndex(Field.ID));
                    ct.nick = cursor.getString(cursor.getColumnIndex(Field.NICK));
                    ct.headUrl = cursor.getString(cursor.getColumnIndex(Field.AVATAR));
                    ct.isVip = (cursor.getInt(cursor.getColumnIndex(Field.VIP)) != 0);
                    ct.remark = cursor.getString(cursor.getColumnIndex(Field.REMARK));
                    int type = cursor.getInt(cursor.getColumnIndex(Field.TYPE));
                    // 0: 亲人, 1: 好友
                    if (type == Contact.TYPE_PARENT)
                    {
                        contact.relativeList.add(ct);
                    }
                    else if (type == Contact.TYPE_FRIEND)
                    {
                        contact.friendList.add(ct);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(db);
        }
        return contact;
    }

    /**
     * Looks a contact up by primary key and returns null when no row matches or the query fails.
     * The stored type is not copied into the result.
     */
    public static synchronized Contact findContactById(int id)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = openReadableDB();

            cursor = db.query(TABLE_CONTACT, null,
                    Field.ID + "=?", new String[] {String.valueOf(id)},
                    null, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    Contact ct = new Contact();
                    ct.id = cursor.getInt(cursor.getColumnIndex(Field.ID));
                    ct.nick = cursor.getString(cursor.getColumnIndex(Field.NICK));
                    ct.headUrl = cursor.getString(cursor.getColumnIndex(Field.AVATAR));
                    ct.isVip = (cursor.getInt(cursor.getColumnIndex(Field.VIP)) != 0);
                    ct.remark = cursor.getString(cursor.getColumnIndex(Field.REMARK));
                    return ct;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return null;
    }

    /**
     * Returns the chat message whose index id equals index, or null when none matches; system
     * messages are never returned because of the join with the chat table.
     */
    public static synchronized ChatMsg findChatMsgByIndex(long index)
    {
        ChatMsg msg = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = openReadableDB();
            cursor = db.rawQuery("select * from " +
                            "" + TABLE_MSG_INDEX + "," + TABLE_CHAT_MSG + " on " + TABLE_MSG_INDEX + "." + Field.ID + "=" + TABLE_CHAT_MSG + "." + Field.ID
                            + " where " + TABLE_MSG_INDEX + "." + Field.ID + "=?",
                    new String[]{String.valueOf(index)});
            if (cursor != null && cursor.moveToFirst())
            {
                msg = getChatMsg(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.close(cursor);
            DBUtils.close(db);
        }
        return msg;
    }
}
