/*
 * Shows the whitelisted apps kept in AppMarketData's shared update list, lets the child launch
 * them, and starts AppMarketUpdateService on a pull refresh. The adapter is built on the same list
 * object that AppMarketData and the package listener modify, so after any change only
 * notifyDataSetChanged is needed. Progress from the update service arrives as custom broadcasts,
 * which either set the hint text or redraw the list. System package broadcasts mark entries as
 * installed or drop removed ones. Both receivers are registered in initData and unregistered in
 * onDestroy, so they live as long as the screen does.
 */
package com.fenviro.bearguard.child.appmarket;

import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_BUILD_APP_FININSHED;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_REFRESH_LIST;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_UNINSTALL_APP;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_UPDATE_END;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_UPDATE_MSG;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_UPDATE_START;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_UPDATING;
import static com.fenviro.bearguard.child.appmarket.AppMarketData.ACTION_FENVIRO_USER_CHANGED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.widget.TitleLayout;
import com.mbg.library.ISingleRefreshListener;
import com.mbg.library.RefreshRelativeLayout;

import java.util.List;

public class AppMarketActivity extends BaseActivity implements UpdateAppLvwAdapter.OnUpdateCallback,
        AdapterView.OnItemClickListener, ISingleRefreshListener {
    private UpdateAppLvwAdapter mUpdateAppLvwAdapter;
    private ListView lv_apps;
    private TextView tv_msg;
    /**
     * This is the same object as AppMarketData.mUpdateList, not a copy, so removals and edits made
     * there show up in the adapter after a redraw.
     */
    private List<Update> mUpdateList = AppMarketData.mUpdateList;

    private RefreshRelativeLayout mRefreshLayout;
    private TitleLayout mTitleLayout;

    @Override
    protected void initView(View v) {
        lv_apps = $(R.id.lv_apps);
        tv_msg = $(R.id.tv_msg);
        mRefreshLayout = $(R.id.mRefreshLayout);
        mTitleLayout = $(R.id.mTitleLayout);
        mTitleLayout.getBackImageView().setColorFilter(Color.WHITE);
        mTitleLayout.getLeftTextView().setTextColor(Color.WHITE);
        mTitleLayout.setLeftTitle(getString(R.string.app_market));
    }

    @Override
    protected void initData(Context mContext) {
        // The adapter reads the shared list directly, and it reports launch and re-download taps
        // back to this activity through setOnUpdateCallback.
        mUpdateAppLvwAdapter = new UpdateAppLvwAdapter(this, mUpdateList);
        lv_apps.setAdapter(mUpdateAppLvwAdapter);
        mUpdateAppLvwAdapter.setOnUpdateCallback(this);
        lv_apps.setOnItemClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FENVIRO_UPDATE_START);
        filter.addAction(ACTION_FENVIRO_UPDATE_END);
        filter.addAction(ACTION_FENVIRO_UPDATING);
        filter.addAction(ACTION_FENVIRO_UPDATE_MSG);
        filter.addAction(ACTION_FENVIRO_BUILD_APP_FININSHED);
        filter.addAction(ACTION_FENVIRO_REFRESH_LIST);
        filter.addAction(ACTION_FENVIRO_USER_CHANGED);
        filter.addAction(ACTION_FENVIRO_UNINSTALL_APP);
        // Every action in this filter is handled by receiver below, which stays registered until
        // onDestroy.
        registerReceiver(receiver, filter);
        // Only the positive pull direction triggers onRefresh, because the other direction is
        // switched off.
        mRefreshLayout.setNegativeEnable(false);
        mRefreshLayout.addPositiveRefreshListener(this);

        // This redraws with whatever AppMarketData already holds; fresh data comes only from a
        // pull refresh.
        refreshList();

        initPackageListener();
    }

    @Override
    protected void viewClick(View v) {

    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_app_market;
    }

    /**
     * The null check makes a call before initData has created the adapter do nothing.
     */
    private void refreshList() {
        if (mUpdateAppLvwAdapter != null)
            mUpdateAppLvwAdapter.notifyDataSetChanged();
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The message starts empty, so actions that only refresh the list leave the hint text
            // untouched.
            String msg = "";
            if (action.equals(ACTION_FENVIRO_UPDATE_START)) {
                msg = "更新已开始";
            } else if (action.equals(ACTION_FENVIRO_BUILD_APP_FININSHED)) {
                msg = "组建更新完成";
            } else if (action.equals(ACTION_FENVIRO_UPDATE_END)) {
                // For the end and message actions, the hint shows the sender's "msg" extra instead
                // of a fixed text.
                msg = intent.getStringExtra("msg");
            } else if (action.equals(ACTION_FENVIRO_UPDATING)) {
                msg = "正在更新，请等待更新完成";
            } else if (action.equals(ACTION_FENVIRO_UPDATE_MSG)) {
                msg = intent.getStringExtra("msg");
            } else if (action.equals(ACTION_FENVIRO_REFRESH_LIST)) {
                refreshList();
            } else if (action.equals(ACTION_FENVIRO_USER_CHANGED)) {
            } else if (action.equals(ACTION_FENVIRO_UNINSTALL_APP)) {
                refreshList();
            }
            // Only a non-empty message replaces the hint, and it is shown after a fixed prefix.
            if (!msg.isEmpty())
                tv_msg.setText("提示：" + msg);
        }
    };


    @Override
    public void onLaunch(int position) {
        // The position indexes the shared list, so it must match what the adapter is currently
        // showing.
        Update update = mUpdateList.get(position);
        // the guard app itself is not launched from the list
        if (update.app.packageName.equals(GuardApp.getApplicationId())) {
            return;
        }
        // The checks run in this order: installed, then not restricted, then launch; each failure
        // shows its own toast and stops.
        if (!AppUtils.isAppInstalled(this, update.app.packageName)) {
            ToastUtils.show(this, R.string.this_app_is_uninstall);
            return;
        }
        if (AppUtils.isAppRestricted(this, update.app.packageName)) {
            ToastUtils.show(this, R.string.this_app_is_disabled);
            return;
        }
        // A false result from runApp means the launch failed, which is reported with a toast.
        if (!AppUtils.runApp(this, update.app.packageName))
            ToastUtils.show(this, R.string.this_app_cannot_launch);
    }

    @Override
    public void onReDownload(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // The pull indicator closes at once, while the update itself runs in
        // AppMarketUpdateService and reports back through the broadcasts handled by receiver.
        mRefreshLayout.positiveRefreshComplete();
        AppMarketUpdateService.start(this);
    }


    private void initPackageListener() {
        try {
            IntentFilter filter = new IntentFilter();
            // The "package" scheme is required because package broadcasts carry the name as a
            // package: URI and would not match a filter without it.
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // A failure here is only logged, which leaves the screen without install and removal
            // tracking.
            registerReceiver(mPackageListener, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private BroadcastReceiver mPackageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a "package:com.example.app" URI, the scheme-specific part is "com.example.app".
            String packageName = intent.getData().getSchemeSpecificPart();
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // Only packages already in the shared list are tracked; any other install is
                // ignored.
                Update update = AppMarketData.findUpdateAppByInstall(packageName);
                if (update != null) {
                    update.state = Update.STATE_INSTALL_FINISHED;
                    // This copies the label, size and version of the newly installed package into
                    // the list entry.
                    AppMarketData.updateLocalApp(AppMarketActivity.this, update);
                    // The receiver handles this broadcast by redrawing the list.
                    sendOrderedBroadcast(new Intent(ACTION_FENVIRO_REFRESH_LIST), null);
                    // The downloaded package file is no longer needed once the app is installed.
                    AppMarketData.deleteUpdateFile(update);
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Update update = AppMarketData.findUpdateAppByUninstall(packageName);
                // An update removes the old package first, with EXTRA_REPLACING set; that entry
                // stays for the added and replaced broadcasts that follow.
                if (update != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // Removing the entry from AppMarketData's list also removes it from the
                    // adapter, since both use the same object.
                    AppMarketData.mUpdateList.remove(update);
                    refreshList();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here, matching the registrations made in initData.
        unregisterReceiver(receiver);
        unregisterReceiver(mPackageListener);
    }
}
