/*
 * Shows the signed-in user's profile, read from Me and GuardArgs: an avatar picked by sex, the
 * nickname, the account user name, the parent's user name and the app's current version. The only
 * interaction is the update row, which asks Bugly Beta to check for an upgrade.
 */
package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.user.Me;
import com.tencent.bugly.beta.Beta;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 用户界面
 */
public class UserActivity extends BaseActivity {

    /**
     * The header and labels are filled in; the update row, the only one with a listener, checks
     * for an update.
     */
    private CircleImageView iv_head;
    private ViewGroup vg_update;
    private TextView tv_name, tv_device, tv_update, tv_parent;

    @Override
    protected int bindLayout() {
        return R.layout.activity_user;
    }

    @Override
    protected void initView(View rootView) {
        iv_head = $(R.id.iv_head);
        vg_update = $(R.id.vg_update);
        tv_name = $(R.id.tv_name);
        tv_device = $(R.id.tv_device);
        tv_update = $(R.id.tv_update);
        tv_parent = $(R.id.tv_parent);
    }

    /**
     * No id check is needed because vg_update is the only view this activity gives a listener.
     */
    @Override
    protected void viewClick(View view) {
        Beta.checkUpgrade();
    }

    @Override
    protected void initData(Context context) {
        vg_update.setOnClickListener(this);
        // Sex 1 (boy) and 2 (girl) show their avatars; 0 (unset) and any other value the default.
        if (Me.getMyInfo().sex == 1) {
            iv_head.setImageResource(R.drawable.ic_head_boy);
        } else if (Me.getMyInfo().sex == 2) {
            iv_head.setImageResource(R.drawable.ic_head_girl);
        } else {
            iv_head.setImageResource(R.drawable.ic_head_default);
        }
        tv_name.setText(Me.getMyNick());
        // The device label shows the account user name from Me, not a hardware model.
        tv_device.setText(Me.getMyInfo().userName);
        tv_parent.setText(GuardArgs.getParentUserName());
        // The current_version string is used as a prefix and the version name of this package is
        // appended to it.
        tv_update.setText(getString(R.string.current_version) + AppUtils.getVersionName(this, getPackageName()));
    }
}
