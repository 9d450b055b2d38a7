/*
 * Builds a menu that rises from the bottom of an activity: callers add MenuItem entries with
 * addItem, set an OnMenuItemClickListener, then call show. show wraps a new ListView in a
 * CustomPopupWindow whose parent is the activity's decor view and shows it at the bottom. The
 * adapter reads mMenuItemList directly, so the order of addItem calls sets the row order. A tap
 * closes the popup and passes the tapped item and its position to the listener.
 */
package com.fenviro.bearguard.child.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义底部弹出菜单
 */
public class BottomMenuDialog implements AdapterView.OnItemClickListener {
    private CustomPopupWindow mDialog;
    private Activity activity;
    private ListView lv_menuitems;
    private MenuItemLvwAdapter mMenuItemLvwAdapter;
    /**
     * Shared with the adapter by reference, and the adapter is never told of later changes, so add
     * items before show.
     */
    private List<MenuItem> mMenuItemList = new ArrayList<>();
    private OnMenuItemClickListener onMenuItemClickListener;
    private int menuRes;

    public BottomMenuDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        lv_menuitems = new ListView(activity);
        lv_menuitems.setDivider(new ColorDrawable(ColorValue.DIVIDER));
        lv_menuitems.setDividerHeight(Utils.dip2px(activity, 0.5f));
        mMenuItemLvwAdapter = new MenuItemLvwAdapter(activity, mMenuItemList);
        lv_menuitems.setAdapter(mMenuItemLvwAdapter);
        lv_menuitems.setOnItemClickListener(this);
        // Width fills the screen and height fits the rows; the decor view is the parent that
        // CustomPopupWindow dims and anchors to.
        mDialog = new CustomPopupWindow(lv_menuitems, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, activity.getWindow().getDecorView());
        mDialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.showAsBottom();
    }

    public BottomMenuDialog addItem(MenuItem item) {
        mMenuItemList.add(item);
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position doubles as the list index, so a tap on the third row passes
        // mMenuItemList.get(2) and 2.
        cancel();
        if (onMenuItemClickListener != null)
            onMenuItemClickListener.onMenuItemClick(mMenuItemList.get(position), position);
    }

    public BottomMenuDialog setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
        return this;
    }

    public void cancel() {
        if (mDialog != null) mDialog.dismiss();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item, int position);
    }

    /**
     * Menu entry; id goes back to the listener unchanged with the item, while only title is drawn
     * in the row.
     */
    public static class MenuItem {
        private int id;
        private String title;

        public MenuItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Adapter over the list it is given; getCount treats a null list as empty.
     */
    public class MenuItemLvwAdapter extends BaseAdapter {
        private Context mContext;
        private List<MenuItem> mList;

        public MenuItemLvwAdapter(Context context, List<BottomMenuDialog.MenuItem> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mContentView = null;
            ViewHolder holder = null;
            // A new row inflates the item layout once and keeps its TextView in a ViewHolder
            // stored as the view's tag; a recycled convertView gets its holder back from the tag
            // instead of searching the view again.
            if (convertView == null) {
                holder = new ViewHolder();
                mContentView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_custom_menu_item, null);
                holder.tv_title = mContentView.findViewById(R.id.tv_title);
                mContentView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                mContentView = convertView;
            }
            MenuItem item = mList.get(position);
            holder.tv_title.setText(item.title);
            return mContentView;
        }

        private class ViewHolder {
            TextView tv_title;
        }
    }
}
