/*
 * Feeds PhoneCall rows to a ListView. Each row shows the matched family member's name above a line
 * built by PhoneUtils.makePhoneCall. setList replaces the whole list and takes null, which shows
 * no rows; callers then need notifyDataSetChanged to redraw.
 */
package com.fenviro.bearguard.child.common.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;

import java.util.List;

public class PhoneCallLvwAdapter extends BaseAdapter {

    private Context context;

    public PhoneCallLvwAdapter(Context context, List<PhoneCall> list) {
        this.context = context;
        this.mList = list;
    }

    private List<PhoneCall> mList;

    public void setList(List<PhoneCall> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list; the ListView only asks for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable when the list is replaced.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder is made once per inflated row and kept in the view tag, so recycled rows
            // skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_phones, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_info = convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhoneCall call = mList.get(position);
        // Calls built by getPhoneCalls always carry a matched family entry, because unmatched
        // numbers are skipped there.
        FamilyPhone phone = call.familyPhone;
        holder.tv_name.setText(phone.name);
        holder.tv_info.setText(PhoneUtils.makePhoneCall(context, call));
        return convertView;
    }


    class ViewHolder {
        TextView tv_name;
        TextView tv_info;
    }


}
