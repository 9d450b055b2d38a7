/*
 * Binds a list of Update tasks to list rows. Each row shows an icon, title, version, size, a
 * status line chosen by state, and a launch button. Installed apps take their label, version and
 * icon from the device through AppUtils; the others use the server's names and icon URL. Rows show
 * Update field changes only when getView runs again, and the launch button reports the row
 * position through OnUpdateCallback.
 */
package com.fenviro.bearguard.child.appmarket;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.util.List;

public class UpdateAppLvwAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so changes to the caller's list appear on the next redraw.
     */
    private List<Update> mList;
    private OnUpdateCallback onUpdateCallback;

    public UpdateAppLvwAdapter(Context context, List<Update> data) {
        mContext = context;
        mList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row once and caches its views in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_bind_app, null);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_version = convertView.findViewById(R.id.tv_version);
            holder.tv_size = convertView.findViewById(R.id.tv_size);
            holder.vg_download = convertView.findViewById(R.id.vg_download);
            holder.tv_msg = convertView.findViewById(R.id.tv_msg);
            holder.tv_progress = convertView.findViewById(R.id.tv_progress);
            holder.pb_download = convertView.findViewById(R.id.pb_download);
            holder.bn_restart_download = convertView.findViewById(R.id.bn_restart_download);
            holder.bn_launch = convertView.findViewById(R.id.bn_launch);
            holder.tv_new_version = convertView.findViewById(R.id.tv_new_version);
            // Range 0 to 100, matching the percent that Downloader computes.
            holder.pb_download.setMax(100);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Update update = mList.get(position);
        holder.tv_size.setText(FileUtils.makeFileSize(update.app.fileSize));
        // Checked on every bind, so an install or removal shows on the next redraw.
        boolean isInstoll = AppUtils.isAppInstalled(mContext, update.app.packageName);
        if (isInstoll) {
            // Returns null when the info cannot be read; the server title and version are used
            // instead.
            LocalApp localApp = AppUtils.getLocalAppInfo(mContext, update.app.packageName);
            if (localApp != null) {
                holder.tv_name.setText(makeLocalAppTitle(localApp.labelName, update));
                // Equal versions show once; otherwise local then server, e.g. "1.2 - 1.3".
                if (TXUtils.equals(localApp.versionName, update.app.versionName)) {
                    holder.tv_version.setText(localApp.versionName);
                } else {
                    holder.tv_version.setText(localApp.versionName + " - " + update.app.versionName);
                }
            } else {
                holder.tv_name.setText(makeAppTitle(update));
                holder.tv_version.setText(update.app.versionName);
            }
            loadAppIcon(holder.iv_icon, update.app.packageName);
        } else {
            holder.tv_name.setText(makeAppTitle(update));
            holder.tv_version.setText(update.app.versionName);
            ImageUtils.loadImageFromUrl(holder.iv_icon, update.app.iconUrl);
        }
        // Launch shows only for installed apps not waiting for uninstall; INVISIBLE keeps its
        // space in the layout.
        if (update.state != Update.STATE_WAIT_UNINSTALL && isInstoll) {
            holder.bn_launch.setVisibility(View.VISIBLE);
        } else {
            holder.bn_launch.setVisibility(View.INVISIBLE);
        }
        // Each state sets the text, the colour and both progress views so a reused row drops its
        // old look; an unknown state leaves whatever the reused row showed.
        switch (update.state) {
            case Update.STATE_DEFAULT: //本地应用
                holder.tv_msg.setText(update.message);
                holder.tv_msg.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextNormal));
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.GONE);
                break;
            case Update.STATE_DOWNLOAD_START: //开始下载
                holder.tv_msg.setText("初始化下载");
                holder.tv_msg.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextNormal));
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.GONE);
                break;
            case Update.STATE_DOWNLOADING: //下载中
                // Example: 1.5 MB of 6 MB at 300 KB/s gives the amounts, then the speed, then the
                // source marker; the speed is left out while it is 0.
                holder.tv_msg.setText("已完成  " + FileUtils.makeFileSize(update.finishedSize) + " / " + FileUtils.makeFileSize(update.totalSize) + "    " + (update.speed > 0 ? "速度  " + FileUtils.makeFileSize(update.speed) + "/s" : "") + (update.isOtherDownload ? "    (外)" : "    (内)"));
                holder.tv_progress.setText(update.progress + " %");
                holder.tv_progress.setVisibility(View.VISIBLE);
                holder.tv_msg.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextNormal));
                holder.pb_download.setVisibility(View.VISIBLE);
                holder.pb_download.setProgress(update.progress);
                break;
            case Update.STATE_DOWNLOAD_FINISHED: //下载结束
                holder.tv_msg.setText(update.message);
                // A failed download shows its message in red.
                if (update.isDownloadSuccess) {
                    holder.tv_msg.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextNormal));
                } else {
                    holder.tv_msg.setTextColor(Color.RED);
                }
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.GONE);
                break;
            case Update.STATE_INSTALL_FINISHED: //安装结束
                holder.tv_msg.setText("已经是最新版");
                holder.tv_msg.setTextColor(ContextCompat.getColor(mContext, R.color.colorMain));
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.GONE);
                break;
            case Update.STATE_WAIT_UNINSTALL: //待卸载
                holder.tv_msg.setText("等待卸载");
                holder.tv_msg.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextGray));
                holder.tv_progress.setVisibility(View.GONE);
                holder.pb_download.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Set on every bind so a reused button reports this row's position.
        holder.bn_launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUpdateCallback != null) {
                    onUpdateCallback.onLaunch(position);
                }
            }
        });
        return convertView;
    }

    /**
     * When TXUtils.hasValue holds for both names, equal names give one name and different names
     * give "label（app）", e.g. "Chess（Chess Pro）". When both are empty the package name is used;
     * otherwise whichever name has a value.
     */
    private String makeAppTitle(Update update) {
        if (TXUtils.hasValue(update.app.labelName) && TXUtils.hasValue(update.app.appName)) {
            if (update.app.labelName.equals(update.app.appName)) {
                return update.app.labelName;
            }
            return update.app.labelName + "（" + update.app.appName + "）";
        } else if (TXUtils.isEmptyValue(update.app.labelName) && TXUtils.isEmptyValue(update.app.appName)) {
            return update.app.packageName;
        }
        return TXUtils.hasValue(update.app.labelName) ? update.app.labelName : update.app.appName;
    }

    /**
     * Same rules as makeAppTitle, but the label comes from the installed app.
     */
    private String makeLocalAppTitle(String labelName, Update update) {
        if (TXUtils.hasValue(labelName) && TXUtils.hasValue(update.app.appName)) {
            if (labelName.equals(update.app.appName)) {
                return labelName;
            }
            return labelName + "（" + update.app.appName + "）";
        } else if (TXUtils.isEmptyValue(labelName) && TXUtils.isEmptyValue(update.app.appName)) {
            return update.app.packageName;
        }
        return TXUtils.hasValue(labelName) ? labelName : update.app.appName;
    }

    /**
     * The icon comes from the installed package, not from the server URL.
     */
    private void loadAppIcon(ImageView view, String packageName) {
        ImageUtils.loadImage(view, AppUtils.getAppIcon(mContext, packageName));
    }

    public void setOnUpdateCallback(OnUpdateCallback onUpdateCallback) {
        this.onUpdateCallback = onUpdateCallback;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_version;
        TextView tv_size;
        ViewGroup vg_download;
        TextView tv_msg;
        TextView tv_progress;
        ProgressBar pb_download;
        Button bn_restart_download;
        Button bn_launch;
        TextView tv_new_version;
    }

    /**
     * Positions passed here are indexes into the adapter's list.
     */
    public interface OnUpdateCallback {
        void onReDownload(int position);

        void onLaunch(int position);
    }
}
