package com.fenviro.bearguard.child;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.storage.GuardStorage;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.user.LoginResult;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.LoginDeviceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: this device on the server stand-in, a bound child, waiting for the app's
 * background work while the main looper runs, and the texts a screen shows.
 */
public class TestSupport {
    public static final String DEVICE_ID = "5e1f00d5c0ffee01";

    /**
     * A fresh device on a fresh server (TestGuardApp has started the stand-in): this device's
     * ANDROID_ID, no session in Me and no lock mode or time policy in GuardArgs left from an earlier
     * test, and no FileProvider roots kept from an earlier test's folders. Call from @Before.
     */
    public static Context device() {
        ServerStandIn.reset();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Me.clearMyInfo();
        GuardArgs.clear();
        GuardStorage.init(context);
        return context;
    }

    /**
     * The parent binds this device the way RegisterActivity and MainActivity do it: login code,
     * parent binds it, login, and the session saved and put in Me.
     */
    public static LoginResult login() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String code = JsonParse.parseLoginCode(NetRequest.getLoginCode(DEVICE_ID).execute()
                .getSyncCallResult().getResponse().getData());
        ServerStandIn.bindLoginCode(code);
        LoginResult result = JsonParse.parseLogin(NetRequest.login(code,
                LoginDeviceUtils.getDeviceInfo(context), "[]").execute().getSyncCallResult().getResponse().getData());
        // The session goes to storage and to Me. Both the static isRegistered and the stored flag
        // are set, so code that reads either one sees a registered device.
        UserStorage.put(UserStorage.USER_ID, result.userId);
        UserStorage.put(UserStorage.TOKEN, result.token);
        CommonStorage.isRegistered = true;
        CommonStorage.put(CommonStorage.FLAG_IS_REGISTERED, true);
        Me.getMyInfo().id = result.userId;
        Me.setToken(result.token);
        Me.setHasSession(true);
        return result;
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds; false
     * after 10 s.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, so even one that already holds costs a single
        // 20 ms step. At most 500 steps, about 10 s of real sleep.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Installs a launchable package with this label. */
    public static void installApp(String name, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is set without string resources, so it is the name the desktop tiles show.
        info.applicationInfo.nonLocalizedLabel = name;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
        // The ".Main" activity gets the MAIN/LAUNCHER filter, so launcher queries list this
        // package.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        // isShown needs the view and every ancestor to be visible and attached, so text under a
        // hidden parent is left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    public static List<String> texts(Activity activity) {
        // Pending posts run first, so the texts read are the ones the screen has settled on.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(activity.getWindow().getDecorView());
    }
}
