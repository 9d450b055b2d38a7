package com.fenviro.bearguard.child.appmarket;

import java.io.Serializable;

/**
 * downloadUrl is the self route and otherDownloadUrl the other route. The update service treats an
 * app as undownloadable only when both are null or empty.
 */
public class BindApp implements Serializable {

    // 应用唯一id
    public String id;

    // 应用名称
    public String appName;

    // 包名
    public String packageName;

    // 应用版本号
    public int versionCode;

    // 应用版本名称
    public String versionName;

    // 应用文件大小
    public long fileSize;

    // 自身应用下载地址
    public String downloadUrl;

    // 其他线路下载地址
    public String otherDownloadUrl;

    // 应用文件Md5
    public String fileMd5;

    // 应用等级
    public int level;

    // 应用图标地址
    public String iconUrl;

    // 应用描述
    public String appDesc;

    // 更新描述
    public String updateDesc;

    // 标签名称
    public String labelName;

    // 下载总数
    public int downloadTotal;

    // 是否上锁
    public boolean isLock;

    // 是否重装重置
    public boolean isResetSetup;

    // 是否打开网络
    public boolean isOpenNet;
}
