/*
 * Binds a list of blocked users to ListView rows, each showing an avatar, a nickname and a remove
 * button. getView inflates a row only when there is no recycled view, caches its child views in a
 * ViewHolder kept as the view's tag, and then rebinds the row from the list entry at that
 * position. A press on remove is only forwarded, with the row position, to a listener set from
 * outside; the adapter never edits the list itself. setList only swaps the list reference, so the
 * caller also has to ask the ListView to redraw.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

/**
 * <p>
 *     黑名单列表ListView适配器
 * </p>
 */

public class BlackListLvwAdapter extends BaseAdapter {

    private List<User> mList;
    private Context context;
    private OnRemoveBlackListListener onRemoveBlackListListener;

    public BlackListLvwAdapter(Context context, List<User> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data is
        // loaded.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids move whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView;
        // A recycled convertView already carries its ViewHolder in its tag, so only a fresh row
        // pays for inflation and the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.lv_item_black_list, null);

            holder.mUserAvatarView = itemView.findViewById(R.id.mUserAvatarView);
            holder.tv_nick = itemView.findViewById(R.id.tv_nick);
            holder.bn_remove = itemView.findViewById(R.id.bn_remove);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        User user = mList.get(position);

        holder.mUserAvatarView.setUser(user);
        holder.tv_nick.setText(user.nick);

        // The listener is replaced on every bind so that a recycled row reports its current
        // position and not the one it was first built for.
        holder.bn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the tap is ignored.
                if (onRemoveBlackListListener != null) {
                    onRemoveBlackListListener.onRemoveBlackList(position);
                }
            }
        });

        return itemView;
    }

    class ViewHolder {
        UserAvatarView mUserAvatarView;
        TextView tv_nick;
        Button bn_remove;
    }

    public void setList(List<User> mList) {
        this.mList = mList;
    }

    public void setOnRemoveBlackListListener(OnRemoveBlackListListener onRemoveBlackListListener) {
        this.onRemoveBlackListListener = onRemoveBlackListListener;
    }

    public interface OnRemoveBlackListListener {
        void onRemoveBlackList(int position);
    }
}
