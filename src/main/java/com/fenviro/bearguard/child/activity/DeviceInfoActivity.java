package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.device.DeviceInfo;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.util.FileUtils;

/**
 * 设备信息
 */
public class DeviceInfoActivity extends BaseActivity {

    private TextView tv_brand, tv_model, tv_serial, tv_version, tv_cpu, tv_screen, tv_ram, tv_storage;

    @Override
    protected int bindLayout() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initView(View rootView) {
        tv_brand = $(R.id.tv_brand);
        tv_model = $(R.id.tv_model);
        tv_serial = $(R.id.tv_serial);
        tv_version = $(R.id.tv_version);
        tv_cpu = $(R.id.tv_cpu);
        tv_screen = $(R.id.tv_screen);
        tv_ram = $(R.id.tv_ram);
        tv_storage = $(R.id.tv_storage);
    }

    @Override
    protected void initData(Context context) {
        // Read once when the screen opens and not refreshed afterwards.
        DeviceInfo info = DeviceUtils.getDeviceInfo(this);
        tv_brand.setText(info.brand);
        tv_model.setText(info.model);
        tv_serial.setText(info.serial);
        // For example, version "9" with sdkVersion 28 shows "Android 9（API 28）".
        tv_version.setText("Android " + info.version + "（API " + info.sdkVersion + "）");
        tv_cpu.setText(info.cpu);
        // Shown as width x height, e.g. "1080 x 1920".
        tv_screen.setText(info.screenWidth + " x " + info.screenHeight);
        // getDeviceInfo 中途失败时 ram、storage 可能为 null；ram.availSize 存的是已用内存，这里只显示总量
        if (info.ram != null) {
            tv_ram.setText(FileUtils.makeFileSize(info.ram.totalSize));
        }
        if (info.storage != null) {
            // Shows free space, then total space, each formatted by makeFileSize.
            tv_storage.setText("可用 " + FileUtils.makeFileSize(info.storage.availSize) + " / 共 " + FileUtils.makeFileSize(info.storage.totalSize));
        }
    }

    @Override
    protected void viewClick(View view) {

    }
}
