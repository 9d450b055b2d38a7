/*
 * Lists one row per conversation summary: the peer's nick and avatar, an unread-count badge, and
 * the last message's text and time formatted through MsgUtils. Rows are recycled through a
 * ViewHolder stored as the view tag, and every field is rewritten on each call so reused rows show
 * no stale data. A tap on the avatar is passed on as the row's User to the OnUserClickListener.
 * setList replaces the data without notifying the view.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.community.OnUserClickListener;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.LetterMsg;
import com.fenviro.bearguard.child.message.bean.LetterRecorder;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

public class LetterRecorderLvwAdapter extends BaseAdapter{

	private Context context;
	private List<LetterRecorder> mList;
	private OnUserClickListener onUserClickListener;


	public LetterRecorderLvwAdapter(Context context, List<LetterRecorder> mList) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_chat_recorder, null);
			holder.uav_head = convertView.findViewById(R.id.uav_head);
			holder.tv_name = convertView.findViewById(R.id.tv_name);
			holder.tv_content = convertView.findViewById(R.id.tv_content);
			holder.tv_time = convertView.findViewById(R.id.tv_time);
			holder.tv_msg_count = convertView.findViewById(R.id.tv_msg_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		LetterRecorder recorder = mList.get(position);
		// The badge shows only for a positive count; INVISIBLE rather than GONE keeps its space in
		// the row.
		if(recorder.msgCount > 0){
			holder.tv_msg_count.setText(MsgUtils.makeMessageCount(recorder.msgCount));
			holder.tv_msg_count.setVisibility(View.VISIBLE);
		}else
			holder.tv_msg_count.setVisibility(View.INVISIBLE);
		// Declared final so the click listener below can capture it; its nick is read directly, so
		// each recorder needs a user.
		final User user = recorder.user;
		LetterMsg msg = recorder.lastMsg;
		holder.tv_name.setText(user.nick);
		holder.uav_head.setUser(user);

		// Without a last message the time and content are emptied and the content view removed
		// from layout, so a recycled row shows no old text.
		if(msg != null){
			holder.tv_content.setText(msg.content);
			holder.tv_time.setText(MsgUtils.makeMessageTime(msg.time));
			holder.tv_content.setVisibility(View.VISIBLE);
		}else{
			holder.tv_time.setText("");
			holder.tv_content.setText("");
			holder.tv_content.setVisibility(View.GONE);
		}

		// A new listener is set on each bind so a recycled avatar reports this row's user; the
		// field is read at click time, so a listener set later still works.
		holder.uav_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onUserClickListener != null)
					onUserClickListener.onUserClick(user);
			}
		});

		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must.
	 */
	public void setList(List<LetterRecorder> mList) {
		this.mList = mList;
	}

	public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
		this.onUserClickListener = onUserClickListener;
	}

	class ViewHolder{
		UserAvatarView uav_head;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
		TextView tv_msg_count;
	}
}
