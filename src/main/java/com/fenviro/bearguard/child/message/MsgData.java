package com.fenviro.bearguard.child.message;

import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.LetterRecorder;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.bean.MsgTotal;
import com.fenviro.bearguard.child.message.bean.NewFriendMsg;
import com.fenviro.bearguard.child.user.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared in-memory message state; all lists are static and used without any locking.
 */
public class MsgData {

    /**
     * A LinkedList, because new sessions are inserted at index 0.
     */
    public static final List<MsgSession> mSessionList = new LinkedList<>();

    public static final List<LetterRecorder> mLetterList = new ArrayList<>();

    public static final MsgTotal mMsgTotal = new MsgTotal();

    public static final List<Contact> mContactList = new ArrayList<>();

    public static final List<Contact> mFriendList = new ArrayList<>();

    public static final List<Contact> mParentList = new ArrayList<>();

    public static final List<NewFriendMsg> mNewFriendMsgList = new ArrayList<>();

    /**
     * Blacklist entries are stored as User, so Contacts can be added to it.
     */
    public static final List<User> mBlackList = new ArrayList<>();

}
