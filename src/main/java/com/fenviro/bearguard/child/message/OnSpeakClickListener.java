package com.fenviro.bearguard.child.message;

import com.fenviro.bearguard.child.message.bean.ChatMsg;

public interface OnSpeakClickListener {

    /**
     * position is the index of the voice message that was clicked.
     */
    public void onPlay(String fullName, int position, ChatMsg msg);

}
