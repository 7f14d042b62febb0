/*
 * A lazily created shared instance forwards a multi-file upload to UploadUtil.upload, together
 * with the listener last set on it. Because the instance and its listener are shared, set the
 * listener just before each upload, as PostCreateActivity does.
 */
package com.runner.org.util;

import java.util.List;
import java.util.Map;

/**
 * 一次上传多个文件（与 UploadUtil 同一套上传）
 */
public class UploadMoreUtil {

    private static UploadMoreUtil uploadMoreUtil;

    private OnUploadMoreProcessListener onUploadMoreProcessListener;

    public static UploadMoreUtil getInstance() {
        if (uploadMoreUtil == null)
            uploadMoreUtil = new UploadMoreUtil();
        return uploadMoreUtil;
    }

    public void setOnUploadMoreProcessListener(OnUploadMoreProcessListener onUploadMoreProcessListener) {
        this.onUploadMoreProcessListener = onUploadMoreProcessListener;
    }

    /** 第i个文件的表单名为 fileKeys[i]，param 为其它表单字段 */
    public void uploadFileByFileUrls(List<String> filePaths, String[] fileKeys, String requestURL,
                                     Map<String, String> param) {
        // Returns at once while the work runs on the application's thread pool. The listener is
        // captured now, so setting another one later does not redirect this upload.
        UploadUtil.upload(filePaths, fileKeys, requestURL, param, onUploadMoreProcessListener);
    }

    /**
     * Adds no methods, so an implementation of it is also an UploadUtil.OnUploadProcessListener
     * and can be passed to upload.
     */
    public interface OnUploadMoreProcessListener extends UploadUtil.OnUploadProcessListener {
    }
}
