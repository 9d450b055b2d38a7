package com.fenviro.bearguard.child.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app. mContext and mInternalUserDir are set by DBUtils.init (GuardApp.onCreate)
 * before anything opens a database. The other folders are app-specific external folders, so no
 * storage permission is needed; each getter returns null when external storage is unavailable.
 */
public class StorageUtils {

    /**
     * Application context.
     */
    public static Context mContext;
    /**
     * Internal folder holding guard.db, msg.db and web.db.
     */
    public static File mInternalUserDir;

    /**
     * Internal files folder, so the avatar path exists even when external storage is unavailable;
     * the file itself may not exist yet.
     */
    public static File getLocalAvatarFile(Context context) {
        return new File(context.getFilesDir(), "avatar.jpg");
    }

    /**
     * A new file name for a cropped avatar, in the external cache folder.
     */
    public static File getTempAvatarFile() {
        File dir = mContext.getExternalCacheDir();
        // The millisecond time gives each crop its own file. The result is null when the external
        // cache folder is unavailable.
        return dir != null ? new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg") : null;
    }

    public static File getMsgImageDir() {
        return makeDir("msg/image");
    }

    public static File getMsgVoiceDir() {
        return makeDir("msg/voice");
    }

    public static File getPicturesDir() {
        return mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * name may contain slashes, e.g. "msg/image". The result is null when external storage is
     * unavailable or the folders cannot be created.
     */
    private static File makeDir(String name) {
        File root = mContext.getExternalFilesDir(null);
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        // An existing folder is returned as it is; mkdirs also creates the missing "msg" parent.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
