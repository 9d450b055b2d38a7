/*
 * Process-wide static holder of the signed-in user's profile, token and session flag. It also has
 * helpers that save profile fields and load the user's avatar into an ImageView. All state lives
 * in static fields shared by every caller, and clearMyInfo resets the profile, token and session
 * flag together.
 */
package com.fenviro.bearguard.child.user;

import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.oss.OssManager;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.ImageUtils;

import java.io.File;

public class Me {
    /**
     * Starts as an empty UserInfo whose id is User.INVALID_ID, until setMyInfo replaces the
     * reference.
     */
    private static UserInfo userInfo = new UserInfo();
    private static String token = "";
    private static boolean hasSession;
    private static boolean avatarChanged;

    public static int getMyId() {
        return userInfo.id;
    }

    public static String getMyNick() {
        return userInfo.nick;
    }

    public static UserInfo getMyInfo() {
        return userInfo;
    }

    public static void setMyInfo(UserInfo myInfo) {
        userInfo = myInfo;
    }

    /**
     * Compares with the current profile's id, which is User.INVALID_ID before any profile is set.
     */
    public static boolean isMyId(int userId) {
        return userId == Me.getMyId();
    }

    public static boolean isMyUser(User user) {
        if (user != null) {
            return isMyId(user.id);
        } else {
            return false;
        }
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        Me.token = token;
    }

    public static void setHasSession(boolean hasSession) {
        Me.hasSession = hasSession;
    }

    public static boolean hasSession() {
        return hasSession;
    }

    /**
     * Writes only the text profile fields and sex to UserStorage under fixed keys; id, token and
     * session flag are not stored here.
     */
    public static void saveMyInfo() {
        UserStorage.put("user_name", userInfo.userName);
        UserStorage.put("avatar", userInfo.headUrl);
        UserStorage.put("nick", userInfo.nick);
        UserStorage.put("real_name", userInfo.realName);
        UserStorage.put("sex", userInfo.sex);
        UserStorage.put("city", userInfo.city);
        UserStorage.put("birthday", userInfo.birthday);
        UserStorage.put("desc", userInfo.desc);
    }

    /**
     * True for any non-empty headUrl; a null or empty one means the default image is shown.
     */
    public static boolean hasCustomAvatar() {
        return Me.getMyInfo().headUrl != null && !Me.getMyInfo().headUrl.isEmpty();
    }

    public static void setAvatarChanged(boolean avatarChanged) {
        Me.avatarChanged = avatarChanged;
    }

    public static boolean isAvatarChanged() {
        return avatarChanged;
    }

    /**
     * Prefers the cached local avatar file, and the avatarChanged flag picks
     * resLoadImageFromFileDontAnimate over the plain file loader. Otherwise, if there is a custom
     * headUrl, it downloads the public URL; with no custom headUrl it shows the default drawable.
     */
    public static void loadMyAvatar(final ImageView iv) {
        final File localAvatarFile = StorageUtils.getLocalAvatarFile(iv.getContext());

        if (localAvatarFile != null && localAvatarFile.exists()) {
            Dbg.print("加载本地头像");
            if (isAvatarChanged()) {
                ImageUtils.resLoadImageFromFileDontAnimate(iv, localAvatarFile);
            } else {
                ImageUtils.loadImageFromFileDontAnimate(iv, localAvatarFile);
            }
        } else {
            Dbg.print("加载网络头像");
            if (hasCustomAvatar()) {
                String headUrl = OssManager.getPublicUrl(Me.getMyInfo().headUrl);
                ImageUtils.downloadImageFileFromUrl(iv.getContext(), headUrl, new ImageUtils.OnImageFileDownloadListener() {
                    @Override
                    public void onImageDownloadFinish(File file) {
                        // Copying into localAvatarFile makes the next call take the local-file
                        // branch; the downloaded copy is then deleted.
                        if (localAvatarFile != null) {
                            FileUtils.copy(file, localAvatarFile);
                            FileUtils.delete(file);
                        }
                        ImageUtils.loadImageFromFileDontAnimate(iv, localAvatarFile);
                    }
                });
            } else {
                ImageUtils.showImage(iv, R.drawable.ic_head_default);
            }
        }
    }

    /**
     * Creates a new UserInfo rather than clearing fields, so code still holding the old object
     * keeps its values.
     */
    public static void clearMyInfo() {
        userInfo = new UserInfo();
        setToken("");
        setHasSession(false);
    }
}
