package com.fenviro.bearguard.child.api;

import android.content.Context;

import com.fenviro.bearguard.child.application.DbgPrefs;
import com.fenviro.bearguard.child.common.usage.UsageUtils;
import com.fenviro.bearguard.child.device.DeviceBrand;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.permissions.PermissionUtils;

import java.util.Collections;
import java.util.List;

/**
 * 设备管控接口。Teclast 设备上通过 TecCustomApi 执行；其他设备只做系统本身允许的事，
 * 做不到的返回 false 或 null，让调用方走自己的备用流程。
 */
public class ApiManager {

    private static ApiManager mInstance = new ApiManager(null);

    private Context mContext;
    /** 厂商接口，非 Teclast 设备为 null */
    private TecCustomApi mTecCustomApi;

    private ApiManager(Context context) {
        mContext = context;
        if (context != null && DeviceBrand.TECLAST.equalsIgnoreCase(DeviceUtils.getDeviceBrand())) {
            mTecCustomApi = new TecCustomApi(context);
        }
    }

    public static void init(Context context) {
        mInstance = new ApiManager(context.getApplicationContext());
    }

    public static ApiManager getInstance() {
        return mInstance;
    }

    /**
     * 厂商接口可用且允许执行API调用
     */
    private boolean isApiEnabled() {
        return mTecCustomApi != null && DbgPrefs.enableApi;
    }

    /**
     * 服务器的功能编号与厂商接口各开关的对应关系代码中没有给出；厂商接口可用时，1~16 都报告为支持。
     */
    public boolean hasFun(int funId) {
        return isApiEnabled();
    }

    /**
     * 锁定时禁用 Home 键和最近任务键，解锁时恢复
     */
    public void setLockState(boolean locked) {
        if (!isApiEnabled()) {
            return;
        }
        if (locked) {
            mTecCustomApi.disableHome();
            mTecCustomApi.disableRecent();
        } else {
            mTecCustomApi.enableHome();
            mTecCustomApi.enableRecent();
        }
    }

    /**
     * 前台应用包名，来自使用情况统计；没有权限时为 null
     */
    public String getTopApplication() {
        if (mContext == null) {
            return null;
        }
        return UsageUtils.getForegroundApp(mContext);
    }

    public void disableApp(String packageName, boolean disable) {
        if (!isApiEnabled()) {
            return;
        }
        List<String> list = Collections.singletonList(packageName);
        if (disable) {
            mTecCustomApi.disableApp(list);
        } else {
            mTecCustomApi.enableApp(list);
        }
    }

    /**
     * 静默安装，返回 true 表示已交给厂商接口
     */
    public boolean installApp(String apkPath) {
        if (!isApiEnabled()) {
            return false;
        }
        mTecCustomApi.silentInstall(apkPath);
        return true;
    }

    /**
     * 静默卸载，返回 true 表示已交给厂商接口
     */
    public boolean uninstallApp(String packageName) {
        if (!isApiEnabled()) {
            return false;
        }
        mTecCustomApi.silentUnInstall(packageName);
        return true;
    }

    /**
     * 取消自我保护：恢复被禁用的按键
     */
    public void cancelProtectSelf(Context context) {
        setLockState(false);
    }

    /**
     * 释放：恢复通过厂商接口禁用的应用
     */
    public void release() {
        if (!isApiEnabled()) {
            return;
        }
        mTecCustomApi.enableApp(mTecCustomApi.getDisableApp());
    }

    /**
     * 取消设备管理器
     */
    public void cancelActiveAdmin() {
        if (mContext != null) {
            PermissionUtils.cancelDeviceManager(mContext);
        }
    }
}
