/*
 * Binds a conversation of LetterMsg items to RecyclerView rows. A date header appears on the first
 * row and wherever a message's date text differs from the previous message's. A message whose
 * fromId equals Me.getMyId() puts its avatar on the right with the right balloon; any other
 * message goes left with the left balloon. Views are looked up once per inflated row in
 * MyViewHolder and refilled on every bind.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.LetterMsg;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.Utils;

import java.util.List;

public class LetterMsgAdapter extends RecyclerView.Adapter<LetterMsgAdapter.MyViewHolder> {

	private Context context;
	private List<LetterMsg> mList;
	private OnItemClickListener onItemClickListener;

	/**
	 * Only stored and read back through its accessors here.
	 */
	private boolean isRecorderToLast;

	public LetterMsgAdapter(Context context, List<LetterMsg> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.lv_item_letter_msg, parent, false);
		MyViewHolder holder = new MyViewHolder(convertView);
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		LetterMsg msg = mList.get(position);
		// A null entry returns before any view is touched, so the holder keeps whatever it showed
		// last.
		if(msg == null)
			return;
		boolean isTimeShown;
		// Row 0 always gets a header; for later rows, messages on the same date as their
		// predecessor hide it, and a null predecessor also hides it.
		if(position > 0){
			LetterMsg pre = mList.get(position - 1);
			if(pre != null)
				isTimeShown = !DateTimeUtils.isSameDateText(pre.time, msg.time);
			else
				isTimeShown = false;
		}else
			isTimeShown = true;

		// Text is cleared as well as hidden, so a recycled holder carries no old date.
		if(isTimeShown){
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(MsgUtils.makeDateOnly(msg.time));
		}else{
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_time.setText("");
		}

		// Ownership drives both the avatar side and the balloon drawable below.
		boolean isOwn = msg.fromId == Me.getMyId();

		// set head location
		int widthPix = Utils.dip2px(context, 30);
		// Fresh params on every bind matter because RelativeLayout rules add up: reusing a
		// recycled row's params could leave both left and right alignment set.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPix, widthPix);
		if(isOwn)
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		holder.iv_head.setLayoutParams(params);

		// set content
		holder.tv_content.setVisibility(View.VISIBLE);
		// The content view is forced visible each bind, whatever state the recycled holder had.
		holder.tv_content.setText(msg.content);

		// set msg bg
		holder.vg_message.setBackgroundResource(isOwn ? R.drawable.balloon_right : R.drawable.balloon_left);
	}

	@Override
	public int getItemCount() {
		// A null list reports zero items, as in the other adapters.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Holds the four child views of one inflated row, found once when the holder is created.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder{
		private TextView tv_time;
		private TextView tv_content;
		private ImageView iv_head;
		private ViewGroup vg_message;

		public MyViewHolder(View convertView) {
			super(convertView);
			tv_time = convertView.findViewById(R.id.tv_time);
			tv_content = convertView.findViewById(R.id.tv_content);
			iv_head = convertView.findViewById(R.id.iv_head);
			vg_message = convertView.findViewById(R.id.vg_message);
		}
	}

	public boolean isRecorderToLast() {
		return isRecorderToLast;
	}

	public void setRecorderToLast(boolean isRecorderToLast) {
		this.isRecorderToLast = isRecorderToLast;
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
