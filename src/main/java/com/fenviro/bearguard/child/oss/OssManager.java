package com.fenviro.bearguard.child.oss;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.fenviro.bearguard.child.net.UrlConstants;

/**
 * 阿里云OSS客户端，凭证由STS服务(UrlConstants.STS_SERVER_URL)发放。
 * 系统属性bearguard.server设置时(须为IP地址)，节点和公开地址都换到该地址下：SDK按Host头指明bucket，
 * 公开地址为该地址下的bucket/objectKey。
 */
public class OssManager {
    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    public static final String BUCKET_NAME = "bearguard";

    private static final String SERVER = System.getProperty("bearguard.server");

    private static OSS mOss;

    /**
     * 在Application.onCreate中调用
     */
    public static void init(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        String endpoint = ENDPOINT;
        if (SERVER != null) {
            endpoint = SERVER.substring(0, SERVER.length() - 1);
            // 以IP为节点时，SDK用Host头指明bucket
            conf.setIpWithHeader(BUCKET_NAME + "." + Uri.parse(ENDPOINT).getHost());
        }
        // mOss stays null until init runs, so getOss returns null before that.
        mOss = new OSSClient(context.getApplicationContext(), endpoint,
                new OSSAuthCredentialsProvider(UrlConstants.STS_SERVER_URL), conf);
    }

    public static OSS getOss() {
        return mOss;
    }

    /**
     * 公共读的对象地址，objectKey为空时原样返回
     */
    public static String getPublicUrl(String objectKey) {
        if (TextUtils.isEmpty(objectKey)) {
            return objectKey;
        }
        if (SERVER != null) {
            return SERVER + BUCKET_NAME + "/" + objectKey;
        }
        return "https://" + BUCKET_NAME + "." + Uri.parse(ENDPOINT).getHost() + "/" + objectKey;
    }
}
