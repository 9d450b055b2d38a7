package com.fenviro.bearguard.child.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.common.CommonUtils;
import com.fenviro.bearguard.child.common.ParentData;
import com.fenviro.bearguard.child.db.MsgDB;
import com.fenviro.bearguard.child.media.MediaUtils;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.message.bean.Contact;
import com.fenviro.bearguard.child.message.bean.MsgSession;
import com.fenviro.bearguard.child.message.ui.ContactDetailsActivity;
import com.fenviro.bearguard.child.message.ui.UserDetailsActivity;
import com.fenviro.bearguard.child.net.OssRequest;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgUtils {

    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int LIST_IMAGE_PREVIEW_SIZE = 360;

    public static String makeMsgContent(ChatMsg msg) {
        String content = "";
        // Type 1 is text, 2 is image and 3 is voice; any other type gives an empty string.
        if (msg.body.type == ChatMsgBody.TYPE_TEXT) {
            content = msg.body.content;
        } else if (msg.body.type == ChatMsgBody.TYPE_IMAGE) {
            content = "[图片]";
        } else if (msg.body.type == ChatMsgBody.TYPE_VOICE) {
            content = "[语音] " + parseVoiceLength(msg.body.extra);
        }
        return content;
    }

    public static String makeMessageCount(long count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Returns 0 when the extra is not valid JSON or has no length, so the caller shows no length.
     */
    public static long parseVoiceExtra(String extra) {
        try {
            JSONObject object = new JSONObject(extra);
            if (object.has(MsgConstants.LENGTH)) {
                return object.getLong(MsgConstants.LENGTH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String makeVoiceLength(long length) {
        if (length > 0) {
            // Seconds followed by a double quote, e.g. 12 becomes 12".
            return length + "\"";
        }
        return "";
    }

    public static String parseVoiceLength(String extra) {
        return makeVoiceLength(parseVoiceExtra(extra));
    }

    public static void updateMsgSessionList(ChatMsg msg, int msgCount, boolean isSend, boolean sort) {
        MsgSession session = null;
        int fromId;
        // For a sent message the session belongs to the recipient, so the session is looked up by
        // toId.
        if (isSend) {
            fromId = msg.toId;
        } else {
            fromId = msg.fromId;
        }
        session = findMsgSession(fromId);
        if (session != null) {
            session.lastChat = msg;
            session.msgCount += msgCount;
        } else {
            Contact contact = findContact(fromId);
            // A message from someone not in mContactList creates no session, and session stays
            // null for the database call below.
            if (contact != null) {
                session = new MsgSession(contact, msg);
                session.msgCount += msgCount;
                // New sessions go to the top; sorting later orders them by their last message
                // time.
                MsgData.mSessionList.add(0, session);
            }
        }
        // 存储到数据库
        MsgDB.updateMsgSession(session);
        if (sort) {
            sortMsgSessionList();
        }
    }

    public static void addMsgSessionByContact(Contact contact) {
        // Does nothing if a session for this contact already exists.
        MsgSession session = findMsgSession(contact.id);
        if (session == null) {
            Dbg.print("添加联系人会话完成" + contact.id, contact.nick);
            ChatMsg lastChatMsg = MsgDB.queryLastChatMsg(contact.id);
            // lastChatMsg may be null if there is no stored history, and sortMsgSessionList reads
            // lastChat.time.
            session = new MsgSession(contact, lastChatMsg);//new会话
            MsgData.mSessionList.add(0, session);
            MsgDB.updateMsgSession(session);
        }
    }

    public static void updateMsgSessionListFromSend(ChatMsg msg) {
        updateMsgSessionList(msg, 0, true, true);
    }

    public static void updateMsgSessionList(ChatMsg msg, int msgCount) {
        updateMsgSessionList(msg, msgCount, false, true);
    }

    public static MsgSession findMsgSession(int userId) {
        for (MsgSession session : MsgData.mSessionList) {
            if (session.contact != null && session.contact.id == userId) {
                return session;
            }
        }
        return null;
    }

    public static Contact findContact(int userId) {
        for (Contact contact : MsgData.mContactList) {
            if (contact.id == userId) {
                return contact;
            }
        }
        return null;
    }

    public static void sortMsgSessionList() {
        Collections.sort(MsgData.mSessionList ,new Comparator<MsgSession>() {
            @Override
            public int compare(MsgSession lhs, MsgSession rhs) {
                // Newest first; sessions with equal times keep their order because
                // Collections.sort is stable.
                if (lhs.lastChat.time > rhs.lastChat.time) {
                    return -1;
                }
                if (lhs.lastChat.time < rhs.lastChat.time) {
                    return 1;
                }
                return 0;
            }
        });
    }

    public static void loadMsgImage(final ImageView iv, final String objectKey) {
        final File file = getLocalMsgImage(objectKey);
        // A null file means the object key was null or the storage directory could not be
        // resolved.
        if (file == null) return;
        if (file.exists()) {
            ImageUtils.loadImageFromFile(iv, file, LIST_IMAGE_PREVIEW_SIZE, LIST_IMAGE_PREVIEW_SIZE, false);
        } else {
            OssRequest.downloadFile(objectKey, file, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    if (FileUtils.save(result.getObjectContent(), file)) {
                        if (file.exists()) {
                            // The file is compared with the Base64 MD5 from the OSS metadata, and
                            // the file is removed if they differ so a bad download is not used.
                            String objectMD5 = FileUtils.getFileBase64Md5(file);
                            String serverMD5 = result.getMetadata().getContentMD5();
                            if (TXUtils.equalsValue(objectMD5, serverMD5)) {
                                // 保存文件正确，显示出来
                                GuardApp.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.loadImageFromFile(iv, file, LIST_IMAGE_PREVIEW_SIZE, LIST_IMAGE_PREVIEW_SIZE, false);
                                    }
                                });
                            } else {
                                // 保存文件有误，删除
                                file.delete();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    printException(clientException, serviceException);
                }
            });
        }
    }

    public static void saveLocalMsgImageCache(Bitmap bitmap, String fileName) {
        File dir = StorageUtils.getMsgImageDir();
        if (dir != null) {
            String imagePath = dir.getAbsolutePath() + "/" + fileName;
            File file = new File(imagePath);
            // Any old file with this name is deleted before writing, and the image is saved as
            // JPEG at quality 80.
            if (file.exists()) file.delete();
            MediaUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 80);
        }
    }

    public static void saveLocalMsgVoiceCache(String fileName) {
        File dir = StorageUtils.getMsgVoiceDir();
        if (dir != null) {
            String voicePath = dir.getAbsolutePath() + "/" + fileName;
            File file = new File(voicePath);
            // This only deletes an existing cached voice file and writes nothing.
            if (file.exists()) file.delete();
        }
    }

    public static void downloadMsgVoice(final String objectKey) {
        final File file = getLocalMsgVoice(objectKey);
        if (file == null) return;
        // An existing local file is used as is, with no new download and no MD5 check.
        if (!file.exists()) {
            OssRequest.downloadFile(objectKey, file, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    if (FileUtils.save(result.getObjectContent(), file)) {
                        if (file.exists()) {
                            String objectMD5 = FileUtils.getFileBase64Md5(file);
                            String serverMD5 = result.getMetadata().getContentMD5();
                            if (TXUtils.equalsValue(objectMD5, serverMD5)) {
                                // 保存文件正确
                                GuardApp.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            } else {
                                // 保存文件有误，删除
                                file.delete();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    printException(clientException, serviceException);
                }
            });
        }
    }

    /**
     * 按objectKey获取本地消息图片文件
     */
    public static File getLocalMsgImage(String objectKey) {
        String filePath = objectKeyToMsgImagePath(objectKey);
        if (filePath != null) {
            return new File(filePath);
        }
        return null;
    }

    /**
     * 按objectKey获取本地消息音频文件
     */
    public static File getLocalMsgVoice(String objectKey) {
        String filePath = objectKeyToMsgVoicePath(objectKey);
        if (filePath != null) {
            return new File(filePath);
        }
        return null;
    }

    public static String objectKeyToMsgImagePath(String objectKey) {
        try {
            if (objectKey != null) {
                // The local name is the part of the key after the last slash, so keys with the
                // same final part share one cache file.
                String fileName = objectKey.substring(objectKey.lastIndexOf("/") + 1);
                return StorageUtils.getMsgImageDir().getAbsolutePath() + "/" + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String objectKeyToMsgVoicePath(String objectKey) {
        try {
            if (objectKey != null) {
                String fileName = objectKey.substring(objectKey.lastIndexOf("/") + 1);
                return StorageUtils.getMsgVoiceDir().getAbsolutePath() + "/" + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void printException(ClientException clientException, ServiceException serviceException) {
        if (clientException != null) {
            clientException.printStackTrace();
        }
        if (serviceException != null) {
            Dbg.print("ErrorCode", serviceException.getErrorCode());
            Dbg.print("RequestId", serviceException.getRequestId());
            Dbg.print("HostId", serviceException.getHostId());
            Dbg.print("RawMessage", serviceException.getRawMessage());
        }
    }

    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, Object data) {
        Intent intent = new Intent();
        intent.setAction(action);
        // data must be Serializable or this cast fails.
        intent.putExtra("data", (Serializable) data);
        context.sendBroadcast(intent);
    }

    public static String makeMessageTime(long time) {
        return CommonUtils.makeTimeDesc(time);
    }

    public static String makeSessionMessageTime(String dateTime) {
        Date date = DateTimeUtils.parseDate(dateTime);
        if (date != null) {
            Date now = new Date();
            if (DateTimeUtils.isSameDate(date, now)) {
                return DateTimeUtils.formatHourMinute(date);
            } else {
                return DateTimeUtils.formatDate(date);
            }
        }
        return "";
    }

    public static String makeDateOnly(long time) {
        Date date = DateTimeUtils.getDate(time);
        return DateTimeUtils.formatDate(date);
    }

    public static String makeUrl(String fileName) {
        return UrlConstants.FILE_PATH + "userId=" + Me.getMyId() + "&fileName=" + fileName;
    }

    public static String makeFilePath(String imagePath) {
        if (imagePath != null && !imagePath.isEmpty()) {
            return imagePath.substring(MsgConstants.SCHEME_FILE.length());
        }
        return "";
    }

    public static String getRealPath(String path) {
        if (isLocalFile(path)) {
            return makeFilePath(path);
        }
        // Any path without the file scheme is treated as a server file name for the current user.
        return makeUrl(path);
    }

    public static boolean isLocalFile(String path) {
        return path != null && path.startsWith(MsgConstants.SCHEME_FILE);
    }

    public static String makeExtraData(ChatMsg msg) {
        String result = "";
        if (msg.body.type == ChatMsgBody.TYPE_VOICE) {
            if (msg.body.extra != null && !msg.body.extra.isEmpty()) {
                // Adds a seconds mark to the raw extra text, unlike parseVoiceLength, which reads
                // the JSON.
                result = msg.body.extra + "\"";
            }
        }
        return result;
    }

    public static void goUserDetails(Context context, User user) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    public static void goContactDetails(Context context, Contact contact) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }

    public static String makeUUID() {
        UUID uuid = UUID.randomUUID();
        // 32 hexadecimal characters after the dashes are removed.
        return uuid.toString().replace("-", "");
    }

    public static int getMyUnreadMsgCount() {
        int count = 0;
        count += MsgData.mMsgTotal.system;
        // Only sessions of known contacts are counted, and the system count comes from mMsgTotal.
        for (Contact contact : MsgData.mContactList) {
            MsgSession session = MsgUtils.findMsgSession(contact.id);
            if (session != null) {
                count += session.msgCount;
            }
        }
        return count;
    }

    public static void clearContacts() {
        MsgData.mContactList.clear();
        MsgData.mParentList.clear();
        MsgData.mFriendList.clear();
        // Clears the memory lists before deleting the contacts and sessions from the database.
        ParentData.getParentList().clear();
        MsgDB.deleteAllContacts();
        MsgDB.deleteSessions();
    }

}
