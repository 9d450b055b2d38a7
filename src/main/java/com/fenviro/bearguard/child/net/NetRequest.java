package com.fenviro.bearguard.child.net;

import com.fenviro.bearguard.child.bean.LoginDevice;
import com.fenviro.bearguard.child.constant.Constants;
import com.fenviro.bearguard.child.message.bean.ChatMsgBody;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 各个接口的请求，返回未开始的UrlRequest，由调用者设置回调后start()或execute()
 */
public class NetRequest {
    /**
     * 正在进行的请求
     */
    public static final List<UrlRequest> mRequestList = new ArrayList<>();

    /**
     * 当前用户的id和token
     */
    public static Body makeUserToken() {
        // Every user-scoped body starts here, so userId and token lead the form. Values are read
        // when the request is built, not when it is sent.
        return new Body().add("userId", Me.getMyId()).add("token", Me.getToken());
    }

    /**
     * 获取登录码
     */
    public static UrlRequest getLoginCode(String deviceId) {
        // Sends no userId or token, like queryVersionUpdate.
        return new UrlRequest().post(UrlConstants.GET_LOGIN_CODE, new Body().add("deviceId", deviceId));
    }

    /**
     * 用家长绑定的登录码登录
     */
    public static UrlRequest login(String loginCode, LoginDevice device, String advancedFun) {
        // device and device.storage must be non-null. Null fields inside them are sent as empty
        // strings. The field order is the form order.
        Body body = new Body().add(Constants.CHECK_CODE, loginCode)
                .add("deviceId", device.id)
                .add("deviceName", device.name)
                .add("version", device.version)
                .add("mac", device.mac)
                .add("battery", device.battery)
                .add("totalSize", device.storage.totalSize)
                .add("availSize", device.storage.availSize)
                .add("advancedFun", advancedFun);
        return new UrlRequest().post(UrlConstants.LOGIN, body);
    }

    public static UrlRequest feedback(String content) {
        return new UrlRequest().post(UrlConstants.FEEDBACK, makeUserToken().add("content", content));
    }

    /**
     * @param password 家长密码的MD5
     */
    public static UrlRequest unbindDevice(String password) {
        // The password is sent as passed in, with only URL encoding applied.
        return new UrlRequest().post(UrlConstants.UNBIND_DEVICE, makeUserToken().add("password", password));
    }

    public static UrlRequest queryVersionUpdate(String packageName) {
        return new UrlRequest().post(UrlConstants.QUERY_VERSION_UPDATE, new Body().add("packageName", packageName));
    }

    public static UrlRequest changeMyDesc(String desc) {
        // The description goes in autograph, the same field changeMyInfo fills from desc.
        return new UrlRequest().post(UrlConstants.CHANGE_MY_DESC, makeUserToken().add("autograph", desc));
    }

    public static UrlRequest changeNick(String nick) {
        return new UrlRequest().post(UrlConstants.CHANGE_NICK, makeUserToken().add("nickName", nick));
    }

    public static UrlRequest changeMyInfo(UserInfo info) {
        // Server names differ from UserInfo: realName is sent as name, city as address, desc as
        // autograph.
        Body body = makeUserToken().add("name", info.realName)
                .add("sex", info.sex)
                .add("address", info.city)
                .add("birthday", info.birthday)
                .add("autograph", info.desc);
        return new UrlRequest().post(UrlConstants.CHANGE_MY_INFO, body);
    }

    /**
     * @param objectKey 头像在OSS中的objectKey
     */
    public static UrlRequest uploadAvatar(String objectKey) {
        // Only the key is sent, so the file must already be in OSS under objectKey.
        return new UrlRequest().post(UrlConstants.UPLOAD_AVATAR, makeUserToken().add("avatar", objectKey));
    }

    /**
     * 通知服务器已读取contactId发来的消息
     */
    public static UrlRequest notifyMsgRead(int contactId) {
        // contactId is sent under the name fromId.
        return new UrlRequest().post(UrlConstants.NOTIFY_MSG_READ, makeUserToken().add("fromId", contactId));
    }

    /**
     * 发送聊天消息，文本内容用Base64编码，图片和语音为objectKey
     */
    public static UrlRequest sendChatMsg(ChatMsgBody body, int toId) {
        // Only TYPE_TEXT is Base64-encoded. Other types, such as an OSS objectKey, are sent
        // unchanged.
        String content = body.type == ChatMsgBody.TYPE_TEXT ? StringUtils.stringToBase64(body.content) : body.content;
        Body query = makeUserToken().add("toId", toId)
                .add("type", body.type)
                .add("content", content)
                .add("meta", body.extra);
        return new UrlRequest().post(UrlConstants.SEND_CHAT_MSG, query);
    }

    /**
     * 分页查询与userId的悄悄话
     */
    public static UrlRequest queryLetterMessages(int userId, int start, int count) {
        // start and count go to the server as given.
        Body body = makeUserToken().add("friendId", userId).add("start", start).add("count", count);
        return new UrlRequest().post(UrlConstants.QUERY_LETTER_MSG, body);
    }

    public static UrlRequest notifyMessageReaded(int userId) {
        // Sends friendId, whereas notifyMsgRead sends fromId to a different endpoint.
        return new UrlRequest().post(UrlConstants.NOTIFY_MESSAGE_READED, makeUserToken().add("friendId", userId));
    }

    /**
     * 发送悄悄话，内容用Base64编码；extraData为发送的ChatMsgBody
     */
    public static UrlRequest sendLetterMessage(String content, int userId) {
        Body body = makeUserToken().add("toId", userId).add("content", StringUtils.stringToBase64(content));
        // The attached ChatMsgBody holds the plain text, and only the form content is Base64.
        return new UrlRequest().post(UrlConstants.SEND_LETTER_MSG, body, new ChatMsgBody(ChatMsgBody.TYPE_TEXT, content));
    }

    public static UrlRequest queryMyInfo() {
        // This and the query methods below send nothing but userId and token.
        return new UrlRequest().post(UrlConstants.QUERY_MY_INFO, makeUserToken());
    }

    public static UrlRequest queryUserState() {
        return new UrlRequest().post(UrlConstants.QUERY_USER_STATE, makeUserToken());
    }

    public static UrlRequest queryLockTime() {
        return new UrlRequest().post(UrlConstants.QUERY_LOCK_TIME, makeUserToken());
    }

    public static UrlRequest queryEyeSaver() {
        return new UrlRequest().post(UrlConstants.QUERY_EYE_SAVER, makeUserToken());
    }

    public static UrlRequest queryApps() {
        return new UrlRequest().post(UrlConstants.QUERY_APPS, makeUserToken());
    }

    public static UrlRequest queryFamilyPhone() {
        return new UrlRequest().post(UrlConstants.QUERY_FAMILY_PHONE, makeUserToken());
    }

    public static UrlRequest queryWebPolicy() {
        return new UrlRequest().post(UrlConstants.QUERY_WEB_POLICY, makeUserToken());
    }

    public static UrlRequest queryAllContacts() {
        return new UrlRequest().post(UrlConstants.QUERY_ALL_CONTACTS, makeUserToken());
    }

    public static UrlRequest queryAllParents() {
        return new UrlRequest().post(UrlConstants.QUERY_ALL_PARENTS, makeUserToken());
    }

    public static UrlRequest queryUnreadMsg() {
        return new UrlRequest().post(UrlConstants.QUERY_UNREAD_MSG, makeUserToken());
    }

    public static UrlRequest queryUnreadSystemMsg() {
        return new UrlRequest().post(UrlConstants.QUERY_UNREAD_SYSTEM_MSG, makeUserToken());
    }
}
