/*
 * Shows a small popup by a chat message with one action row and reports taps through
 * OnMsgPopupMenuListener. show inflates the menu layout into a focusable PopupWindow with a
 * transparent background. On KITKAT or later it turns clipping off and drops the popup below the
 * anchor at the given offsets. onClick forwards the row as position 0 and then dismisses the
 * popup.
 */
package com.fenviro.bearguard.child.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.util.Utils;

public class ChatMsgPopupMenu implements View.OnClickListener {
  private Activity mContext;
  private PopupWindow mPopupMenu;
  private OnMsgPopupMenuListener onMsgPopupMenuListener;

  public ChatMsgPopupMenu(Activity context) {
    this.mContext = context;
  }

  public void show(View anchor, int xoff, int yoff) {
    View mContentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_chat_msg_menu, null);
    ViewGroup vg_restart_send = mContentView.findViewById(R.id.vg_restart_send);
    vg_restart_send.setOnClickListener(this);
    mPopupMenu = new PopupWindow(mContentView, Utils.dip2px(
            mContext, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    mPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mPopupMenu.setClippingEnabled(false);
      mPopupMenu.showAsDropDown(anchor, xoff, yoff);
    }

  }

  /**
   * False before the first show as well as after dismissal.
   */
  public boolean isShowing() {
    return mPopupMenu != null && mPopupMenu.isShowing();
  }

  public void cancel() {
    if (mPopupMenu != null) {
      mPopupMenu.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.vg_restart_send:
        // The restart-send row is reported as index 0, and callers branch on that index.
        if (onMsgPopupMenuListener != null) onMsgPopupMenuListener.onMsgPopupMenu(0);
        break;
    }
    // Dismisses after any tap, including taps that match no case.
    cancel();
  }

  public void setOnMsgPopupMenuListener(OnMsgPopupMenuListener onMsgPopupMenuListener) {
    this.onMsgPopupMenuListener = onMsgPopupMenuListener;
  }

  public interface OnMsgPopupMenuListener {
    void onMsgPopupMenu(int postion);
  }
}
