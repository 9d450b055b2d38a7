/*
 * Renders one conversation in a RecyclerView. Each bound row may show a time header, places the
 * message on the right with the user's own avatar or on the left with the contact's avatar, and
 * shows exactly one of three body layouts for text, image or voice. A time header appears on the
 * first row and on any row whose message is at least 60000 time units after the previous one. A
 * voice row animates its icon only when its position equals playPosition, which the caller sets
 * through setPlayPosition. Starting or stopping that animation is posted to a Handler through
 * PlayRunnable. Taps and long presses are not handled here; they are forwarded by position to
 * listeners the caller registers.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.message.MsgConstants;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.oss.OssManager;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.Utils;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

/**
 * <p>
 *     聊天信息列表适配器
 * </p>
 */

public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.MyViewHolder> {

    private Context context;
    private List<ChatMsg> mList;
    private Contact mContact;
    private OnItemClickListener onItemClickListener;
    private OnVoiceClickListener onVoiceClickListener;
    private OnImageClickListener onImageClickListener;
    private OnMsgLongPressListener onMsgLongPressListener;

    private int colorMain;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. Animation
     * toggles are posted to it, so they run after the current bind has returned.
     */
    private Handler mHandler = new Handler();
    private int avatarSize;
    /**
     * The position of the voice message now playing, or MsgConstants.SPEAK_NO_PLAY when none is.
     * onBindViewHolder compares each voice row's position against it.
     */
    private int playPosition = MsgConstants.SPEAK_NO_PLAY;

    /**
     * This flag is only kept for the caller through isRecorderToLast and setRecorderToLast;
     * binding never reads it.
     */
    private boolean isRecorderToLast;

    /**
     * The list and the contact are held by reference, so changes the caller makes to the list
     * appear once the RecyclerView is notified.
     */
    public ChatMsgAdapter(Context context, List<ChatMsg> mList, Contact contact) {
        this.context = context;
        this.mList = mList;
        this.mContact = contact;

        init();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.lv_item_chat_msg, parent,
                false);

        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ChatMsg msg = mList.get(position);

        // For a null entry, the method returns before touching any view, so a recycled holder
        // keeps what it showed last.
        if (msg == null) return;

        boolean showTime = false;

        // The header is decided by the gap to the previous message. For example, with prevMsg.time
        // 0 and msg.time 59999 the header is hidden, and with msg.time 60000 it is shown. If the
        // previous entry is null, showTime stays false.
        if (position > 0) {
            ChatMsg prevMsg = mList.get(position - 1);
            if (prevMsg != null) {
                if (msg.time - prevMsg.time >= 1000 * 60) {
                    showTime = true;
                } else {
                    showTime = false;
                }
            }
        } else {
            showTime = true;
        }

        if (showTime) {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(MsgUtils.makeMessageTime(msg.time));
        } else {
            holder.tv_time.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so a recycled holder does not carry an old
            // header.
            holder.tv_time.setText("");
        }

        LinearLayout layout = (LinearLayout) holder.mMsgBodyLayout;

        // A message counts as the user's own only when its sender id equals Me.getMyId().
        boolean isSelf = (msg.fromId == Me.getMyId());
        if (isSelf) {
            layout.setGravity(Gravity.RIGHT);
            // INVISIBLE rather than GONE keeps the unused avatar's space in the layout.
            holder.mUserAvatarViewLeft.setVisibility(View.INVISIBLE);
            holder.mUserAvatarViewRight.setVisibility(View.VISIBLE);
            holder.mUserAvatarViewRight.setUser(Me.getMyInfo(), R.drawable.ic_head_default);

            //调整图片位置
            holder.iv_content.setScaleType(ImageView.ScaleType.FIT_END);

            // Only the user's own messages can show the failure marker; incoming messages always
            // hide it in the else branch.
            if (msg.isSuccessful) {
                holder.mFailureMsgLayout.setVisibility(View.GONE);
            } else {
                holder.mFailureMsgLayout.setVisibility(View.VISIBLE);
            }

        } else {
            layout.setGravity(Gravity.LEFT);
            holder.mUserAvatarViewLeft.setVisibility(View.VISIBLE);
            holder.mUserAvatarViewRight.setVisibility(View.INVISIBLE);
            holder.mUserAvatarViewLeft.setUser(mContact, R.drawable.ic_head_parent);
            holder.iv_content.setScaleType(ImageView.ScaleType.FIT_START);

            holder.mFailureMsgLayout.setVisibility(View.GONE);
        }

        // A type that matches none of the three cases leaves the body layouts and listeners as the
        // previous bind of this holder set them.
        switch (msg.body.type) {
            case ChatMsgBody.TYPE_TEXT:
                holder.mTextBodyLayout.setVisibility(View.VISIBLE);
                holder.mImageBodyLayout.setVisibility(View.GONE);
                holder.mVoiceBodyLayout.setVisibility(View.GONE);

                // The bitmap is cleared because iv_content may still hold an image from an earlier
                // bind of this holder.
                holder.iv_content.setImageBitmap(null);
                holder.tv_content.setText(msg.body.content);

                holder.mTextBodyLayout.setBackgroundResource(isSelf ? R.drawable.chat_msg_body_self_bg
                        : R.drawable.chat_msg_body_from_bg);

                // Returning true consumes the long press, so no ordinary click is delivered
                // afterwards. The pressed view goes to the listener together with the position.
                holder.mTextBodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onMsgLongPressListener != null) {
                            onMsgLongPressListener.onMsgLongPress(position, holder.mTextBodyLayout);
                        }
                        return true;
                    }
                });

                break;
            case ChatMsgBody.TYPE_IMAGE:

                holder.mTextBodyLayout.setVisibility(View.GONE);
                holder.mImageBodyLayout.setVisibility(View.VISIBLE);
                holder.mVoiceBodyLayout.setVisibility(View.GONE);

                holder.tv_content.setText("");
                MsgUtils.loadMsgImage(holder.iv_content, msg.body.content);

                // A tap on the picture reports only the position; the listener has to look up the
                // message itself.
                holder.iv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageClickListener != null) {
                            onImageClickListener.onImageClick(position);
                        }
                    }
                });

                holder.iv_content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onMsgLongPressListener != null) {
                            onMsgLongPressListener.onMsgLongPress(position, holder.iv_content);
                        }
                        return true;
                    }
                });

                break;
            case ChatMsgBody.TYPE_VOICE:
                holder.mTextBodyLayout.setVisibility(View.GONE);
                holder.mImageBodyLayout.setVisibility(View.GONE);
                holder.mVoiceBodyLayout.setVisibility(View.VISIBLE);

                holder.iv_content.setImageBitmap(null);
                holder.tv_content.setText("");

                // Fresh layout params are made on every bind because RelativeLayout rules added to
                // a reused params object would pile up, for example ALIGN_PARENT_LEFT and
                // ALIGN_PARENT_RIGHT both set after one self row and one incoming row. The icon is
                // 20dp square, the duration text wraps its content, and both are centred
                // vertically.
                ViewGroup.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams
                        (Utils.dip2px(20), Utils.dip2px(20));
                ViewGroup.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                                .WRAP_CONTENT);

                ((RelativeLayout.LayoutParams) imgLayoutParams).addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) textLayoutParams).addRule(RelativeLayout.CENTER_VERTICAL);

                // The two branches mirror each other: an own voice message puts the icon on the
                // right and the duration on the left, and an incoming one does the opposite, each
                // with its own drawables.
                if (isSelf) {
                    ((RelativeLayout.LayoutParams) imgLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) textLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    holder.iv_speak_play.setImageResource(R.drawable.anim_play_speak_right);
                    // The playing row keeps the animated drawable and posts a start. Every other
                    // voice row posts a stop and then shows a static volume image; because the
                    // stop runs later, it finds the static image already set.
                    if (position == playPosition) {
                        holder.iv_speak_play.setImageResource(R.drawable.anim_play_speak_right);
                        mHandler.post(new PlayRunnable(holder.iv_speak_play, true));
                    } else {
                        mHandler.post(new PlayRunnable(holder.iv_speak_play, false));
                        holder.iv_speak_play.setImageResource(R.drawable.msg_right_volume3);
                    }
                } else {
                    ((RelativeLayout.LayoutParams) imgLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ((RelativeLayout.LayoutParams) textLayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    holder.iv_speak_play.setImageResource(R.drawable.anim_play_speak_left);
                    if (position == playPosition) {
                        holder.iv_speak_play.setImageResource(R.drawable.anim_play_speak_left);
                        mHandler.post(new PlayRunnable(holder.iv_speak_play, true));
                    } else {
                        mHandler.post(new PlayRunnable(holder.iv_speak_play, false));
                        holder.iv_speak_play.setImageResource(R.drawable.msg_left_volume3);
                    }
                }

                holder.iv_speak_play.setLayoutParams(imgLayoutParams);
                holder.tv_speak_time.setLayoutParams(textLayoutParams);

                holder.mVoiceBodyLayout.setBackgroundResource(isSelf ?
                        R.drawable.chat_msg_body_self_bg
                        : R.drawable.chat_msg_body_from_bg);

                // The duration label is derived from the body's extra field by
                // MsgUtils.parseVoiceLength, not from the audio itself.
                holder.tv_speak_time.setText(MsgUtils.parseVoiceLength(msg.body.extra));

                holder.mVoiceBodyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onVoiceClickListener != null) {
                            onVoiceClickListener.onVoiceClick(position);
                        }
                    }
                });

                // The audio download is requested on every bind of a voice row, before the user
                // taps it.
                MsgUtils.downloadMsgVoice(msg.body.content);

                holder.mVoiceBodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onMsgLongPressListener != null) {
                            onMsgLongPressListener.onMsgLongPress(position, holder.mVoiceBodyLayout);
                        }
                        return true;
                    }
                });
                break;
        }

    }

    private void loadImage(ImageView view, ChatMsg msg) {
        if (TXUtils.has(msg.body.content)) {
            ImageUtils.loadImageFromUrl(view, OssManager.getPublicUrl
                    (msg.body.content));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    public boolean isRecorderToLast() {
        return isRecorderToLast;
    }

    public void setRecorderToLast(boolean recorderToLast) {
        isRecorderToLast = recorderToLast;
    }

    /**
     * Only the field is set here. The caller must notify the adapter so that both the old and the
     * new playing rows are rebound and their animations change.
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
        this.onVoiceClickListener = onVoiceClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnMsgLongPressListener(OnMsgLongPressListener onMsgLongPressListener) {
        this.onMsgLongPressListener = onMsgLongPressListener;
    }

    private void init() {
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnVoiceClickListener {
        void onVoiceClick(int position);
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    public interface OnMsgLongPressListener {
        /**
         * The listener gets the long-pressed body view as well as the position.
         */
        void onMsgLongPress(int position, View view);
    }

    /**
     * The holder looks up each child view once per inflated row; onBindViewHolder only
     * reconfigures them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_time;

        private UserAvatarView mUserAvatarViewLeft;
        private UserAvatarView mUserAvatarViewRight;
        private ViewGroup mMsgBodyLayout;

        private ViewGroup mTextBodyLayout;
        private ViewGroup mImageBodyLayout;
        private ViewGroup mVoiceBodyLayout;

        private TextView tv_content;
        private ImageView iv_content;

        private TextView tv_speak_time;
        private ImageView iv_speak_play;

        private ViewGroup mFailureMsgLayout;

        public MyViewHolder(View view) {
            super(view);

            tv_time = view.findViewById(R.id.tv_time);

            mUserAvatarViewLeft = view.findViewById(R.id.mUserAvatarViewLeft);
            mUserAvatarViewRight = view.findViewById(R.id.mUserAvatarViewRight);
            mMsgBodyLayout = view.findViewById(R.id.mMsgBodyLayout);

            mTextBodyLayout = view.findViewById(R.id.mTextBodyLayout);
            mImageBodyLayout = view.findViewById(R.id.mImageBodyLayout);
            mVoiceBodyLayout = view.findViewById(R.id.mVoiceBodyLayout);

            tv_content = view.findViewById(R.id.tv_content);
            iv_content = view.findViewById(R.id.iv_content);

            tv_speak_time = view.findViewById(R.id.tv_speak_time);
            iv_speak_play = view.findViewById(R.id.iv_speak_play);

            mFailureMsgLayout = view.findViewById(R.id.mFailureMsgLayout);
        }
    }

    /**
     * Holds the ImageView and the start or stop flag captured at bind time, and passes both to
     * UIUtils.playAnim when the Handler runs it.
     */
    private class PlayRunnable implements Runnable {
        ImageView iv;
        boolean isPlay;

        public PlayRunnable(ImageView iv, boolean isPlay) {
            this.iv = iv;
            this.isPlay = isPlay;
        }

        @Override
        public void run() {
            UIUtils.playAnim(iv, isPlay);
        }
    }
}
