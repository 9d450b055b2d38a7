package com.fenviro.bearguard.child.appmarket;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppMarketTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.login();
        app = RuntimeEnvironment.getApplication();
        // External storage is marked as mounted for the download step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The update list is static and outlives each test, so it is emptied first.
        AppMarketData.mUpdateList.clear();
    }

    private static String md5(byte[] data) throws Exception {
        // Lower-case hex padded to 32 digits. BigInteger drops leading zero bytes, so a digest
        // starting with a zero byte would otherwise come out shorter than the one it is compared
        // with.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pull to refresh runs the update service: the stand-in's bound app is listed, downloaded,
     * its MD5 checked, and the system installer is asked to install it.
     */
    @Test
    public void listsBoundAppsThenDownloadsChecksAndInstallsOne() throws Exception {
        // Both objects hold the same bytes. Only the listed MD5 differs: the paint entry carries
        // the digest of a single zero byte, so its check cannot pass.
        byte[] apk = "stand-in reader package".getBytes(StandardCharsets.UTF_8);
        ServerStandIn.putObject("apk/reader_3.apk", apk);
        ServerStandIn.putObject("apk/paint_1.apk", apk);
        ServerStandIn.setBindApps(new JSONArray().put(new JSONObject().put("softwareId", "7")
                .put("packageName", "com.example.reader").put("versionCode", 3).put("versionName", "3.0")
                .put("url", "apk/reader_3.apk").put("size", apk.length).put("md5", md5(apk))
                .put("insideName", "阅读").put("name", "阅读"))
                .put(new JSONObject().put("softwareId", "8").put("packageName", "com.example.paint")
                .put("versionCode", 1).put("versionName", "1.0").put("url", "apk/paint_1.apk")
                .put("size", apk.length).put("md5", md5(new byte[1])).put("name", "画板")));

        ActivityController<AppMarketActivity> pulled = Robolectric.buildActivity(AppMarketActivity.class).setup();
        pulled.get().onRefresh();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppMarketUpdateService.class.getName(), start.getComponent().getClassName());
        // Robolectric hands back-to-back ordered broadcasts to one receiver with a single pending
        // result, so the screen is closed while the service runs and opened again afterwards.
        pulled.pause().stop().destroy();
        // Started by hand with the intent the refresh produced, using start id 1.
        Robolectric.buildService(AppMarketUpdateService.class, start).create().startCommand(0, 1);
        // The service works off the test thread, so the test polls until it reports no update
        // running.
        assertTrue(TestSupport.waitFor(() -> !AppMarketUpdateService.isUpdateRunning()));

        AppMarketActivity activity = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        assertEquals("应用市场", TestSupport.texts(activity).get(0));
        ListView list = activity.findViewById(R.id.lv_apps);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("阅读", text(row, R.id.tv_name));
        assertEquals("3.0", text(row, R.id.tv_version));
        // The reader row is now waiting on the system installer.
        assertEquals("正在安装", text(row, R.id.tv_msg));

        Update update = AppMarketData.mUpdateList.get(0);
        assertTrue(update.isDownloadSuccess);
        assertEquals(md5(apk), FileUtils.getFileMd5(update.localDownloadFile));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // a file whose MD5 does not match is refused and not installed
        assertEquals("下载失败：文件Md5校验失败", text(list.getAdapter().getView(1, null, list), R.id.tv_msg));
        // The only started activity was the reader's install, already taken above.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A download resumed from a partial file, which the server answers whole (200, no range), is
     * the server's file alone and passes its MD5 check.
     */
    @Test
    public void resumesADownloadTheServerSendsWhole() throws Exception {
        byte[] apk = "stand-in reader package".getBytes(StandardCharsets.UTF_8);
        ServerStandIn.putObject("apk/reader_3.apk", apk);
        ServerStandIn.setBindApps(new JSONArray().put(new JSONObject().put("softwareId", "7")
                .put("packageName", "com.example.reader").put("versionCode", 3).put("versionName", "3.0")
                .put("url", "apk/reader_3.apk").put("size", apk.length).put("md5", md5(apk)).put("name", "阅读")));
        // A six-byte prefix of the package sits at the download location, as if an earlier attempt
        // broke off.
        File partial = new File(AppMarketData.getDownloadDir(app), "reader_3.apk");
        Files.write(partial.toPath(), Arrays.copyOf(apk, 6));

        Robolectric.buildService(AppMarketUpdateService.class, new Intent(app, AppMarketUpdateService.class))
                .create().startCommand(0, 1);
        assertTrue(TestSupport.waitFor(() -> !AppMarketUpdateService.isUpdateRunning()));
        // The 23-byte file matches whole, so the six old bytes were dropped, not kept ahead of the
        // answer (that would give 29 bytes).
        assertEquals(md5(apk), FileUtils.getFileMd5(partial));
        assertTrue(AppMarketData.mUpdateList.get(0).isDownloadSuccess);
    }

    /** An update first removes the package (replacing); the app stays listed, a real removal drops it. */
    @Test
    public void keepsAnAppWhileItIsReplaced() {
        TestSupport.installApp("阅读", "com.example.reader");
        // The entry is built from the installed package, so the list starts with one update.
        AppMarketData.mUpdateList.add(AppUtils.makeLocalUpdateApp(app, "com.example.reader"));
        Robolectric.buildActivity(AppMarketActivity.class).setup();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.reader"));
        // A copy of the removal with EXTRA_REPLACING set to true. The plain intent sent below has
        // no such extra.
        app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Still listed while the package is being replaced.
        assertEquals(1, AppMarketData.mUpdateList.size());
        app.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain removal drops it.
        assertEquals(0, AppMarketData.mUpdateList.size());
    }
}
