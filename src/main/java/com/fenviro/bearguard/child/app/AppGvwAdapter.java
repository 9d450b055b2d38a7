/*
 * Feeds a grid of App entries to an Android grid view, one cell per entry, reusing cell views
 * through a ViewHolder stored as the view tag. getView sizes each cell from the shared
 * AppLayoutParams and clears blank or hidden entries. For other entries it calls
 * LoadIconThread.run() directly, so the icon lookup runs on the calling thread under a lock on
 * GuardApp.class, and only the view changes are posted through GuardApp.runOnUiThread. A folder
 * entry gets a 3x3 grid of small icons, and a plain app gets a cached, custom or source icon. Any
 * disabled app is drawn with a grayscale filter.
 */
package com.fenviro.bearguard.child.app;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppIcon;
import com.fenviro.bearguard.child.app.bean.AppLayoutParams;
import com.fenviro.bearguard.child.app.bean.CustomApp;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.ui.IconCache;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AppGvwAdapter extends BaseAdapter {
    private static final String TAG = "AppGvwAdapter";
    private List<App> mList;
    private Context context;
    private AppLayoutParams mAppLayoutParams;
    /**
     * Grid type 1 hides the name and pins the icon to the bottom centre; any other value shows a
     * centred name. The value is also passed to OnMeasureListener.
     */
    private int mGridViewType;

    private OnMeasureListener onMeasureListener;
    /**
     * Built once and shared by every disabled icon this adapter draws.
     */
    private ColorMatrixColorFilter mColorFilter = makeColorFilter();

    /**
     * Defaults the grid type to 0, the labelled and centred style.
     */
    public AppGvwAdapter(Context context, List<App> list, AppLayoutParams layoutParams) {
        this(context, list, layoutParams, 0);
    }

    public AppGvwAdapter(Context context, List<App> list, AppLayoutParams layoutParams, int gvType) {
        this.context = context;
        this.mList = list;
        this.mAppLayoutParams = layoutParams;
        this.mGridViewType = gvType;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells; the list is kept by reference, not copied.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check; an out-of-range position throws from List.get.
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so a fresh view has no layout params until the branch
            // below creates them.
            convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_apps, null);
            holder.itemView = convertView;
            holder.layout_item = convertView.findViewById(R.id.layout_item);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.iv_locked = convertView.findViewById(R.id.iv_locked);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.layout_icon = convertView.findViewById(R.id.layout_icon);
            holder.layout_dir = convertView.findViewById(R.id.layout_dir);
            holder.tv_msg_count = convertView.findViewById(R.id.tv_msg_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取GridView子项高度
        int itemHeight = mAppLayoutParams.itemHeight;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Every cell, new or reused, is forced to full width and itemHeight, so a change to
        // mAppLayoutParams takes effect on the next bind.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            holder.itemView.setLayoutParams(params);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = itemHeight;
            holder.itemView.setLayoutParams(params);
        }
        // Runs before the null check, so even a null entry gets its name view sized.
        if (onMeasureListener != null) {
            onMeasureListener.onTextViewParams(holder.tv_name, mGridViewType);
        }
        App app = mList.get(position);
        // A null entry returns the sized view without touching its content.
        if (app == null) {
            return convertView;
        }
        // 设置图标容器内边距
        UIUtils.setPaddingDip(holder.layout_icon, 2);
        // 设置文本区域的字体大小
        holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, mAppLayoutParams.textSize);
        // 设置内上下左右内边距
        int padding = Utils.dip2px(this.context, mAppLayoutParams.padding);
        UIUtils.setPadding(holder.itemView, padding);
        // 加载应用图标
        if (app.isBlank || app.isHidden) {
            holder.layout_item.setVisibility(View.INVISIBLE);
            holder.iv_icon.setImageBitmap(null);
            holder.tv_name.setText("");
            holder.layout_dir.removeAllViews();
            holder.iv_locked.setVisibility(View.GONE);
            holder.iv_locked.setImageResource(0);
            holder.tv_msg_count.setText("");
            holder.tv_msg_count.setVisibility(View.INVISIBLE);
        } else {
            if (mGridViewType == 1) {
                holder.tv_name.setVisibility(View.INVISIBLE);
                holder.layout_item.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else {
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.layout_item.setGravity(Gravity.CENTER);
            }
            holder.layout_item.setVisibility(View.VISIBLE);
            // Folders show the icon container and hide the single icon; plain apps do the reverse
            // and clear the folder children, so setAppIcons rebuilds them if the view later holds
            // a folder.
            if (app.isDir) {
                holder.layout_icon.setVisibility(View.VISIBLE);
                holder.iv_icon.setVisibility(View.GONE);
            } else {
                holder.layout_icon.setVisibility(View.GONE);
                holder.iv_icon.setVisibility(View.VISIBLE);
                holder.layout_dir.removeAllViews();
            }
            // 在当前线程加载图标, 界面更新交给 UI 线程
            new LoadIconThread(holder, app).run();
        }

        return convertView;
    }

    /**
     * Runnable that its caller invokes directly; the lookups in run() stay on the caller's thread
     * and each branch posts one UI runnable to apply the results.
     */
    private class LoadIconThread implements Runnable {
        ViewHolder holder;
        App app;

        public LoadIconThread(ViewHolder holder, App app) {
            this.holder = holder;
            this.app = app;
        }

        @Override
        public void run() {
            // Serializes icon lookups with any other code that locks GuardApp.class.
            synchronized (GuardApp.class) {
                if (app.isDir) {
                    // 目录
                    // 获取目录内应用图标
                    final List<AppIcon> icons = AppUtils.getAppDirIcons(context, app);
                    // The try covers only the folder grid, so a failure there is logged and the
                    // size, name and message count are still applied.
                    GuardApp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setAppIcons(holder.layout_icon, holder.layout_dir, icons);
                            } catch (Throwable e) {
                                Dbg.error("设置目录图标异常", e);
                            }
                            // 设置图标大小大小
                            UIUtils.setViewSize(holder.layout_icon, UIUtils.iconSize, UIUtils.iconSize);
                            // 设置应用名
                            holder.tv_name.setText(app.name);
                            // 更新消息数量
                            updateAppMsgCount(holder, app);
                        }
                    });
                } else {
                    // 应用
                    // 尝试从缓存中获取图标
                    final Drawable icon = IconCache.get(app.packageName);
                    // A cached icon is used only when the app is not flagged isUpdated, so an
                    // updated app reloads its icon and refreshes the cache.
                    if (icon != null && !app.isUpdated) {
                        GuardApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新应用启用/禁用状态
                                updateAppIcon(app, holder.iv_icon);
                                // 设置图标大小
                                UIUtils.setViewSize(holder.iv_icon, UIUtils.iconSize, UIUtils.iconSize);
                                // 设置图标
                                holder.iv_icon.setImageDrawable(icon);
                                // 设置应用名
                                holder.tv_name.setText(app.name);
                                // 更新消息数量
                                updateAppMsgCount(holder, app);
                            }
                        });
                    } else {
                        // 检查是否为自定义应用
                        final CustomApp customApp = AppUtils.getCustomApp(app.packageName);
                        // Custom apps take their icon from a resource id and their label from
                        // CustomApp.name instead of app.name.
                        if (customApp != null) {
                            // 是自定义应用
                            // 设置应用名及图标
                            final Drawable drawable = ContextCompat.getDrawable(context, customApp.icon);
                            GuardApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新应用启用/禁用状态
                                    updateAppIcon(app, holder.iv_icon);
                                    // 设置图标大小大小
                                    UIUtils.setViewSize(holder.iv_icon, UIUtils.iconSize, UIUtils.iconSize);
                                    // A null drawable leaves the previous image in place and is
                                    // not cached.
                                    if (drawable != null) {
                                        IconCache.put(app.packageName, drawable);
                                        holder.iv_icon.setImageDrawable(drawable);
                                    }
                                    // 设置应用名
                                    holder.tv_name.setText(customApp.name);
                                    // 更新消息数量
                                    updateAppMsgCount(holder, app);
                                }
                            });
                        } else {
                            // 非自定义应用
                            // 获取应用图标
                            final Drawable drawable = AppUtils.getAppSourceIcon(context, app.packageName);
                            GuardApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新应用启用/禁用状态
                                    updateAppIcon(app, holder.iv_icon);
                                    // 设置图标大小大小
                                    UIUtils.setViewSize(holder.iv_icon, UIUtils.iconSize, UIUtils.iconSize);
                                    // Only non-null source icons enter the cache, so a failed
                                    // lookup is retried on the next bind.
                                    if (drawable != null) {
                                        IconCache.put(app.packageName, drawable);
                                        holder.iv_icon.setImageDrawable(drawable);
                                    }
                                    // 设置应用名
                                    holder.tv_name.setText(app.name);
                                    // 更新消息数量
                                    updateAppMsgCount(holder, app);
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * Keeps nine ImageViews in rlIcons laid out as a 3x3 grid, clears them all, then puts each
         * icon into the slot given by its app.position. Each position must be -1 (skipped) or from
         * 0 to 8, since it indexes the nine views directly. Icons beyond the first nine are not
         * capped here.
         */
        private void setAppIcons(RelativeLayout rlParent, RelativeLayout rlIcons,
                                 List<AppIcon> icons) {
            // 设置目录图标背景
            rlIcons.setBackgroundResource(R.drawable.bg_app_dir);
            // 图标数量
            int length = icons.size();
            // 最多显示9个图标, 给 ImageView 分配显示空间
            List<ImageView> ivIcons = new ArrayList<>();
            // With fewer than nine children the grid is rebuilt from scratch; with nine or more,
            // the first nine children are taken to be the ImageViews from an earlier build.
            if (rlIcons.getChildCount() < 9) {
                ivIcons.clear();
                rlIcons.removeAllViews();
                // 计算图标和间距
                int gridMargin = Utils.dip2px(context, 4);
                // 父图标边距
                int pMargin = rlParent.getPaddingLeft() + rlParent.getPaddingRight();
                // 计算图标大小
                int iconSize = (UIUtils.iconSize - pMargin - rlIcons.getPaddingLeft() - rlIcons.getPaddingRight() - gridMargin * 2) / 3;
                // 图标内上下左右边距
                int pIconSpace = Utils.dip2px(context, 1);
                // Tile size example: iconSize 150 px, zero paddings and gridMargin 8 px gives (150
                // - 16) / 3 = 44 px, using integer division.
                for (int i = 0; i < 9; i++) {
                    ImageView iv = new ImageView(context);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
                    int x = i % 3;
                    int y = i / 3;
                    // gridMargin is added once as an outer offset, not per gap, so tiles touch.
                    // Example with 44 px tiles and an 8 px margin: i = 5 gives x = 2, y = 1, left
                    // 96, top 52.
                    params.leftMargin = x * iconSize + gridMargin;
                    params.topMargin = y * iconSize + gridMargin;
                    iv.setLayoutParams(params);
                    iv.setPadding(pIconSpace, pIconSpace, pIconSpace, pIconSpace);
                    rlIcons.addView(iv, params);
                    ivIcons.add(iv);
                }
            } else {
                for (int i = 0; i < 9; i++) {
                    // Assumes those children are ImageViews; any other view type would throw
                    // ClassCastException here.
                    ivIcons.add((ImageView) rlIcons.getChildAt(i));
                }
            }
            // 重置 ImageView 资源
            for (int i = 0; i < 9; i++) {
                // Clearing all nine first leaves slots with no matching app empty instead of
                // showing an old icon.
                ImageView iv = ivIcons.get(i);
                iv.setImageDrawable(null);
            }
            // 更新已显示的图标
            for (int i = 0; i < length; i++) {
                AppIcon item = icons.get(i);
                // 有位置的应用才设置图标
                int position = item.app.position;
                if (position != -1) {
                    ImageView iv = ivIcons.get(position);
                    iv.setImageDrawable(item.icon);
                    // A hidden app keeps its slot and drawable but is made INVISIBLE; a visible
                    // one gets its enabled or disabled filter.
                    if (item.app.isHidden) {
                        // 隐藏的应用设置为不可见
                        iv.setVisibility(View.INVISIBLE);
                    } else {
                        // 可见校正应用图标状态(禁用/启用)
                        iv.setVisibility(View.VISIBLE);
                        updateAppIcon(item.app, iv);
                    }
                }
            }
        }
    }

    private ColorMatrixColorFilter makeColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every colour into its gray level.
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Both branches set the filter state explicitly because ImageViews are reused between apps
     * with different states.
     */
    private void updateAppIcon(App app, ImageView iv) {
        // 设置应用图标状态
        if (AppUtils.isDisabledApp(app)) {
            // 已禁用应用, 设置为灰色滤镜
            iv.setColorFilter(mColorFilter);
        } else {
            // 已启用应用, 清除图标滤镜
            iv.clearColorFilter();
        }
    }

    private void updateAppMsgCount(ViewHolder holder, App app) {
        // 更新消息数量
        if (app.msgCount > 0) {
            holder.tv_msg_count.setVisibility(View.VISIBLE);
            holder.tv_msg_count.setText(MsgUtils.makeMessageCount(app.msgCount));
        } else {
            holder.tv_msg_count.setText("");
            holder.tv_msg_count.setVisibility(View.INVISIBLE);
        }
    }

    class ViewHolder {
        View itemView;
        LinearLayout layout_item;
        ImageView iv_icon;
        ImageView iv_locked;
        TextView tv_name;
        RelativeLayout layout_icon;
        RelativeLayout layout_dir;
        TextView tv_msg_count;
        RelativeLayout layout_locked;
    }

    /**
     * Only swaps the reference; it does not notify the grid, so callers must trigger a refresh
     * themselves.
     */
    public void setList(List<App> mList) {
        this.mList = mList;
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    /**
     * Called on every getView with the name TextView and grid type, before any content is bound.
     */
    public interface OnMeasureListener {
        /**
         * 设置 TextView 大小
         */
        void onTextViewParams(TextView tv, int gridViewType);
    }
}
