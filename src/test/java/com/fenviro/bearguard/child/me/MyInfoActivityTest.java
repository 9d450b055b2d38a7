package com.fenviro.bearguard.child.me;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.activity.CityPickerActivity;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.user.Me;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    private Application app;
    private MyInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestSupport.device();
        TestSupport.login();
        activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
    }

    /**
     * Runs the main looper after the click, so any dialog, popup or posted work exists before the
     * test reads it.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the bottom menu or date picker just opened. */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Clicks the first row whose adapter item equals the text. If no row matches, it fails with
     * that text, so a changed area list shows which name went missing.
     */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void editsProfileAndSaves() throws Exception {
        click(R.id.vg_nick);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nick)).setText("小熊");
        dialog.findViewById(R.id.bn_ok).performClick();
        // The nick reaches Me only after the dialog's save completes, so the test polls for it
        // instead of reading it at once.
        assertTrue(TestSupport.waitFor(() -> "小熊".equals(Me.getMyInfo().nick)));

        click(R.id.vg_realname);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_realname)).setText("王小明");
        dialog.findViewById(R.id.bn_ok).performClick();

        // Row 1 of the sex menu shows later as "女" and is sent as sex 2, so the list position and
        // the stored code differ.
        click(R.id.vg_sex);
        ((ListView) popup()).performItemClick(null, 1, 1);

        // DatePicker months count from 0: month 4 is May, so the screen shows "2012-5-6".
        click(R.id.vg_birthday);
        ((DatePicker) popup().findViewById(R.id.mDatePicker)).updateDate(2012, 4, 6);
        popup().findViewById(R.id.bn_ok).performClick();

        click(R.id.vg_city);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, request).setup().get();
        // Province first, then city. Picking the city finishes the picker, and the two names are
        // joined as "广东-深圳".
        pick(picker.findViewById(R.id.lv_area), "广东省");
        pick(picker.findViewById(R.id.lv_area), "深圳市");
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, because the picker was built on its own from
        // the request intent.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Every edit shows on the screen before anything is saved.
        assertTrue(texts(activity).containsAll(List.of("小熊", "王小明", "女", "2012-5-6", "广东-深圳")));
        click(R.id.bn_save);
        // Save finishes the screen only after the server call returns, so the test polls.
        assertTrue(TestSupport.waitFor(() -> activity.isFinishing()));

        JSONObject server = ServerStandIn.myInfo();
        // The values are in the order nick, real name, sex code, address, birthday, matching the
        // expected array.
        assertArrayEquals(new Object[]{"小熊", "王小明", 2, "广东-深圳", "2012-5-6"}, new Object[]{server.get("nickName"),
                server.get("name"), server.get("sex"), server.get("address"), server.get("birthday")});
        // The caller gets RESULT_OK, which is what makes the me tab reload the profile.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("广东-深圳", Me.getMyInfo().city);
    }

    @Test
    public void changesSignature() throws Exception {
        click(R.id.vg_desc);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MyDescActivity desc = Robolectric.buildActivity(MyDescActivity.class, request).setup().get();
        ((EditText) desc.findViewById(R.id.et_desc)).setText(" 天天向上 ");
        desc.findViewById(R.id.bn_ok).performClick();
        assertTrue(TestSupport.waitFor(() -> desc.isFinishing()));

        // The server and Me are already updated before the result reaches MyInfoActivity.
        assertEquals("天天向上", ServerStandIn.myInfo().getString("autograph"));
        assertEquals("天天向上", Me.getMyInfo().desc);
        // The desc screen's result is passed back by hand to check that MyInfoActivity shows the
        // new text.
        shadowOf(activity).receiveResult(request, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        assertTrue(texts(activity).contains("天天向上"));
    }

    @Test
    public void changesAvatar() throws Exception {
        pickAvatar();
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.lastForm("user/updateAvatar") != null
                && Me.getMyInfo().headUrl != null));
        Map<String, String> form = ServerStandIn.lastForm("user/updateAvatar");
        String key = form.get("avatar");
        // The key has the form "avatar/<childId>_…". Me, the server form and the stored profile
        // all hold this same key.
        assertTrue(key, key.startsWith("avatar/" + ServerStandIn.childId() + "_"));
        assertEquals(key, Me.getMyInfo().headUrl);
        assertEquals(key, ServerStandIn.myInfo().getString("avatar"));
        // The cropped JPEG itself was uploaded under that key.
        assertTrue(ServerStandIn.getObject(key).length > 0);
    }

    /** The server refuses the new avatar (the parent has bound the device again): none is kept. */
    @Test
    public void refusedAvatarIsNotKept() throws Exception {
        ServerStandIn.bindLatestLoginCode();
        pickAvatar();
        assertTrue(TestSupport.waitFor(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast())));
        // Neither Me nor the local avatar file keeps the refused picture.
        assertFalse(Me.hasCustomAvatar());
        assertFalse(StorageUtils.getLocalAvatarFile(app).exists());
    }

    /** Picks a photo from the album and crops it, which starts the avatar upload. */
    private void pickAvatar() throws Exception {
        // Both storage permissions are granted first, so the album choice below leads straight to
        // the album intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Row 0 of the head menu is the album.
        click(R.id.vg_head);
        ((ListView) popup()).performItemClick(null, 0, 0);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 300 x 300 source; the crop step below shrinks it to what is uploaded.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the system crop screen writes the 200 x 200 JPEG where it is told to
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent's "output" extra names the file the screen will read back, so the test
        // writes the crop result there.
        File clipped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", clipped);
        // The data is null because the result is read from the output file, not from the intent.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }
}
