/*
 * Shows the apps of one desktop folder as a 3 by 3 grid centred in a full-screen overlay view.
 * init() inflates the view, sizes the grid from the item height and screen width, and loads the
 * folder's apps through updateList(). show() attaches the overlay to a container given by the
 * caller and cancel() detaches it, with isShowing recording which of the two ran last. A tap on
 * the overlay view itself asks the hosting MainActivity to leave folder mode, so the activity
 * passed in must be a MainActivity.
 */
package com.fenviro.bearguard.child.ui;

import android.app.Activity;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.app.AppGvwAdapter;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppItem;
import com.fenviro.bearguard.child.app.bean.AppLayoutParams;
import com.fenviro.bearguard.child.bean.Size;
import com.fenviro.bearguard.child.util.Utils;

import java.util.LinkedList;
import java.util.List;

/**应用程序目录窗口
 */
public class DirectoryWindow implements PopupWindow.OnDismissListener {

    private static final String TAG = "DirectoryWindow";
    private AppItem item;
    private WindowManager.LayoutParams mParams;
    private Activity mActivity;

    private PopupWindow mDialog;
    private View contentView;
    private Window mWindow;
    private GridView mDirGridView;
    private GestureDetector mGestureDetector;
    private List<App> mItemList = new LinkedList<>();
    private AppGvwAdapter mAppGvwAdapter;
    private boolean isShowing;
    private PopupWindow.OnDismissListener onDismissListener;
    private AppLayoutParams mLayoutParams;

    public DirectoryWindow(Activity activity, AppItem item, AppLayoutParams params) {
        mActivity = activity;
        this.item = item;
        this.mLayoutParams = params;
        init();
    }

    public void init() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_dir_window, null);

        mDirGridView = contentView.findViewById(R.id.mDirGridView);
        mDirGridView.setBackgroundResource(R.drawable.bg_popup_window_dir);
        mDirGridView.setNumColumns(3);
        mDirGridView.setTag(true);

        // Height fits three item rows plus 20dp of padding. Width is the same value capped at
        // screen width minus 50dp. For example, with item height 300 and the helper giving 60 for
        // 20 and 150 for 50, height is 960; a 1080 wide screen then caps width at 930.
        int dirHeight = mLayoutParams.itemHeight * 3 + Utils.dip2px(20);

        Size screenSize = UIUtils.getScreenSize();
        //目录宽度不超过屏幕宽度减去边距
        int maxDirWidth = screenSize.width - Utils.dip2px(50);
        int dirWidth = dirHeight <= maxDirWidth ? dirHeight : maxDirWidth;

        // The content view spans the whole screen so taps around the grid land on it, and the grid
        // is centred inside it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize.width, screenSize.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentView.setLayoutParams(params);

        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(dirWidth, dirHeight);
        gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDirGridView.setLayoutParams(gridParams);

        // The adapter starts with the empty list; updateList() then hands it the filled nine-slot
        // list.
        mAppGvwAdapter = new AppGvwAdapter(mActivity, mItemList, mLayoutParams, 2);
        mDirGridView.setAdapter(mAppGvwAdapter);
        updateList();

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).cancelDirectoryMode();
            }
        });
    }

    public void updateList() {
        // Starts from nine blank slots, one per cell of the 3x3 grid, and overwrites the slot at
        // each app's stored position. Apps with a negative position are left out, and a position
        // of 9 or more would make List.set throw.
        mItemList = AppUtils.makeBlankAppList(9, -1, false);

        for (App info : AppUtils.getDirApps(item.app)) {
            if (info.position >= 0) {
                mItemList.set(info.position, info);
            }
        }
        // mItemList is a new list object on every call, so the adapter has to be given it again.
        mAppGvwAdapter.setList(mItemList);
    }

    //计算Directory在窗体的位置
    public Point getWindowPos() {
        // With a 1080x1920 screen and a 930x960 grid this returns (75, 480).
        Size screenSize = UIUtils.getScreenSize();
        // Uses the grid's size; the grid is centred in the full-screen content view.
        return new Point((screenSize.width - mDirGridView.getLayoutParams().width) / 2,
                (screenSize.height - mDirGridView.getLayoutParams().height) / 2);
    }

    public void show(ViewGroup conteiner, AppItem appItem) {
        // The container shows the folder background while the overlay is attached; cancel() clears
        // it again.
        conteiner.addView(contentView);
        conteiner.setBackgroundResource(R.drawable.app_dir_bg);
        isShowing = true;
    }

    public void cancel() {
        // The container is found through the overlay's parent, so this only works after show() has
        // attached the view.
        ViewGroup conteiner = (ViewGroup) contentView.getParent();
        mDirGridView.setOnTouchListener(null);
        conteiner.removeView(contentView);
        isShowing = false;

        conteiner.setBackgroundResource(0);
    }

    @Override
    public void onDismiss() {
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public GridView getGridView() {
        return mDirGridView;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void refreshApp() {
        if (mAppGvwAdapter != null) {
            mAppGvwAdapter.notifyDataSetChanged();
        }
    }

    public List<App> getItemList() {
        return mItemList;
    }

    public AppItem getItem() {
        return item;
    }

    /**
     * Counts the slots not flagged blank, which are the real apps among the nine. Returns 0 when
     * there is no list.
     */
    public int getAppCount() {
        int count = 0;
        if (mItemList != null) {
            for (App app : mItemList) {
                if (!app.isBlank) {
                    count++;
                }
            }
        }
        return count;
    }
}
