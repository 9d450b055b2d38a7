/*
 * Holds the client's server addresses. Seven base addresses go through server() as the class
 * loads, which may move them onto another host named by a system property; every endpoint constant
 * is then URL plus a path. Because URL is not final, those concatenations run during class
 * initialization in textual order rather than at compile time, so URL is already resolved when
 * they read it. The property therefore has to be set before any member of this class is first
 * used, and assigning URL afterwards leaves every endpoint unchanged.
 */
package com.fenviro.bearguard.child.net;

/**
 * Newer path-style endpoints sit beside older flat ones marked as old interfaces; both share the
 * URL prefix, so redirecting URL redirects both. Only URL feeds the endpoints; the other public
 * base fields stand alone.
 */
public class UrlConstants {
    // 网站地址
    public static String URL = server("https://app.service.example/");

    // 下载守护浏览器
    public static String BROWSER_DOWNLOAD_URL = server("http://app.service.example:8091/guardBrowser_1.apk");

    // 协议
    public static String AGREEMENT_URL = server("https://app.service.example/xy/smfw.html");
    // 隐私协议
    public static String PRIVACY_POLICY_URL = server("https://app.service.example/xy/ys.html");
    // 请家长扫描本二维码
    public static String PARENT_QRCODE_URL = server("https://app.service.example/xy/ic_qrcode.jpg");
    // WebSocket
    public static String SOCKET_URL = server("wss://app.service.example/webSocket/");
    // 获取阿里云oss的sts服务
    public static String STS_SERVER_URL = server("https://app.service.example/user/getOssUploadKey");

    //我的--登录接口
    public static final String LOGIN = URL + "child/childLogin";
    //查询我的信息
    public static final String QUERY_MY_INFO = URL + "user/queryUserById";
    //查询高级设置
    public static final String QUERY_ADVANCED_SETTINGS = URL + "child/queryUserAdvancedAuthByUser";
    //查询用户状态,包括电池状态,是否锁定等
    public static final String QUERY_USER_STATE = URL + "child/queryChildInfoById";
    //主页--首页查询所有联系人
    public static final String QUERY_ALL_CONTACTS = URL + "friend/queryFriendByUser";
    //查询所有家长
    public static final String QUERY_ALL_PARENTS = URL + "child/queryParentInfoByChild";
    //微聊图片路径
    public static final String FILE_PATH = URL + "Cshow?";
    //主页--获取登录码
    public static final String GET_LOGIN_CODE = URL + "child/makeChildOrCode";
    //上传用户头像
    public static final String UPLOAD_AVATAR = URL + "user/updateAvatar";
    //修改昵称(B端编辑用户)
    public static final String CHANGE_NICK = URL + "user/updateNickNameById";
    //修改信息(C端编辑用户)
    public static final String CHANGE_MY_INFO = URL + "user/updateUserById";
    //修改个性签名
    public static final String CHANGE_MY_DESC = URL + "user/updateAutograph";
    //新接口--发送对话消息
    public static final String SEND_CHAT_MSG = URL + "msg/addChatMsg";
    //通知服务器用户已经读取了相应的消息
    public static final String NOTIFY_MSG_READ = URL + "msg/receiveMsgSuccess";
    //查询所有未读的消息
    public static final String QUERY_UNREAD_MSG = URL + "msg/queryUnReadChatMsg";
    //查询未读的系统消息
    public static final String QUERY_UNREAD_SYSTEM_MSG = URL + "msg/queryUnReadSystemMsgByChild";
    //更新GPS位置
    public static final String UPDATE_REALTIME_LOCATION = URL + "child/childUpLocation";
    //查询我的应用列表
    public static final String QUERY_APPS = URL + "child/queryMineApp";
    //根据id查询应用
    public static final String QUERY_APP_BY_ID = URL + "child/queryMineAppById";
    //编辑更新应用列表
    public static final String UPDATE_APP = URL + "child/addChildApp";
    //删除应用
    public static final String REMOVE_APP = URL + "child/deleteMineApp";
    //提交图片，当屏幕变黑时，给服务器
    public static final String COMMIT_UPLOAD_SCREEN = URL + "child/sendView";
    //更新位置信息，用于轨迹查询
    public static final String UPDATE_TIMER_LOCATION = URL + "child/childUpFootPrint";
    //定时查询是否开启护眼模式
    public static final String QUERY_EYE_SAVER = URL + "child/querySaveEye";
    //查询爱心亲情号码
    public static final String QUERY_FAMILY_PHONE = URL + "child/queryLovePhoneByChild";
    //更新应用使用统计
    public static final String UPDATE_APP_USAGE_STATS = URL + "child/upUsageApp";
    //更新电池状态
    public static final String UPDATE_BATTERY = URL + "child/updateBattery";
    //查询远程锁定时间段
    public static final String QUERY_LOCK_TIME = URL + "child/queryManagerTimeByStudent";
    //解绑设备
    public static final String UNBIND_DEVICE = URL + "user/unBindChildByChild";
    //校验家长密码
    public static final String CHECK_PARENT_PASSWORD = URL + "child/queryParentPassword";
    //查询网站过滤策略
    public static final String QUERY_WEB_POLICY = URL + "child/queryWebsiteInfo";
    //提交反馈意见
    public static final String FEEDBACK = URL + "child/addFeedBack";
    //查询和应用绑定
    public static final String QUERY_BIND_APPS = URL + "child/queryChildBindApp";
    //更新存储信息
    public static final String UPDATE_STORAGE_INFO = URL + "child/upChildRem";
    //新接口--发送悄悄话消息
    public static final String SEND_LETTER_MSG = URL + "letterMessage";
    //新接口--获取悄悄话列表
    public static final String QUERY_LETTER_MSG = URL + "queryLetterMessage";
    //老接口--查询应用时间分布
    public static final String QUERY_APP_TIMES = URL + "ShowApplication";
    //老接口--上传应用列表
    public static final String UPLOAD_FILE = URL + "Cupload";
    //老接口--更新应用使用统计
    public static final String UPDATE_USAGE_STATS = URL + "SetApplicationRecord";
    //老接口--锁屏接口
    public static final String UPDATE_LOCK_STATE = URL + "SetChildType";
    //老接口--微聊联系人列表
    public static final String QUERY_CONTACTS = URL + "GetChatList";
    //老接口--微聊消息分页查询
    public static final String QUERY_MESSAGES = URL + "ChildGetChatList";
    //老接口--微聊消息发送
    public static final String SEND_MESSAGE = URL + "ChildChat";
    //老接口--通知服务器用户已经读取了相应的消息
    public static final String NOTIFY_MESSAGE_READED = URL + "UpdateIsreadMsg";
    //老接口--查询所有未读的消息
    public static final String QUERY_UNREAD_MESSAGES = URL + "CunreadMsg";
    //老接口--上传设备信息，包括手机型号、系统版本号和当前屏幕的分辨率
    public static final String UPDATE_DEVICE_INFO = URL + "updateDevname";
    //老接口--监测版本更新
    public static final String QUERY_VERSION_UPDATE = URL + "queryNewVersion";

    // 系统属性bearguard.server(如http://127.0.0.1:8080/)设置时，把服务器地址换到该地址下，WebSocket用ws://
    private static String server(String url) {
        // The property is read once per base address during class initialization; setting it later
        // has no effect.
        String base = System.getProperty("bearguard.server");
        // Without the property each address is kept exactly as written.
        if (base == null) {
            return url;
        }
        return url.replaceFirst("^\\w+://[^/]+/", url.startsWith("ws") ? base.replaceFirst("^http", "ws") : base);
    }
}
