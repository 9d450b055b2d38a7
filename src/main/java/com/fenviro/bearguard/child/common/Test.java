/*
 * Debug helper that copies the internal msg.db file to a timestamped file in a "db" folder on
 * external storage, then shows a success toast.
 */
package com.fenviro.bearguard.child.common;

import android.content.Context;
import android.os.Environment;

import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Test {

    /**
     * synchronized so two calls never copy into files at the same time.
     */
    public static synchronized void extractDB(Context context) {
        // 复制数据库
        String filename = "msg.db";
        File internalUserFile = new File(StorageUtils.mInternalUserDir, filename);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(internalUserFile);

            File file = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/db");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name comes from makeFullDataTime, so two copies made with the same
            // timestamp write to the same file.
            fos = new FileOutputStream(file.getAbsolutePath() + "/" + DateTimeUtils.makeFullDataTime() + ".db");
            // Copies in 100 KB chunks and flushes after each write.
            byte[] buffer = new byte[1024 * 100];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            fos.close();
            fis.close();
            // The toast appears only when the whole copy finishes; a failure only prints a stack
            // trace. The finally block closes the streams again, which is harmless for file
            // streams that are already closed.
            ToastUtils.showOnUiThread(context, "复制数据库成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
            try {
                if (fis != null) fis.close();
            } catch (Exception e) {
            }
        }
    }
}
