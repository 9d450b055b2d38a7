/*
 * Lists message sessions in a ListView. Each row shows the contact's display name and avatar, an
 * unread-count badge, and a preview of the last message with its time and a failure marker. Rows
 * are recycled through a ViewHolder kept as the view's tag and rebound from the session at that
 * position. A tap on the avatar passes that session's contact to an OnUserClickListener set by the
 * caller. setList swaps the data without redrawing.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.message.ContactUtils;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

/**
 * <p>
 *     消息会话列表ListView适配器
 * </p>
 */

public class ChatRecorderLvwAdapter extends BaseAdapter {

    private List<MsgSession> mList;
    private Context context;
    private OnUserClickListener onUserClickListener;

    public ChatRecorderLvwAdapter(Context context, List<MsgSession> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView;
        // Inflation and view lookups happen only for a new row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.lv_item_chat_recorder, null);

            holder.uav_head = itemView.findViewById(R.id.uav_head);
            holder.tv_name = itemView.findViewById(R.id.tv_name);
            holder.tv_content = itemView.findViewById(R.id.tv_content);
            holder.tv_time = itemView.findViewById(R.id.tv_time);
            holder.tv_msg_count = itemView.findViewById(R.id.tv_msg_count);
            holder.vg_content = itemView.findViewById(R.id.vg_content);
            holder.iv_msg_failure = itemView.findViewById(R.id.iv_msg_failure);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        MsgSession session = mList.get(position);

        // The badge text is built by MsgUtils.makeMessageCount only for a positive count. At zero
        // the badge becomes INVISIBLE, which keeps its space in the row.
        if (session.msgCount > 0) {
            holder.tv_msg_count.setText(MsgUtils.makeMessageCount(session.msgCount));
            holder.tv_msg_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_msg_count.setVisibility(View.INVISIBLE);
        }
        // contact is final so the click listener below can capture it. Because the listener is
        // replaced on every bind, a recycled row reports its current contact.
        final Contact contact = session.contact;
        ChatMsg lastChat = session.lastChat;

        holder.tv_name.setText(ContactUtils.makeContactDisplayName(contact));

        holder.uav_head.setUser(contact, R.drawable.ic_head_parent);

        // With no last message, the texts are cleared and the preview group is hidden. With a last
        // message, the failure icon shows exactly when that message was not successful.
        if (lastChat != null) {
            holder.tv_content.setText(MsgUtils.makeMsgContent(lastChat));
            holder.tv_time.setText(MsgUtils.makeMessageTime(lastChat.time));
            holder.vg_content.setVisibility(View.VISIBLE);
            holder.iv_msg_failure.setVisibility(lastChat.isSuccessful ? View.GONE : View.VISIBLE);
        } else {
            holder.tv_time.setText("");
            holder.tv_content.setText("");
            holder.vg_content.setVisibility(View.GONE);
        }

        holder.uav_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(contact);
                }
            }
        });

        return itemView;
    }

    class ViewHolder {
        UserAvatarView uav_head;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_msg_count;
        ViewGroup vg_content;
        ImageView iv_msg_failure;
    }

    /**
     * Only the reference is replaced; the caller must refresh the ListView afterwards.
     */
    public void setList(List<MsgSession> mList) {
        this.mList = mList;
    }

    public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }
}
