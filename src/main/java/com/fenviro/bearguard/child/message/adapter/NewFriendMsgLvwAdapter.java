/*
 * Shows incoming friend requests, each with the sender's avatar and nick, the request text, and
 * either an accept button or an accepted label. Tapping accept reports the row's index to the
 * OnAcceptClickListener, leaving the caller to look up the request and update it. Row views are
 * inflated once, cached in a ViewHolder tag and fully rewritten on each getView call.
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
import com.fenviro.bearguard.child.message.bean.NewFriendMsg;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

public class NewFriendMsgLvwAdapter extends BaseAdapter{

	private Context context;
	private List<NewFriendMsg> mList;
	private OnAcceptClickListener onAcceptClickListener;

	public NewFriendMsgLvwAdapter(Context context, List<NewFriendMsg> mList) {
		this.context=context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList!=null ? mList.size() : 0;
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_new_friend, null);
			holder.mUserAvatarView = convertView.findViewById(R.id.mUserAvatarView);
			holder.tv_nick = convertView.findViewById(R.id.tv_nick);
			holder.tv_msg = convertView.findViewById(R.id.tv_msg);
			holder.bn_accept = convertView.findViewById(R.id.bn_accept);
			holder.tv_accepted = convertView.findViewById(R.id.tv_accepted);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The list is read without a null check here; getView is only reached for positions below
		// getCount.
		NewFriendMsg msg = mList.get(position);
		// A row without fromUser shows the default head and no nick.
		if(msg.fromUser != null){
			holder.mUserAvatarView.setUser(msg.fromUser);
			holder.tv_nick.setText(msg.fromUser.nick);
		}else{
			holder.mUserAvatarView.setUser(new User());
			holder.tv_nick.setText("");
		}
		// The request text is shown whether or not the request has been accepted.
		holder.tv_msg.setText(msg.content);
		// The button and label swap visibility with INVISIBLE rather than GONE, so both keep their
		// space and the row width stays the same.
		if(msg.isAccepted){
			holder.bn_accept.setVisibility(View.INVISIBLE);
			holder.tv_accepted.setVisibility(View.VISIBLE);
		}else{
			holder.bn_accept.setVisibility(View.VISIBLE);
			// The listener is rebuilt on each bind with the captured index, so a recycled button
			// reports the row it now shows; the listener field is read only at click time.
			holder.bn_accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onAcceptClickListener != null)
						onAcceptClickListener.onAcceptClick(position);
				}
			});
			holder.tv_accepted.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Replaces the data without notifying; positions reported by later accept clicks refer to
	 * whatever list is set when the row was bound.
	 */
	public void setList(List<NewFriendMsg> mList) {
		this.mList = mList;
	}

	public void setOnAcceptClickListener(OnAcceptClickListener onAcceptClickListener) {
		this.onAcceptClickListener = onAcceptClickListener;
	}

	class ViewHolder{
		Button bn_accept;
		TextView tv_msg, tv_nick, tv_accepted;
		UserAvatarView mUserAvatarView;
	}

	/**
	 * Receives the list index of the row whose accept button was tapped.
	 */
	public interface OnAcceptClickListener{
		void onAcceptClick(int position);
	}
}
