/*
 * Reads device facts from the platform: screen size class, Android ID, brand and model from Build,
 * total and free storage through StatFs, and memory through ActivityManager. getDeviceInfo calls
 * the other getters and gathers their results into one DeviceInfo. The brand and model getters
 * turn a null value or a thrown error into an empty string. A SpaceInfo result keeps its defaults
 * when its source is missing.
 */
package com.fenviro.bearguard.child.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.bean.Size;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.io.File;

public class DeviceUtils {

    /**
     * 获取是否是平板
     *
     * @return
     */
    public static boolean isTabletDevice() {
        int layout = Resources.getSystem().getConfiguration().screenLayout;
        // Masking keeps only the size-class bits of screenLayout; the size constants rise from
        // small to xlarge, so both large and xlarge count as a tablet.
        int res = layout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return res >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取device id
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // A null result becomes an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 获取设备名
     *
     * @return
     */
    public static String getDeviceName() {
        // An empty part still leaves the joining space, e.g. brand "HUAWEI" with an empty model
        // gives "HUAWEI " with a trailing space.
        return getDeviceBrand() + " " + getDeviceModel();
    }

    /**
     * 获取设备品牌型号
     * HUAWEI
     *
     * @return
     */
    public static String getDeviceBrand() {
        try {
            if (Build.BRAND != null) {
                return Build.BRAND;
            } else {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String getDeviceModel() {
        try {
            if (Build.MODEL != null) {
                return Build.MODEL;
            } else {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        try {
            // Screen size is read first, so if it throws, every other field keeps its default; a
            // later failure keeps only the fields already set.
            Size screenSize = UIUtils.getPhysicalScreenSize(context);
            deviceInfo.brand = getDeviceBrand();
            deviceInfo.model = getDeviceModel();
            deviceInfo.serial = Build.SERIAL;
            deviceInfo.version = Build.VERSION.RELEASE;
            deviceInfo.sdkVersion = Build.VERSION.SDK_INT;
            // SUPPORTED_ABIS exists from API 21 and its first entry is the preferred ABI; on older
            // systems cpu stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deviceInfo.cpu = TXUtils.has(Build.SUPPORTED_ABIS) ? Build.SUPPORTED_ABIS[0] : "";
            }
            deviceInfo.ram = getRAMSize(context);
            deviceInfo.storage = getStorageInfo();
            deviceInfo.screenWidth = screenSize.width;
            deviceInfo.screenHeight = screenSize.height;
        } catch (Throwable e) {

        }
        return deviceInfo;
    }

    /**
     * 获取存储信息
     *
     * @return
     */
    public static SpaceInfo getStorageInfo() {
        SpaceInfo storage = new SpaceInfo();
        // 获取某个路径可供程序使用的空间大小
        File storageDir = FileUtils.getStorageDir();
        // With no storage directory, both sizes stay as a new SpaceInfo holds them.
        if (null != storageDir) {
            StatFs sf = new StatFs(storageDir.getPath());
            //获取单个数据块的大小
            long size = sf.getBlockSizeLong();
            //获取空闲数据块的数量
            long free = sf.getAvailableBlocksLong();
            long count = sf.getBlockCountLong();
            // Sizes are block size times block count, e.g. 4096-byte blocks times 1,000,000 blocks
            // gives 4,096,000,000 bytes; the available count covers only blocks the app may use.
            storage.totalSize = size * count;
            storage.availSize = size * free;
            Dbg.print("storage:", storage.totalSize, storage.availSize);
        }
        return storage;
    }

    /**
     * 获取内存信息
     *
     * @param context
     * @return
     */
    public static SpaceInfo getRAMSize(Context context) {
        SpaceInfo ramSize = new SpaceInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // totalMem exists from API 16; below that both fields keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ramSize.totalSize = memoryInfo.totalMem;
            ramSize.availSize = ramSize.totalSize - memoryInfo.availMem;
        }

        return ramSize;
    }

}
