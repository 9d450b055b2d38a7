package com.fenviro.bearguard.child.update;

import android.app.DownloadManager;
import android.content.Context;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.server.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void downloadsOnlyAVersionAboveTheInstalledOne() throws Exception {
        Context app = TestSupport.device();
        ReflectionHelpers.setStaticField(UpdateService.class, "hasNewVersion", false);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // an installed build past the first, so "any version above 1" would not pass for a comparison
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        int installed = AppUtils.getAppVersionCode(app, app.getPackageName());
        assertEquals(7, installed);

        ServerStandIn.setVersion(app.getPackageName(), installed, "1.0.0", new byte[]{1}, "同一版本");
        UpdateService same = Robolectric.setupService(UpdateService.class);
        assertTrue(TestSupport.waitFor(() -> shadowOf(same).isStoppedBySelf()));
        assertFalse(UpdateService.hasNewVersion());
        assertEquals(0, downloads.getRequestCount());

        ServerStandIn.setVersion(app.getPackageName(), installed + 1, "1.0.1", new byte[]{2}, "新版本");
        Robolectric.setupService(UpdateService.class);
        assertTrue(TestSupport.waitFor(UpdateService::hasNewVersion));
        assertEquals(1, downloads.getRequestCount());
    }
}
