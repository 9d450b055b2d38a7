/*
 * Shows the activity_splash layout and nothing else: it looks up no views, loads no data and
 * ignores clicks.
 */
package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.View;

import com.fenviro.bearguard.child.R;

public class SplashActivity extends BaseActivity {

    @Override
    protected int bindLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData(Context context) {
    }

    @Override
    protected void viewClick(View view) {

    }
}
