/*
 * Static helpers for views and windows: sizing, padding and margins in pixels or dp, view
 * positions and screen sizes, brightening or graying icons, starting and stopping frame
 * animations, showing or hiding the soft keyboard, waking the screen, and laying an activity out
 * under transparent system bars. Each dp variant converts its value through Utils.dip2px and then
 * delegates to, or mirrors, its pixel counterpart. Most methods act at once on the view or context
 * passed in and keep no state; iconSize is computed once, when the class loads.
 */
package com.fenviro.bearguard.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.bean.Size;
import com.fenviro.bearguard.child.util.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Method;

public class UIUtils {
    /**
     * 50 dp converted to pixels once, when the class is loaded.
     */
    public static int iconSize = Utils.dip2px(50);

    /**
     * A null width or height leaves that dimension as it is. A view that has no layout params yet
     * is left untouched. Setting the params again is what makes the new size trigger a relayout.
     */
    public static void setViewSize(View v, Integer width, Integer height) {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params != null) {
            if (width != null) {
                params.width = width;
            }
            if (height != null) {
                params.height = height;
            }

            v.setLayoutParams(params);
        }
    }

    /**
     * Same as setViewSize, but each non-null value is given in dp and converted to pixels first.
     */
    public static void setViewSizeDip(View v, Float width, Float height) {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params != null) {
            if (width != null) {
                params.width = Utils.dip2px(width);
            }
            if (height != null) {
                params.height = Utils.dip2px(height);
            }

            v.setLayoutParams(params);
        }
    }

    public static void setViewHeight(View v, int height) {
        setViewSize(v, null, height);
    }

    public static void setViewHeightDip(View v, float height) {
        setViewSizeDip(v, null, height);
    }

    public static void setPadding(View v, int padding) {
        v.setPadding(padding, padding, padding, padding);
    }

    public static void setPaddingDip(View v, float padding) {
        setPadding(v, Utils.dip2px(padding));
    }

    /**
     * Casts the params to LinearLayout.LayoutParams, so the view must already have such params, as
     * it does inside a LinearLayout; other params fail the cast, and null params fail on
     * setMargins.
     */
    public static void setMargin(View v, int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(layoutParams);
    }

    public static void setMarginDip(View v, float margin) {
        setMargin(v, Utils.dip2px(margin));
    }

    /**
     * The matrix adds light to each of red, green and blue and leaves alpha alone. For example,
     * light 40 turns a pixel (100,100,100) into (140,140,140), while a negative value darkens it;
     * results are clamped to 0..255. A null view or drawable is ignored.
     */
    public static void changeImageViewLight(App app, ImageView iv, int light){
        if(iv==null){
            return;
        }
        Drawable drawable = iv.getDrawable();
        if(drawable==null){
            return;
        }
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[]{ 1, 0, 0, 0, light,
                0, 1, 0, 0, light,
                0, 0, 1, 0, light,
                0, 0, 0, 1, 0 });
        // setSaturation rebuilds the whole matrix, so for a disabled app the light offset above is
        // dropped and the icon is only grayed.
        if(AppUtils.isDisabledApp(app)){
            cMatrix.setSaturation(0);
        }
        drawable.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    /**
     * Returns the view's top-left corner in window coordinates. With excludeStatusBar, the status
     * bar height is subtracted from y: for example, y 300 with a 72-pixel bar gives 228.
     */
    public static Point getViewWindowPos(View v, boolean excludeStatusBar) {
        int loc[] = new int[2];
        v.getLocationInWindow(loc);
        if(excludeStatusBar){
            loc[1] -= getStatusBarHeight();
        }
        return new Point(loc[0], loc[1]);
    }

    public static Point getViewWindowPos(View v) {
        return getViewWindowPos(v, false);
    }

    public static Point getViewSize(View v) {
        return new Point(v.getWidth(), v.getHeight());
    }

    /**
     * Content box without padding. For example, a 200x120 view with 10 px of padding on each side
     * gives 180x100, so the result is 100.
     */
    public static int getViewInnerMinSize(View v){
        int width = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        int height = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
        return Math.min(width, height);
    }

    /**
     * Reads the platform's status_bar_height dimension. The result stays 0 if that resource is not
     * found.
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Uses the system Resources metrics, which are not tied to any Activity window.
     */
    public static Size getScreenSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Calls Display.getRealMetrics through reflection to get the full display size, including
     * system decorations. If the call fails, the trace is printed and null is returned, so callers
     * must handle null.
     */
    public static Size getPhysicalScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c = null;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            return new Size(dm.widthPixels, dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void playAnim(ImageView iv, boolean play) {
        playAnim(iv, play, 0);
    }

    /**
     * Acts only when the ImageView holds an AnimationDrawable. It starts or stops the animation
     * only when that changes its state. When stopping, a non-zero frame jumps to that frame; frame
     * 0 leaves it on whichever frame it stopped at.
     */
    public static void playAnim(ImageView iv, boolean play, int frame) {
        Drawable background = iv.getDrawable();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable animDraw = (AnimationDrawable) background;
            if (animDraw != null) {
                if (play) {
                    if (!animDraw.isRunning()) {
                        animDraw.start();
                    }
                } else {
                    if (animDraw.isRunning()) {
                        animDraw.stop();
                    }
                    if (frame != 0) {
                        animDraw.selectDrawable(frame);
                    }
                }
            }
        }
    }

    /**
     * Same start and stop logic as above for a bare Drawable, without choosing a frame.
     */
    public static void playAnim(Drawable background, boolean play) {
        if (background instanceof AnimationDrawable) {
            AnimationDrawable animDraw = (AnimationDrawable) background;
            if (animDraw != null) {
                if (play) {
                    if (!animDraw.isRunning()) {
                        animDraw.start();
                    }
                } else {
                    if (animDraw.isRunning()) {
                        animDraw.stop();
                    }
                }
            }
        }
    }

    /**
     * Fake bold thickens the strokes through the view's Paint without changing its typeface. Any
     * Throwable is swallowed.
     */
    public static void setTextBold(TextView textView, boolean bold){
        try {
            if(textView!=null){
                Paint paint = textView.getPaint();
                if(paint!=null){
                    paint.setFakeBoldText(bold);
                }
            }
        }catch (Throwable t){
        }
    }

    /**
     * Scrolls to the index equal to the adapter's item count. Only LinearLayoutManager (and its
     * subclasses) is handled; any Throwable, such as a missing adapter, is ignored.
     */
    public static void scrollToEnd(RecyclerView recyclerView) {
        try {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPosition(recyclerView.getAdapter().getItemCount());
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Hides the keyboard by using the window token of the given EditText.
     */
    public static void closeInputMethod(EditText editText) {
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput switches the keyboard's state rather than forcing it open, so a keyboard
     * that is already showing may be hidden.
     */
    public static void openInputMethod(EditText editText) {
        Context context = editText.getContext();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void initXRecyclerView(XRecyclerView xRecyclerView){
        xRecyclerView.setRefreshProgressStyle(7);
        xRecyclerView.setArrowImageView(R.drawable.ic_pull_refresh);
    }

    /**
     * If the screen is off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP switches it on. The lock
     * is released right away; the 10-second timeout only limits it if the release is not reached.
     * Any Throwable is printed and swallowed.
     */
    @SuppressLint("InvalidWakeLockTag")
    public static void wakeUpScreen(Context context, boolean withUnlockKeyguard){
        try{
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(powerManager!=null && !powerManager.isScreenOn()){
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wakeLock.acquire(10000);
                wakeLock.release();
            }
            if(withUnlockKeyguard){
                unlockKeyguard(context);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Creates a new KeyguardLock on each call. The final disableKeyguard is the call that hides a
     * non-secure lock screen.
     */
    public static void unlockKeyguard(Context context){
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock unLock = keyguardManager.newKeyguardLock("unLock");
        unLock.reenableKeyguard();
        unLock.disableKeyguard();
    }

    /**
     * Does nothing below API 19. API 19 and 20 only get a translucent navigation bar. From API 21,
     * the content is laid out under both bars and the bars are drawn transparent.
     */
    public static void setImmersionNavigationBar(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//5.0及以上版本
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//Activity全屏布局
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION//布局延伸到导航栏下方
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;  //保持布局稳定
                decorView.setSystemUiVisibility(option);

                Window w = activity.getWindow();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the bar colours set below to
                // take effect, and the translucent navigation flag must be cleared or it overrides
                // the navigation bar colour.
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.setNavigationBarColor(Color.TRANSPARENT);
            }else{
                Window w = activity.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setAttributes(lp);
            }
        }
    }

    /**
     * Sets a zero-saturation filter on the given drawable object itself and returns that same
     * object, so any view that shares it also turns gray.
     */
    public static Drawable getGrayDrawable(Context context, Drawable drawable){
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0);
        drawable.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        return drawable;
    }
}
