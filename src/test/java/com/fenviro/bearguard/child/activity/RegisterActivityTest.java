package com.fenviro.bearguard.child.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.google.zxing.encoding.EncodingHandler;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.user.LoginResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        TestSupport.device();
    }

    /**
     * The screen shows the stand-in's login code as a QR code, polls the login, and returns the
     * session once the parent binds that code.
     */
    @Test
    public void showsLoginCodeAsQrAndReturnsTheLoginOnceBound() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.iv_reg_info);
        // The QR code is set asynchronously after the login code arrives. Until then the ImageView
        // holds no BitmapDrawable.
        assertTrue(TestSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));

        String text = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The QR text is a JSON object whose "check" field is the login code.
        assertEquals(ServerStandIn.latestLoginCode(), new JSONObject(text).getString("check"));

        // The next poll after binding should succeed and finish the screen with RESULT_OK.
        ServerStandIn.bindLatestLoginCode();
        // the unbound polls retry after 2 s of the main looper's clock
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The session comes back as a parcelable LoginResult under the "loginResult" extra.
        LoginResult result = shadowOf(activity).getResultIntent().getParcelableExtra("loginResult");
        assertEquals(ServerStandIn.childId(), result.userId);
        assertEquals(ServerStandIn.childToken(), result.token);
    }

    /** The plain QR code (dark modules on a transparent ground) carries Chinese text as UTF-8. */
    @Test
    public void plainQrCodeKeepsChineseText() throws Exception {
        // A 300 px code; the round trip fails if the encoder does not write the text as UTF-8.
        assertEquals("守护熊 child", decode(EncodingHandler.createQRCode("守护熊 child", 300)));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource ignores alpha. A transparent pixel (0) would read as black, the same
        // as a dark module, and the code could not be found.
        for (int i = 0; i < pixels.length; i++) {
            // on white, as it is shown
            pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
        }
        // QRCodeReader throws if no code is found, which fails the test rather than returning
        // null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
