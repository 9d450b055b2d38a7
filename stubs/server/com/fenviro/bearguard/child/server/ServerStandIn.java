package com.fenviro.bearguard.child.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the backend that commands child devices. That backend is not rebuilt here: this is
 * a plain in-process server (okhttp3 MockWebServer on 127.0.0.1, state in memory) for the tests and
 * the start only. It answers every endpoint the child app calls, in the shapes net.JsonParse reads
 * (new envelope {"status":0,...}, old envelope {"code":0,...}, and the bare array of unread system
 * messages), the WebSocket at webSocket/<userId>, OSS objects (at /<key> with Host <bucket>.*, as the OSS
 * SDK sends them, or public at /<bucket>/<key>; PUT checks the STS signature and Content-MD5, GET
 * returns the kept Content-MD5), the STS credentials for the OSS
 * SDK, the parent QR image and the browser apk. Its static API plays the parent side.
 *
 * start() sets the system property bearguard.server that UrlConstants and OssManager read when they
 * are first loaded, so call it before those classes load.
 */
public class ServerStandIn {
    private static final String BUCKET = "bearguard";
    public static final int PARENT_ID = 1001;
    public static final String PARENT_PHONE = "13800000001";

    private static MockWebServer server;
    private static String base;
    private static final Random random = new Random();
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    private static Map<String, String> loginCodes;
    private static Map<String, Integer> boundCodes;
    private static String latestCode;
    private static int nextUserId = 2000;
    private static int childId;
    private static String childToken;
    private static int bindState;
    private static boolean locked;
    private static String parentPassword;
    private static long nextMsgId = 1;

    private static JSONObject myUser;
    private static boolean lockTimeEnabled;
    private static JSONArray managerTime;
    private static JSONObject eyeSaver;
    private static JSONArray apps;
    private static JSONArray familyPhones;
    private static int webMode;
    private static JSONArray websiteList;
    private static JSONArray contacts;
    private static JSONArray parents;
    private static JSONArray bindApps;
    private static JSONObject version;

    private static List<JSONObject> unreadChat;
    private static List<JSONObject> chatFromChild;
    private static List<JSONObject> letters;
    private static List<JSONObject> systemMsgs;
    private static Map<String, Map<String, String>> lastForms;
    private static Map<String, byte[]> files;
    private static Map<String, byte[]> objects;
    private static Map<String, String[]> stsKeys;
    private static List<WebSocket> sockets = new ArrayList<>();
    private static int failNext;

    /**
     * Starts the server once per JVM (per class loader) and sets bearguard.server to its base URL.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = new MockWebServer();
                server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        try {
                            return answer(request);
                        } catch (Exception e) {
                            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                        }
                    }
                });
                server.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            base = "http://127.0.0.1:" + server.getPort() + "/";
            reset();
        }
        System.setProperty("bearguard.server", base);
        return base;
    }

    /**
     * Forgets every device, message, policy and object; the server keeps running.
     */
    public static synchronized void reset() {
        for (WebSocket ws : sockets) {
            ws.close(1000, "reset");
        }
        sockets.clear();
        loginCodes = new HashMap<>();
        boundCodes = new HashMap<>();
        latestCode = null;
        childId = -1;
        childToken = null;
        bindState = 0;
        locked = false;
        parentPassword = "123456";
        myUser = obj("nickName", "", "phone", PARENT_PHONE, "avatar", "", "name", "", "sex", 0,
                "address", "", "birthday", "", "autograph", "");
        lockTimeEnabled = false;
        managerTime = new JSONArray();
        eyeSaver = obj("state", 0, "useTime", 30, "restTime", 10);
        apps = new JSONArray();
        familyPhones = new JSONArray();
        webMode = 1;
        websiteList = new JSONArray();
        contacts = new JSONArray().put(obj("friendId", PARENT_ID, "nickName", "家长", "avatar", "", "vip", 0,
                "remarks", "", "source", 0));
        parents = new JSONArray().put(obj("parentId", PARENT_ID, "nickName", "家长", "phone", PARENT_PHONE,
                "avatar", "", "vip", 0, "isAdmin", 1));
        bindApps = new JSONArray();
        version = null;
        unreadChat = new ArrayList<>();
        chatFromChild = new ArrayList<>();
        letters = new ArrayList<>();
        systemMsgs = new ArrayList<>();
        lastForms = new HashMap<>();
        files = new HashMap<>();
        objects = new HashMap<>();
        stsKeys = new HashMap<>();
        failNext = 0;
        files.put("xy/ic_qrcode.jpg", makePng());
        files.put("guardBrowser_1.apk", makeZip("stand-in browser package"));
    }

