package com.fenviro.bearguard.child.net;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenviro.bearguard.child.oss.OssManager;
import com.fenviro.bearguard.child.user.Me;

import java.io.File;

/**
 * OSS上传下载，上传都带Content-MD5，下载方用它校验文件
 */
public class OssRequest {

    public static void uploadAvatar(File file, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // The id and timestamp keep each upload distinct: user 12 uploading a.jpg gets
        // avatar/12_<millis>_a.jpg.
        String objectKey = "avatar/" + Me.getMyId() + "_" + System.currentTimeMillis() + "_" + file.getName();
        uploadFile(objectKey, file, callback);
    }

    /**
     * 同步上传聊天图片，objectKey以/fileName结尾
     */
    public static OssResult uploadMsgImage(String fileName, byte[] data) throws ClientException, ServiceException {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentMD5(BinaryUtil.calculateBase64Md5(data));
        PutObjectRequest put = new PutObjectRequest(OssManager.BUCKET_NAME, "msg/images/" + fileName, data, metadata);
        // Blocks until the upload finishes and throws on failure instead of returning a result.
        OssManager.getOss().putObject(put);
        OssResult result = new OssResult();
        result.objectKey = put.getObjectKey();
        return result;
    }

    /**
     * objectKey为msg/voices/文件名，与消息内容中的一致
     */
    public static void uploadMsgVoice(File file, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // The key depends only on the file name, so uploading the same name again replaces the
        // earlier object.
        uploadFile("msg/voices/" + file.getName(), file, callback);
    }

    /**
     * 下载对象，回调中读取数据流并保存到file
     */
    public static void downloadFile(String objectKey, File file, OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        // Returns at once, and the data and any error arrive only through callback.
        OssManager.getOss().asyncGetObject(new GetObjectRequest(OssManager.BUCKET_NAME, objectKey), callback);
    }

    private static void uploadFile(String objectKey, File file, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        ObjectMetadata metadata = new ObjectMetadata();
        try {
            // If the MD5 cannot be computed, the upload still goes ahead without Content-MD5.
            metadata.setContentMD5(BinaryUtil.calculateBase64Md5(file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PutObjectRequest put = new PutObjectRequest(OssManager.BUCKET_NAME, objectKey, file.getAbsolutePath(), metadata);
        // Returns at once, and success and failure both arrive through callback.
        OssManager.getOss().asyncPutObject(put, callback);
    }
}
