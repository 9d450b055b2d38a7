/*
 * Holds a user's contacts split into relatives and friends.
 */
package com.fenviro.bearguard.child.user;

import com.fenviro.bearguard.child.message.bean.Contact;

import java.util.List;

public class MyContact {
    public List<Contact> relativeList;
    public List<Contact> friendList;
}