    // ---------------------------------------------------------------- the parent side

    /** The login code last handed to a child, or null. */
    public static synchronized String latestLoginCode() {
        return latestCode;
    }

    /** The parent binds the code the child shows; returns the child's new user id, or -1 for an unknown code. */
    public static synchronized int bindLoginCode(String code) {
        if (!loginCodes.containsKey(code)) {
            return -1;
        }
        childId = nextUserId++;
        childToken = UUID.randomUUID().toString().replace("-", "");
        bindState = 1;
        boundCodes.put(code, childId);
        return childId;
    }

    public static int bindLatestLoginCode() {
        return bindLoginCode(latestLoginCode());
    }

    public static synchronized int childId() {
        return childId;
    }

    public static synchronized String childToken() {
        return childToken;
    }

    /** Stores a chat message to the child as unread and pushes it; content is plain text for type 1. Returns its id. */
    public static synchronized long sendChatMsg(int fromId, int type, String content, String meta) {
        String wire = type == 1 ? Base64.getEncoder().encodeToString(content.getBytes(UTF8)) : content;
        JSONObject chat = obj("chatMsg", nextMsgId++, "date", System.currentTimeMillis(), "fromId", fromId,
                "toId", childId, "type", type, "content", wire, "meta", meta == null ? "" : meta);
        unreadChat.add(chat);
        push("chat", chat);
        return chat.optLong("chatMsg");
    }

    /** Stores an unread system message to the child and pushes "system". Returns its id. */
    public static synchronized long sendSystemMsg(String title, String info) {
        JSONObject msg = obj("systemMsgId", nextMsgId++, "title", title, "info", info,
                "createTime", System.currentTimeMillis(), "toId", childId);
        systemMsgs.add(msg);
        push("system", null);
        return msg.optLong("systemMsgId");
    }

    public static synchronized void setLockState(boolean lock) {
        locked = lock;
        push("userState", null);
    }

    /** managerTime: [{"week":1..7,"timeSection":[{"startTime":"HH:mm","endTime":"HH:mm"}]}], the allowed windows. */
    public static synchronized void setLockTime(boolean enabled, JSONArray weeks) {
        lockTimeEnabled = enabled;
        managerTime = weeks;
        push("lockTime", null);
    }

    public static synchronized void setEyeSaver(boolean enabled, int useTime, int restTime) {
        eyeSaver = obj("state", enabled ? 1 : 0, "useTime", useTime, "restTime", restTime);
        push("eyeSaver", null);
    }

    /** appInfo items: {"appId","packageName","name","updateTime","state","lockUse","logo","useTime":[...]}. */
    public static synchronized void setApps(JSONArray appInfo) {
        apps = appInfo;
        push("apps", null);
    }

    /** items: {"id","name","phoneNumber"}. */
    public static synchronized void setFamilyPhones(JSONArray phones) {
        familyPhones = phones;
        push("familyPhone", null);
    }

    /** mode 0 white list / 1 black list; items: {"websiteId","name","website"}. */
    public static synchronized void setWebPolicy(int mode, JSONArray sites) {
        webMode = mode;
        websiteList = sites;
        push("webPolicy", null);
    }

    /** items: {"friendId","nickName","avatar","vip","remarks","source":0 relative/1 friend}. */
    public static synchronized void setContacts(JSONArray list) {
        contacts = list;
        push("contacts", null);
    }

    /** App market items as parseBindApps reads them; "url" and "logo" are OSS keys (see putObject). */
    public static synchronized void setBindApps(JSONArray list) {
        bindApps = list;
    }

    /** Publishes a new version of packageName; the apk is served by this server and its MD5 computed here. */
    public static synchronized void setVersion(String packageName, int versionCode, String versionName, byte[] apk, String content) {
        String path = "apk/" + packageName + "_" + versionCode + ".apk";
        files.put(path, apk);
        version = obj("packageName", packageName, "versionnumber", versionCode, "versionname", versionName,
                "url", base + path, "md5", hex(md5(apk)), "content", content);
    }

    /** The parent unbinds the child: bindState 0, push "userState". */
    public static synchronized void unbind() {
        bindState = 0;
        push("userState", null);
    }

