package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.UserApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理：列出已安装的用户应用，点击进入该应用的系统设置页面
 */
public class AppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lv_apps;
    private AppLvwAdapter mAdapter;
    /**
     * Starts empty so the adapter has a size of 0 until onResume loads the list.
     */
    private List<UserApp> mAppList = new ArrayList<>();

    @Override
    protected int bindLayout() {
        return R.layout.activity_apps;
    }

    @Override
    protected void initView(View rootView) {
        lv_apps = $(R.id.lv_apps);
    }

    @Override
    protected void initData(Context context) {
        // The adapter reads mAppList through the outer field on every call. Replacing the field
        // and calling notifyDataSetChanged is therefore enough to show the new list.
        mAdapter = new AppLvwAdapter();
        lv_apps.setAdapter(mAdapter);
        lv_apps.setOnItemClickListener(this);
    }

    @Override
    protected void viewClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到页面都重新读取，在系统设置中卸载的应用随即消失
        mAppList = AppUtils.getUserAppList(this);
        // The list is replaced and announced in the same main-thread call, so positions in
        // onItemClick always index the list the ListView is showing.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.openAppSettings(this, mAppList.get(position).packageName);
    }

    private class AppLvwAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow an app when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so it is inflated and
            // looked up only once.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppsActivity.this).inflate(R.layout.lv_item_user_app, parent, false);
                holder = new ViewHolder();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_package = convertView.findViewById(R.id.tv_package);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserApp app = mAppList.get(position);
            holder.tv_name.setText(app.name);
            holder.tv_package.setText(app.packageName);
            return convertView;
        }
    }

    /**
     * Static, so a holder kept in a row's tag holds no reference to the activity.
     */
    private static class ViewHolder {
        TextView tv_name;
        TextView tv_package;
    }
}
