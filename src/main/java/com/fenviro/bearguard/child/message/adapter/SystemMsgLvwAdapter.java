/*
 * Shows system notices as rows with a formatted time, a title and a body. Rows are recycled
 * through a ViewHolder kept as the view tag, and each bind sets the visibility and text of every
 * field. A title or body that TXUtils.has rejects is removed from layout.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.message.bean.SystemMsg;
import com.fenviro.bearguard.child.util.TXUtils;

import java.util.List;

public class SystemMsgLvwAdapter extends BaseAdapter {

	private Context context;
	private List<SystemMsg> mList;

	public SystemMsgLvwAdapter(Context context, List<SystemMsg> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_system_msg, null);
			holder.tv_time = convertView.findViewById(R.id.tv_time);
			holder.tv_title = convertView.findViewById(R.id.tv_title);
			holder.tv_content = convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SystemMsg msg = mList.get(position);
		// The time always shows; only the title and body can be hidden.
		holder.tv_time.setText(MsgUtils.makeMessageTime(msg.time));
		// Visibility is decided on each bind: a notice with a title but no body shows time and
		// title only, even in a view that last showed a body.
		holder.tv_title.setVisibility(TXUtils.has(msg.title) ? View.VISIBLE : View.GONE);
		holder.tv_content.setVisibility(TXUtils.has(msg.content) ? View.VISIBLE : View.GONE);
		// Text is set even for hidden views, so a view shown again later never holds an older
		// notice's text.
		holder.tv_title.setText(msg.title);
		holder.tv_content.setText(msg.content);
		return convertView;
	}

	/**
	 * Swaps the list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setList(List<SystemMsg> mList) {
		this.mList = mList;
	}

	class ViewHolder{
		TextView tv_time, tv_title, tv_content;
	}

}