    /** The next HTTP request (any path) is answered with this status code and no body. */
    public static synchronized void failNext(int httpCode) {
        failNext = httpCode;
    }

    public static synchronized void putObject(String key, byte[] data) {
        objects.put(key, data);
    }

    public static synchronized byte[] getObject(String key) {
        return objects.get(key);
    }

    public static synchronized Set<String> objectKeys() {
        return new TreeSet<>(objects.keySet());
    }

    /** The last form the child posted to path (e.g. "child/addFeedBack"), or null. */
    public static synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    /** Chat messages the child sent, as stored (type 1 content is Base64 as sent). */
    public static synchronized List<JSONObject> chatMsgsFromChild() {
        return new ArrayList<>(chatFromChild);
    }

    /** Letters the child sent, as stored ("chatMsg" is the Base64 content as sent). */
    public static synchronized List<JSONObject> letters() {
        return new ArrayList<>(letters);
    }

    /** The child's profile as the server keeps it. */
    public static synchronized JSONObject myInfo() {
        return myUser;
    }

    public static synchronized int openSockets() {
        return sockets.size();
    }

    // ---------------------------------------------------------------- the wire side

    private static synchronized MockResponse answer(RecordedRequest req) throws Exception {
        String path = req.getPath().substring(1);
        if (path.contains("?")) {
            path = path.substring(0, path.indexOf('?'));
        }
        if (failNext != 0) {
            int code = failNext;
            failNext = 0;
            return new MockResponse().setResponseCode(code);
        }
        if (path.startsWith("webSocket/")) {
            return Integer.parseInt(path.substring(10)) == childId ? webSocket() : new MockResponse().setResponseCode(404);
        }
        String host = req.getHeader("Host");
        if (host != null && host.startsWith(BUCKET + ".")) {
            // the OSS SDK on an IP endpoint names the bucket in the Host header
            return oss(req, URLDecoder.decode(path.replaceFirst("^/+", ""), "UTF-8"));
        }
        if (path.startsWith(BUCKET + "/")) {
            return oss(req, URLDecoder.decode(path.substring(BUCKET.length() + 1), "UTF-8"));
        }
        if ("GET".equals(req.getMethod())) {
            if (path.equals("user/getOssUploadKey")) {
                return sts();
            }
            byte[] data = files.get(path);
            return data == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(data));
        }
        Map<String, String> form = parseForm(req.getBody().readUtf8());
        lastForms.put(path, form);
        switch (path) {
            case "child/makeChildOrCode":
                do {
                    latestCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
                } while (loginCodes.containsKey(latestCode));
                loginCodes.put(latestCode, form.get("deviceId"));
                return json(obj("status", 0, "msg", "", "data", latestCode));
            case "child/childLogin":
                Integer id = boundCodes.get(form.get("checkCode"));
                if (id == null || id != childId || bindState != 1) {
                    return json(obj("status", 1, "msg", "等待家长绑定"));
                }
                return json(obj("status", 0, "msg", "", "data", obj("userId", childId, "token", childToken, "phone", PARENT_PHONE)));
            case "queryNewVersion":
                if (version == null || !version.optString("packageName").equals(form.get("packageName"))) {
                    return json(obj("code", 1, "msg", "没有新版本"));
                }
                return json(obj("code", 0, "data", version));
        }
        if (childId == -1 || !String.valueOf(childId).equals(form.get("userId")) || !childToken.equals(form.get("token"))) {
            // read by both envelopes as a failure
            return json(obj("status", 1, "code", 1, "msg", "登录已失效"));
        }
        switch (path) {
            case "user/unBindChildByChild":
                if (!hex(md5(parentPassword.getBytes(UTF8))).equalsIgnoreCase(form.get("password"))) {
                    return json(obj("status", 1, "msg", "家长密码错误"));
                }
                bindState = 0;
                return ok(null);
            case "user/updateAutograph":
                myUser.put("autograph", form.get("autograph"));
                return ok(null);
            case "user/updateNickNameById":
                myUser.put("nickName", form.get("nickName"));
                return ok(null);
            case "user/updateUserById":
                for (String key : new String[]{"name", "address", "birthday", "autograph"}) {
                    myUser.put(key, form.get(key));
                }
                myUser.put("sex", Integer.parseInt(form.get("sex")));
                return ok(null);
            case "user/updateAvatar":
                if (!objects.containsKey(form.get("avatar"))) {
                    return json(obj("status", 1, "msg", "头像文件不存在"));
                }
                myUser.put("avatar", form.get("avatar"));
                return ok(null);
            case "msg/receiveMsgSuccess":
                for (Iterator<JSONObject> it = unreadChat.iterator(); it.hasNext(); ) {
                    if (String.valueOf(it.next().optInt("fromId")).equals(form.get("fromId"))) {
                        it.remove();
                    }
                }
                return ok(null);
            case "msg/addChatMsg":
                JSONObject chat = obj("chatMsg", nextMsgId++, "date", System.currentTimeMillis(), "fromId", childId,
                        "toId", Integer.parseInt(form.get("toId")), "type", Integer.parseInt(form.get("type")),
                        "content", form.get("content"), "meta", form.get("meta"));
                chatFromChild.add(chat);
                return ok(obj("chatMsg", chat.get("chatMsg"), "date", chat.get("date")));
            case "letterMessage":
                JSONObject letter = obj("id", nextMsgId++, "createTime", System.currentTimeMillis(), "fromId", childId,
                        "toId", Integer.parseInt(form.get("toId")), "chatMsg", form.get("content"));
                letters.add(letter);
                return json(obj("code", 0, "data", letter.get("createTime")));
            case "queryLetterMessage":
                // newest first; the client puts each one at the top of its list
                int friend = Integer.parseInt(form.get("friendId"));
                List<JSONObject> talk = new ArrayList<>();
                for (int i = letters.size() - 1; i >= 0; i--) {
                    JSONObject l = letters.get(i);
                    if (l.optInt("fromId") == friend && l.optInt("toId") == childId
                            || l.optInt("fromId") == childId && l.optInt("toId") == friend) {
                        talk.add(l);
                    }
                }
                int start = Math.min(Integer.parseInt(form.get("start")), talk.size());
                int end = Math.min(start + Integer.parseInt(form.get("count")), talk.size());
                return json(obj("code", 0, "data", new JSONArray(talk.subList(start, end))));
            case "UpdateIsreadMsg":
                return json(obj("code", 0));
            case "child/queryChildBindApp":
                return ok(bindApps);
            case "user/queryUserById":
                return json(obj("status", 0, "msg", "", "vip", 0, "data", obj("user", myUser)));
            case "child/queryChildInfoById":
                return ok(obj("lockState", locked ? 1 : 0, "bindState", bindState));
            case "child/queryManagerTimeByStudent":
                return json(obj("status", 0, "msg", "", "setState", lockTimeEnabled ? 1 : 0, "managerTime", managerTime));
            case "child/querySaveEye":
                return ok(eyeSaver);
            case "child/queryMineApp":
                return json(obj("status", 0, "msg", "", "appInfo", apps));
            case "child/queryLovePhoneByChild":
                return ok(familyPhones);
            case "child/queryWebsiteInfo":
                return json(obj("status", 0, "msg", "", "mode", webMode, "websiteList", websiteList));
            case "friend/queryFriendByUser":
                return ok(contacts);
            case "child/queryParentInfoByChild":
                return ok(parents);
            case "msg/queryUnReadChatMsg":
                Map<Integer, JSONArray> byFrom = new LinkedHashMap<>();
                for (JSONObject m : unreadChat) {
                    if (!byFrom.containsKey(m.optInt("fromId"))) {
                        byFrom.put(m.optInt("fromId"), new JSONArray());
                    }
                    byFrom.get(m.optInt("fromId")).put(m);
                }
                JSONArray unread = new JSONArray();
                for (Map.Entry<Integer, JSONArray> e : byFrom.entrySet()) {
                    unread.put(obj("fromId", e.getKey(), "chatMsg", e.getValue()));
                }
                return ok(unread);
            case "msg/queryUnReadSystemMsgByChild":
                // a bare array; each message is handed over once
                JSONArray system = new JSONArray(systemMsgs);
                systemMsgs.clear();
                return new MockResponse().setBody(system.toString());
            case "child/addFeedBack":
                // kept in lastForm
                return ok(null);
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse webSocket() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                synchronized (ServerStandIn.class) {
                    sockets.add(webSocket);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (ServerStandIn.class) {
                    sockets.remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                synchronized (ServerStandIn.class) {
                    sockets.remove(webSocket);
                }
            }
        });
    }

    private static void push(String type, JSONObject data) {
        String text = obj("type", type, "data", data).toString();
        for (WebSocket ws : sockets) {
            ws.send(text);
        }
    }

    /** STS credentials in the shape OSSAuthCredentialsProvider reads; remembered for checking signatures. */
    private static MockResponse sts() {
        String ak = "STS." + UUID.randomUUID().toString().replace("-", "");
        String[] secretAndToken = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        stsKeys.put(ak, secretAndToken);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        return json(obj("StatusCode", 200, "AccessKeyId", ak, "AccessKeySecret", secretAndToken[0],
                "SecurityToken", secretAndToken[1], "Expiration", iso.format(new Date(System.currentTimeMillis() + 3600 * 1000))));
    }

    private static MockResponse oss(RecordedRequest req, String key) throws Exception {
        String auth = req.getHeader("Authorization");
        // OSS serves an unsigned GET only for a public-read bucket or object; here any kept key is
        // served unsigned.
        if ((auth != null || "PUT".equals(req.getMethod())) && !signed(req, auth, "/" + BUCKET + "/" + key)) {
            return ossError(403, "SignatureDoesNotMatch");
        }
        if ("PUT".equals(req.getMethod())) {
            byte[] data = req.getBody().readByteArray();
            String given = req.getHeader("Content-MD5");
            if (given != null && !given.equals(Base64.getEncoder().encodeToString(md5(data)))) {
                return ossError(400, "InvalidDigest");
            }
            objects.put(key, data);
            return new MockResponse().setHeader("ETag", "\"" + hex(md5(data)).toUpperCase(Locale.US) + "\"")
                    .setHeader("x-oss-request-id", UUID.randomUUID().toString());
        }
        // Any method but PUT is answered as a GET, so a DELETE returns the object and keeps it,
        // where OSS removes it.
        byte[] data = objects.get(key);
        if (data == null) {
            return ossError(404, "NoSuchKey");
        }
        return new MockResponse().setBody(new Buffer().write(data))
                .setHeader("Content-Type", "application/octet-stream")
                .setHeader("Content-MD5", Base64.getEncoder().encodeToString(md5(data)))
                .setHeader("ETag", "\"" + hex(md5(data)).toUpperCase(Locale.US) + "\"")
                .setHeader("x-oss-request-id", UUID.randomUUID().toString());
    }

    /** OSS header signature: "OSS ak:base64(hmac-sha1(secret, verb, md5, type, date, x-oss-* headers, resource))". */
    private static boolean signed(RecordedRequest req, String auth, String resource) throws Exception {
        if (auth == null || !auth.startsWith("OSS ") || !auth.contains(":")) {
            return false;
        }
        String ak = auth.substring(4, auth.lastIndexOf(':'));
        String[] secretAndToken = stsKeys.get(ak);
        // Keys kept here never expire and Date is only hashed, while OSS refuses an expired STS
        // token and a Date more than 15 minutes off (RequestTimeTooSkewed).
        if (secretAndToken == null || !secretAndToken[1].equals(req.getHeader("x-oss-security-token"))) {
            return false;
        }
        StringBuilder text = new StringBuilder(req.getMethod()).append('\n');
        for (String name : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            text.append(req.getHeader(name) == null ? "" : req.getHeader(name)).append('\n');
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        for (String name : req.getHeaders().names()) {
            if (name.toLowerCase(Locale.US).startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(Locale.US), req.getHeader(name));
            }
        }
        for (Map.Entry<String, String> e : ossHeaders.entrySet()) {
            text.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        // The query was cut off before this, so sub-resources such as ?acl are left out of the
        // signed resource, unlike in OSS.
        text.append(resource);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretAndToken[0].getBytes(UTF8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(UTF8)));
        return auth.substring(auth.lastIndexOf(':') + 1).equals(signature);
    }

    private static MockResponse ossError(int httpCode, String code) {
        return new MockResponse().setResponseCode(httpCode).setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                        + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    // ---------------------------------------------------------------- helpers

    private static MockResponse ok(Object data) {
        return json(obj("status", 0, "msg", "", "data", data));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(body.toString());
    }

    /** A JSONObject from key, value pairs; a null value leaves the key out. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /** A small black and white PNG, served as the parent QR image. */
    private static byte[] makePng() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] makeZip(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(text.getBytes(UTF8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
