package com.fenviro.bearguard.child.message;

import com.fenviro.bearguard.child.message.bean.ChatMsg;

public interface OnImageClickListener {

    /**
     * position is the item's index in the message list.
     */
    public void onImageClick(String imagePath, int position, ChatMsg msg);

}
