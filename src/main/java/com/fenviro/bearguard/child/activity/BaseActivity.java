package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's screens: onCreate sets the layout from bindLayout(), then calls
 * initView(root) and initData(this); clicks on views given this as listener go to viewClick().
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        // android.R.id.content is the frame that holds the inflated layout, so setBackgroundColor
        // colours behind the whole screen content.
        mRootView = findViewById(android.R.id.content);
        // initView runs after setContentView so that $() can find the views, and initData runs
        // after initView so the view fields are set.
        initView(mRootView);
        initData(this);
    }

    protected abstract int bindLayout();

    protected abstract void initView(View rootView);

    protected abstract void initData(Context context);

    protected abstract void viewClick(View view);

    @Override
    public void onClick(View v) {
        viewClick(v);
    }

    /**
     * The type is inferred from the assignment, and a mismatch fails there with
     * ClassCastException. The result is null when the id is not in the current layout.
     */
    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    protected void go(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 全屏显示，隐藏状态栏
     */
    protected void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21 and only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. Older versions keep their status bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    protected void setBackgroundColor(int color) {
        // mRootView is set in onCreate, so this must not be called before it.
        mRootView.setBackgroundColor(color);
    }
}
