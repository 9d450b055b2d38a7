/*
 * Presents a checklist of the permissions the app uses. Each row starts a request through
 * PermissionUtils with its own request code, and the icons are refreshed in onResume and after
 * runtime grants. The OK button blocks until the required permissions are held, warns if optional
 * ones are missing, then permissionOk records success, returns RESULT_OK and finishes. The back
 * key is swallowed, so leaving with a result goes through the OK button.
 */
package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.common.SystemSettings;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.util.List;

public class PermissionActivity extends BaseActivity
		implements PermissionUtils.OnRequestPermissionsResultCallbacks {

	/**
	 * These request codes are passed to PermissionUtils. onActivityResult does not tell them
	 * apart; the icons are refreshed in onResume instead.
	 */
	private static final int PERMISSION_ACCESSIBILITY = 1;
	private static final int PERMISSION_DEVICE_MANAGER = 2;
	private static final int PERMISSION_USAGE_STATS = 3;
	private static final int PERMISSION_DEFAULT_LAUNCHER = 4;
	private static final int PERMISSION_DRAW_OVERLAYS = 5;
	private static final int PERMISSION_RUNTIME = 0;

	private ViewGroup vg_permission_accessibility;
	private ViewGroup vg_permission_devicemanager;
	private ViewGroup vg_permission_usagestats;
	private ViewGroup vg_permission_defaultlauncher;
	private ViewGroup vg_permission_window;
	private ViewGroup vg_permission_normal;
	private ImageView iv_permission_accessibility;
	private ImageView iv_permission_devicemanager;
	private ImageView iv_permission_usagestats;
	private ImageView iv_permission_defaultlauncher;
	private ImageView iv_permission_window;
	private ImageView iv_permission_normal;
	private Button bn_ok;

	@Override
	protected int bindLayout() {
		return R.layout.activity_permission;
	}

	@Override
	protected void initView(View rootView) {
		vg_permission_accessibility = $(R.id.vg_permission_accessibility);
		vg_permission_devicemanager = $(R.id.vg_permission_devicemanager);
		vg_permission_usagestats = $(R.id.vg_permission_usagestats);
		vg_permission_defaultlauncher = $(R.id.vg_permission_defaultlauncher);
		vg_permission_window = $(R.id.vg_permission_window);
		vg_permission_normal = $(R.id.vg_permission_normal);
		iv_permission_accessibility = $(R.id.iv_permission_accessibility);
		iv_permission_devicemanager = $(R.id.iv_permission_devicemanager);
		iv_permission_usagestats = $(R.id.iv_permission_usagestats);
		iv_permission_defaultlauncher = $(R.id.iv_permission_defaultlauncher);
		iv_permission_window = $(R.id.iv_permission_window);
		iv_permission_normal = $(R.id.iv_permission_normal);
		bn_ok = $(R.id.bn_ok);

		// 隐藏不支持的权限项
		if(!PermissionUtils.isSupportAccessibility(this)){
			// Only these four rows can be hidden; the overlay and runtime rows are always shown.
			vg_permission_accessibility.setVisibility(View.GONE);
		}
		if(!PermissionUtils.isSupportDeviceManager(this)){
			vg_permission_devicemanager.setVisibility(View.GONE);
		}
		if(!PermissionUtils.isSupportUsageStats()){
			vg_permission_usagestats.setVisibility(View.GONE);
		}
		if(!PermissionUtils.isSupportDefaultLauncher()){
			vg_permission_defaultlauncher.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData(Context context) {
		vg_permission_accessibility.setOnClickListener(this);
		vg_permission_devicemanager.setOnClickListener(this);
		vg_permission_usagestats.setOnClickListener(this);
		vg_permission_defaultlauncher.setOnClickListener(this);
		vg_permission_window.setOnClickListener(this);
		vg_permission_normal.setOnClickListener(this);

		bn_ok.setOnClickListener(this);
	}

	@Override
	protected void viewClick(View v) {
		switch (v.getId()) {
			case R.id.vg_permission_accessibility:
				requestAccessibilityService();
				break;

			case R.id.vg_permission_devicemanager:
				requestDeviceManagerPermission();
				break;

			case R.id.vg_permission_usagestats:
				requestUsageStatsPermission();
				break;

			case R.id.vg_permission_defaultlauncher:
				// A false return from setDefaultLauncher means it is unsupported or the request
				// could not be launched. The help wizard opens in either case.
				if(!setDefaultLauncher()){
					ToastUtils.show(this, "没有找到默认桌面设置界面，请手动进入[系统设置] 进行设置");
				}
				go(HelpWizardActivity.class);
				break;

			case R.id.vg_permission_window:
				requestWindowPermission();
				break;

			case R.id.vg_permission_normal:
				requestRuntimePermissions();
				break;

			case R.id.bn_ok:
				// 必备权限
				if(!PermissionUtils.hasNeedfulPermission(this)){
					// Informational only: the user stays on this screen with nothing recorded.
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.tip))
							.setMessage(R.string.tip_set_must_permission)
							.setPositiveButton(R.string.ok, null)
							.create()
							.show();
					return;
				}
				// 全部权限
				if(!PermissionUtils.hasAllPermission(this)){
					// The positive button accepts the missing optional permissions and continues;
					// the negative button only dismisses the dialog.
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.tip))
							.setMessage(R.string.tip_permission_unset)
							.setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							permissionOk();
						}
					})
							.setNegativeButton(R.string.I_think_again, null)
							.create()
							.show();
					return;
				}

				permissionOk();
				break;
		}
	}

	private void permissionOk(){
		// Both the static flag and the stored setting are set before the result is returned.
		PermissionUtils.hasMainPermission = true;
		SystemSettings.setPermissionOk(true);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The first three icons show OK only when the feature is both supported and granted. The
	 * launcher, runtime and overlay icons check the granted state alone.
	 */
	private void updatePermissionState() {
		iv_permission_accessibility
				.setImageResource(
						PermissionUtils.isSupportAccessibility(this)
								&&PermissionUtils.hasAccessibilityPermission(this)
								?
								R.drawable.ic_permission_ok
								:
								R.drawable.ic_settings_right);
		iv_permission_devicemanager
				.setImageResource(
						PermissionUtils.isSupportDeviceManager(this)&&
								PermissionUtils.hasDeviceManagerPermission(this)
								?
								R.drawable.ic_permission_ok
								:
								R.drawable.ic_settings_right);
		iv_permission_usagestats
				.setImageResource(
						PermissionUtils.isSupportUsageStats()&&
								PermissionUtils.hasUsageStatsPermission(this)
								?
								R.drawable.ic_permission_ok
								:
								R.drawable.ic_settings_right);
		iv_permission_defaultlauncher
				.setImageResource(
						PermissionUtils.isDefaultLauncher(this)
								?
								R.drawable.ic_permission_ok
								:
								R.drawable.ic_settings_right);

		iv_permission_normal
				.setImageResource(
						PermissionUtils.hasRuntimePermission(this)
								?
								R.drawable.ic_permission_ok
								:
								R.drawable.ic_settings_right);

		iv_permission_window
				.setImageResource(
						PermissionUtils.canDrawOverlays(this)
								?
								R.drawable.ic_permission_ok
								:
								R.drawable.ic_settings_right);
	}

	private void updateWindowPermissionState(){
		iv_permission_window.setImageResource(PermissionUtils.canDrawOverlays(this) ? R.drawable.ic_permission_ok : R.drawable.ic_settings_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updatePermissionState();
		// 延时后再检查悬浮窗权限
		GuardApp.runDelay(500,new Runnable() {
			@Override
			public void run() {
				updateWindowPermissionState();
			}
		});

		// Resyncs the static flag with the real state each time, so it can go back to false even
		// after permissionOk set it.
		if(PermissionUtils.hasMainPermission(this)){
			PermissionUtils.hasMainPermission = true;
		}else {
			PermissionUtils.hasMainPermission = false;
		}
	}

	/**
	 * 请求辅助功能权限
	 */
	private void requestAccessibilityService() {
		// Does nothing when the feature is unsupported or already granted.
		if(PermissionUtils.isSupportAccessibility(this)){
			if(!PermissionUtils.hasAccessibilityPermission(this)){
				PermissionUtils.requestAccessibilityPermission(this, PERMISSION_ACCESSIBILITY);
			}
		}
	}
	/**
	 * 请求管理设备权限
	 */
	private void requestDeviceManagerPermission() {
		if(PermissionUtils.isSupportDeviceManager(this)){
			if(!PermissionUtils.hasDeviceManagerPermission(this)){
				PermissionUtils.requestDeviceManagerPermission(this, PERMISSION_DEVICE_MANAGER);
			}
		}
	}

	/**
	 * 请求使用情况统计权限
	 */
	private void requestUsageStatsPermission() {
		if(PermissionUtils.isSupportUsageStats()){
			if(!PermissionUtils.hasUsageStatsPermission(this)){
				PermissionUtils.requestUsageStatsPermission(this, PERMISSION_USAGE_STATS);
			}
		}
	}

	/**
	 * 设置默认桌面
	 */
	private boolean setDefaultLauncher() {
		// Returns true when this app is already the default launcher. It returns false when
		// unsupported, or whatever PermissionUtils.setDefaultLauncher returns otherwise.
		if(PermissionUtils.isSupportDefaultLauncher()){
			if(!PermissionUtils.isDefaultLauncher(getApplicationContext())){
				return PermissionUtils.setDefaultLauncher(this, PERMISSION_DEFAULT_LAUNCHER);
			}
			return true;
		}
		return false;
	}

	/**
	 * 请求悬浮窗权限
	 */
	private void requestWindowPermission() {
		// Unlike the other rows, this one requests without checking the current state first.
		PermissionUtils.requestDrawOverlaysPermission(this, PERMISSION_DRAW_OVERLAYS);
	}

	/**
	 * 运行时权限
	 */
	private void requestRuntimePermissions(){
		PermissionUtils.requestPermissions(this, PERMISSION_RUNTIME, PermissionUtils.getRuntimePermissionArray());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passes this activity as the callback, so the grant and denial methods below are invoked
		// through PermissionUtils.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
		// Any grant refreshes every icon, whatever the request code.
		updatePermissionState();
	}

	/**
	 * Nothing is done on denial; the icon simply stays unchecked.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAnyDenied) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No per-code handling; the icons update when onResume runs on return.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the screen can only be completed through the OK button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
