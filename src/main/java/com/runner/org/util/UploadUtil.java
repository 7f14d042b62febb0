/*
 * Sends files and text fields as one multipart/form-data POST on the application's executor.
 * upload is the shared core, fed by both uploadFile and UploadMoreUtil. It copies the path list
 * and checks every file before connecting, reports the total size, then streams each file under
 * its form name while reporting a running byte count. It ends by calling onUploadDone with code 1
 * and the reply body, or with an error code and message. The listener callbacks arrive on the pool
 * thread, and requestTime records the last upload's duration in seconds.
 */
package com.runner.org.util;

import com.runner.org.application.ImageLoaderApp;
import com.runner.org.util.mine.CcStreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件（multipart/form-data POST），在应用线程池里执行，监听器在该线程收到结果
 */
public class UploadUtil {

    /**
     * One random boundary per process, so it is unlikely to appear in the file data; the same
     * value goes in the Content-Type header and between the parts.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /** 上传成功 */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    /** 文件不存在 */
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /** 服务器出错或网络异常 */
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static UploadUtil uploadUtil;
    /** 最近一次上传的耗时（秒） */
    private static int requestTime = 0;

    private OnUploadProcessListener onUploadProcessListener;

    public static UploadUtil getInstance() {
        if (uploadUtil == null)
            uploadUtil = new UploadUtil();
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /** 上传一个文件，fileKey 为文件的表单名，param 为其它表单字段 */
    public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> param) {
        // Wraps one file as a one-element list and uses the listener currently set on this
        // instance.
        upload(Collections.singletonList(filePath), new String[]{fileKey}, requestURL, param,
                onUploadProcessListener);
    }

    public static int getRequestTime() {
        return requestTime;
    }

    /** 上传 filePaths，第i个文件的表单名为 fileKeys[i]（UploadMoreUtil 也用） */
    static void upload(List<String> filePaths, final String[] fileKeys, final String requestURL,
                       final Map<String, String> param, final OnUploadProcessListener listener) {
        // The list is copied so callers can change theirs after upload returns.
        final List<String> paths = new ArrayList<String>(filePaths);
        ImageLoaderApp.getIns().executorService.execute(new Runnable() {
            @Override
            public void run() {
                List<File> files = new ArrayList<File>();
                int fileSize = 0;
                for (String path : paths) {
                    File file = new File(path);
                    // All paths are checked first, and one missing file ends the whole upload with
                    // code 2 before any network use. For example, paths a.png and gone.png report
                    // gone.png and send nothing.
                    if (!file.isFile()) {
                        listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在：" + path);
                        return;
                    }
                    files.add(file);
                    fileSize += file.length();
                }
                // The total passed here is the sum of the lengths of all files.
                listener.initUpload(fileSize);
                long start = System.currentTimeMillis();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    // Chunked streaming sends the body as it is written instead of buffering it
                    // all in memory, so no Content-Length is needed in advance.
                    conn.setChunkedStreamingMode(8192);
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    // Text fields go first, each as a part with a name header, a blank line and
                    // the UTF-8 value. param must not be null.
                    for (Map.Entry<String, String> entry : param.entrySet()) {
                        out.write((PREFIX + BOUNDARY + LINE_END
                                + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
                                + LINE_END + LINE_END + entry.getValue() + LINE_END).getBytes("UTF-8"));
                    }
                    int uploadSize = 0;
                    byte[] buffer = new byte[8192];
                    // fileKeys must have at least files.size() entries, in the same order as
                    // filePaths.
                    for (int i = 0; i < files.size(); i++) {
                        File file = files.get(i);
                        out.write((PREFIX + BOUNDARY + LINE_END
                                + "Content-Disposition: form-data; name=\"" + fileKeys[i]
                                + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                                + "Content-Type: application/octet-stream" + LINE_END + LINE_END)
                                .getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        try {
                            // uploadSize keeps counting across files, so onUploadProcess gets a
                            // running total: two 8192-byte files report 8192 and then 16384.
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                uploadSize += n;
                                listener.onUploadProcess(uploadSize);
                            }
                        } finally {
                            in.close();
                        }
                        // A CRLF ends each file part before the next boundary.
                        out.write(LINE_END.getBytes("UTF-8"));
                    }
                    // The closing boundary has two trailing dashes, marking the end of the body.
                    out.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's answer, so requestTime covers both
                    // sending and the reply.
                    int code = conn.getResponseCode();
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    // Only status 200 reads the body, which is passed as the message with code 1.
                    // Any other status gives code 3 and a text naming the status.
                    if (code == 200) {
                        String result = new String(CcStreamUtil.stream2bytes(conn.getInputStream()), "UTF-8");
                        conn.disconnect();
                        listener.onUploadDone(UPLOAD_SUCCESS_CODE, result);
                    } else {
                        conn.disconnect();
                        listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + code);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network errors and unreadable files report code 3 with the exception
                    // message.
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Callbacks run on the executor thread, so an implementation that touches views must post to
     * the main thread, as PostCreateActivity does through its Handler.
     */
    public interface OnUploadProcessListener {
        /** 上传结束，responseCode 为1时 message 为服务器回复 */
        void onUploadDone(int responseCode, String message);

        /** 已上传的字节数 */
        void onUploadProcess(int uploadSize);

        /** 要上传的总字节数 */
        void initUpload(int fileSize);
    }
}
