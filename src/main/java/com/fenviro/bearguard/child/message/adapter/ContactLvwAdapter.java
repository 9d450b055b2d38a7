/*
 * Feeds contact rows to a list view, inflating the row layout only when no recycled view is
 * offered and caching its child views in a ViewHolder kept as the view's tag. Each row shows the
 * name built by ContactUtils.makeContactDisplayName and the contact's avatar. When letter mode is
 * on, a contact carrying a first letter gets it as an upper-cased header, and other contacts get a
 * divider instead. setList swaps the backing list without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.fenviro.bearguard.child.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.message.ContactUtils;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.widget.UserAvatarView;

import java.util.List;

public class ContactLvwAdapter extends BaseAdapter {

	private Context context;
	private List<Contact> mList;
	/**
	 * Left false by the two-argument constructor, so neither the letter header nor the divider is
	 * shown in that mode.
	 */
	private boolean isShowLetter;
	
	public ContactLvwAdapter(Context context, List<Contact> mList) {
		this.context=context;
		this.mList=mList;
	}
	public ContactLvwAdapter(Context context, List<Contact> mList, boolean isShowLetter) {
		this.context=context;
		this.mList=mList;
		this.isShowLetter=isShowLetter;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives.
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its index and does not follow a contact if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.lv_item_contact, null);
			holder.mNickTextView=convertView.findViewById(R.id.mNickTextView);
			holder.mUserAvatarView=convertView.findViewById(R.id.mUserAvatarView);
			holder.mFirstCharView=convertView.findViewById(R.id.mFirstCharView);
			holder.mDividerView=convertView.findViewById(R.id.mDividerView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Contact contact=mList.get(position);
		// Every branch sets both the header and the divider visibility, because a recycled view
		// may still carry the previous row's state.
		if(this.isShowLetter){
			// A char of 0 means no letter: a contact with firstLetter 'b' shows "B" as its header,
			// while one with 0 shows the divider.
			if(contact.firstLetter != (char)0){
				holder.mFirstCharView.setVisibility(View.VISIBLE);
				holder.mDividerView.setVisibility(View.GONE);
				holder.mFirstCharView.setText(String.valueOf(Character.toUpperCase(contact.firstLetter)));
			}else{
				holder.mDividerView.setVisibility(View.VISIBLE);
				holder.mFirstCharView.setVisibility(View.GONE);
			}
		}else{
			holder.mDividerView.setVisibility(View.GONE);
			holder.mFirstCharView.setVisibility(View.GONE);
		}
		holder.mNickTextView.setText(ContactUtils.makeContactDisplayName(contact));
		holder.mUserAvatarView.setUser(contact);
		return convertView;
	}

	public void setList(List<Contact> mList) {
		this.mList = mList;
	}
	class ViewHolder{
		TextView mFirstCharView;
		TextView mNickTextView;
		UserAvatarView mUserAvatarView;
		View mDividerView;
	}
}
