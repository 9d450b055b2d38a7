package com.fenviro.bearguard.child.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.ServerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

    /** An installed, launchable app being replaced is reported as updated. */
    @Test
    public void reportsAnUpdatedApp() {
        // Called for its shared device set-up; the returned context is not needed here.
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // The package is installed and given a launcher activity, so the replace broadcast
        // concerns an installed, launchable app.
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        final List<String> updated = new ArrayList<>();
        // Only onUpdated records anything. Any other callback fired for the replace leaves the
        // list unchanged.
        AppInstallReceiver.registerReceiver(app).setOnAppInstallListener(new OnAppInstallListener() {
            @Override
            public void onInstalled(String packageName) {
            }

            @Override
            public void onRemoved(String packageName) {
            }

            @Override
            public void onUpdated(String packageName) {
                updated.add(packageName);
            }

            @Override
            public void onChanged(ServerApp serverApp) {
            }

            @Override
            public void onEnabled(App app) {
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.game")));
        // Broadcasts are delivered on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry: a second onUpdated for the same package would list it twice.
        assertEquals("[com.example.game]", updated.toString());
    }
}
