package com.fenviro.bearguard.child.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.fenviro.bearguard.child.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class FileUtils {

    /**
     * Must equal the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws.
     */
    private static final String FILE_PROVIDER = "com.fenviro.bearguard.child.FileProvider";

    public static boolean copy(File src, File dst) {
        try {
            // save closes the input stream in every case, including when dst cannot be opened.
            return save(new FileInputStream(src), dst);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean delete(File file) {
        // False for null, and false when the file was not deleted, including when it did not
        // exist.
        return file != null && file.delete();
    }

    /**
     * The app's external Download folder, the same folder SystemDownloader writes to with
     * Environment.DIRECTORY_DOWNLOADS; null when external storage is unavailable.
     */
    public static File getDownloadDir() {
        return StorageUtils.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The external storage root, or null when it is not mounted.
     */
    public static File getStorageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Writes the stream to the file and closes the stream.
     */
    public static boolean save(InputStream in, File file) {
        OutputStream out = null;
        try {
            // An existing file is truncated. After a failure part-way, the partly written file
            // stays on disk.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Close failures are swallowed so they cannot change the result already returned.
                in.close();
            } catch (Exception e) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Base64 (no wrap) of the raw MD5 bytes, the form of an OSS Content-MD5; null on error.
     */
    public static String getFileBase64Md5(File file) {
        byte[] md5 = md5(file);
        return md5 != null ? Base64.encodeToString(md5, Base64.NO_WRAP) : null;
    }

    /**
     * Lower-case hex MD5 of the file; null on error.
     */
    public static String getFileMd5(File file) {
        byte[] md5 = md5(file);
        return md5 != null ? MD5Utils.toHex(md5) : null;
    }

    /**
     * Reads in 8 KB chunks, so a large file is never held in memory at once.
     */
    private static byte[] md5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * e.g. 512 gives "512B", 1536 gives "1.5KB", 1258291 gives "1.2MB".
     */
    public static String makeFileSize(long size) {
        // The limits are int products up to 2^30, which fit in an int. A negative size falls into
        // this branch, e.g. -1 gives "-1B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // The default locale may use a comma as the decimal mark, e.g. "1,5KB".
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / (1024f * 1024 * 1024));
    }

    /**
     * A uri that other apps may open: through the app's FileProvider on API 24+.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * A picked uri in a form another app can open: a file uri goes through getFileUri, a content
     * uri stays as it is; null stays null.
     */
    public static Uri getRealUri(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            // A picked file uri is rewrapped so receivers on API 24+ get a content uri.
            return getFileUri(context, new File(uri.getPath()));
        }
        return uri;
    }
}
