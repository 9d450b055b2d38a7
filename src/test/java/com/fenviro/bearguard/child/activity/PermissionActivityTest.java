package com.fenviro.bearguard.child.activity;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.permissions.MyDeviceAdminReceiver;
import com.fenviro.bearguard.child.permissions.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.device();
    }

    /**
     * Compares the drawable's source resource id, since two drawables decoded from the same
     * resource are not equal objects.
     */
    private static int icon(PermissionActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Granted rows show ic_permission_ok, the others ic_settings_right; the OK button holds the
     * screen while a needful permission is missing.
     */
    @Test
    public void marksGrantedRowsAndHoldsWhileNeedfulMissing() {
        // Every runtime permission starts denied, so the runtime row must start on
        // ic_settings_right.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionUtils.getRuntimePermissionArray());
        // The device admin row counts as granted only with the feature present and this receiver
        // active. It is the one row expected to be ok at start.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN, true);
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, MyDeviceAdminReceiver.class));

        // MODE_IGNORED leaves usage stats ungranted, so that row and accessibility are still
        // missing when OK is clicked.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(R.drawable.ic_permission_ok, icon(activity, R.id.iv_permission_devicemanager));
        assertEquals(R.drawable.ic_settings_right, icon(activity, R.id.iv_permission_normal));
        assertEquals(R.drawable.ic_settings_right, icon(activity, R.id.iv_permission_usagestats));
        assertEquals(R.drawable.ic_settings_right, icon(activity, R.id.iv_permission_accessibility));

        // the runtime row asks the system; once granted the row turns ok
        activity.findViewById(R.id.vg_permission_normal).performClick();
        // The test grants whatever the activity actually asked for, so it keeps working if the
        // runtime permission list changes.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every asked
        // permission reports granted.
        int[] results = new int[asked.length];
        activity.onRequestPermissionsResult(0, asked, results);
        assertEquals(R.drawable.ic_permission_ok, icon(activity, R.id.iv_permission_normal));

        // Usage stats and accessibility are still missing, so OK must show a dialog and keep the
        // activity open.
        activity.findViewById(R.id.bn_ok).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
