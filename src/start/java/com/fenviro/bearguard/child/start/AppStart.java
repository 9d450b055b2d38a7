package com.fenviro.bearguard.child.start;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.permissions.MyAccessibilityService;
import com.fenviro.bearguard.child.permissions.MyDeviceAdminReceiver;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.server.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the host's part: starts the server stand-in, boots the app through its manifest (the
 * Application, then the MAIN/LAUNCHER activity) on a fresh device, and follows the first run: the
 * register screen, the parent binding the code on the stand-in, the permission screen with the
 * user granting in the system settings, then the desktop. Each screen's texts are printed and its
 * window is written to target/start/*.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + ServerStandIn.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // ANDROID_ID is written before the launch activity is built, so the register screen asks
        // for its login code with this id. It is the same value as TestSupport.DEVICE_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5c0ffee01");

        // The first activity comes from the manifest's MAIN/LAUNCHER entry rather than a class
        // named here, so the start follows whatever the manifest marks.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // During setup the main activity started the register screen for a result; open builds
        // that screen from the queued intent.
        final Activity register = open(main).get();
        waitFor(() -> ServerStandIn.latestLoginCode() != null
                && register.findViewById(R.id.iv_reg_info).getVisibility() == View.VISIBLE);
        show("1-register", register);

        System.out.println("parent binds login code " + ServerStandIn.latestLoginCode()
                + " -> child id " + ServerStandIn.bindLatestLoginCode());
        // This waitFor returns nothing, so after about 10 s the start goes on and prints whatever
        // result code the screen holds.
        waitFor(register::isFinishing);
        // With the result in hand, main starts its next screen for a result, and the following
        // open(main) picks that one up.
        returnResult(main, register);

        ActivityController<? extends Activity> controller = open(main);
        Activity permission = controller.get();
        show("2-permission", permission);
        // Granting comes before the pause and resume so that the rows read the new state when they
        // refresh.
        grantAll(app);
        // Back from the system settings: the rows show what is granted now.
        controller.pause().resume();
        show("3-permission-granted", permission);
        permission.findViewById(R.id.bn_ok).performClick();
        returnResult(main, permission);

        Intent service;
        // Each call removes one intent from the queue, so this loop prints every service started
        // so far exactly once.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started service: " + service.getComponent().getShortClassName());
        }
        waitFor(() -> main.findViewById(R.id.mAppGridView) != null);
        show("4-desktop", main);
    }

    /** The activity that the given one started for a result, created and resumed. */
    private static ActivityController<? extends Activity> open(Activity from) throws Exception {
        // Reading the intent removes it from the queue. If nothing was started for a result, the
        // field access throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    private static void returnResult(Activity main, Activity finished) {
        System.out.println(finished.getLocalClassName() + " result: "
                + (shadowOf(finished).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "cancelled"));
        // The result is matched by the intent the finished activity was started with, hence
        // finished.getIntent().
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Idling lets main act on the result, and start its next screen, before the caller opens
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the user turns on in the system settings that the permission screen opens. */
    private static void grantAll(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                        AppOpsManager.MODE_ALLOWED);
        // This is a static flag on ShadowSettings, so it covers every context in the run.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PermissionUtils.getRuntimePermissionArray());
        System.out.println("user grants accessibility, device admin, usage access, overlay and runtime permissions");
    }

    private static void show(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getLocalClassName());
        printTexts(root);
        // The decor view must already be laid out: Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The desktop's window is transparent over the wallpaper.
        canvas.drawColor(Color.rgb(0x3a, 0x5a, 0x7a));
        root.draw(canvas);
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 500 rounds, each giving 20 ms on the looper clock and 20 ms of
        // real sleep, about 10 s in all. A condition that already holds skips the loop.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
