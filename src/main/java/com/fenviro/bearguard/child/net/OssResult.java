package com.fenviro.bearguard.child.net;

/**
 * 上传到OSS的结果
 */
public class OssResult {
    /**
     * Key of the object in the bucket after the upload.
     */
    public String objectKey;
}
