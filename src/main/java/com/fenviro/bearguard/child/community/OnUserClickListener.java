package com.fenviro.bearguard.child.community;

import com.fenviro.bearguard.child.user.User;

/**
 * Implementations receive the User whose entry was clicked.
 */
public interface OnUserClickListener {
    void onUserClick(User user);
}
