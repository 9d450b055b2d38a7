package com.fenviro.bearguard.child.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OssRequestTest {

    @Before
    public void setUp() {
        TestSupport.device();
    }

    @Test
    public void chatImageUploadsAndDownloadsWithItsMd5() throws Exception {
        // A small single-colour bitmap keeps the JPEG tiny. The content only has to round-trip
        // byte for byte.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] data = jpeg.toByteArray();

        // as ChatMsgActivity sends a picture: STS credentials, signed PUT with Content-MD5
        String key = OssRequest.uploadMsgImage("IMG_0001.jpg", data).objectKey;
        // The object key is the file name under msg/images/.
        assertEquals("msg/images/IMG_0001.jpg", key);
        assertArrayEquals(data, ServerStandIn.getObject(key));

        // as the chat list shows it: download, keep the file only if its MD5 is the object's Content-MD5
        File local = MsgUtils.getLocalMsgImage(key);
        // The file must not exist yet, so reading it afterwards proves the download wrote it.
        assertFalse(local.exists());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        MsgUtils.loadMsgImage(view, key);
        // the picture is shown only when the MD5 matched (a mismatch deletes the file)
        assertTrue(TestSupport.waitFor(() -> view.getDrawable() != null));
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        // Content-MD5 form: Base64 of the raw 16-byte digest, not hex.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)),
                FileUtils.getFileBase64Md5(local));
    }
}
