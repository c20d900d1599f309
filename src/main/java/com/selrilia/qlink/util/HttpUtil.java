/*
 * Provides two blocking HTTP helpers with short timeouts: one fetches a response body as UTF-8
 * text, and the other downloads into a file with optional resume. Both report failure as null or
 * false instead of throwing, and both release the connection, and the file where one is open, on
 * every path. Because they block, they have to run off the main thread.
 */
package com.selrilia.qlink.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的HTTP请求，超时时间短，避免阻塞调用者（如启动页计时）
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * The timeout applies to connecting and to each read separately, so a slow but steady download
     * can take much longer than 3 seconds in total.
     */
    private static final int TIMEOUT = 3000;

    /**
     * GET请求，返回内容字符串，失败返回null
     */
    public static String getStringByHttp(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the GET and waits for the headers; any status except 200, such
            // as 204 or 404, returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return outputStream.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.e(TAG, "getStringByHttp," + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 下载文件到destPath，从startOffset处续传
     *
     * @return 是否下载完成
     */
    public static boolean downLoadFileByHttp(String url, String destPath, long startOffset) {
        HttpURLConnection connection = null;
        RandomAccessFile randomAccessFile = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // An offset of 1000 sends "bytes=1000-", asking for everything from byte 1000 on; an
            // offset of 0 sends no Range header.
            if (startOffset > 0) {
                connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
            }
            int code = connection.getResponseCode();
            // Both 200 and 206 are accepted because a server may ignore Range and send the whole
            // file.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return false;
            }
            File file = new File(destPath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            randomAccessFile = new RandomAccessFile(file, "rw");
            // 206 means the body starts at startOffset, so writing resumes there; 200 means the
            // full file, so the existing content is truncated first, meaning an offset of 1000
            // with a 200 reply rewrites the file from byte 0.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                randomAccessFile.seek(startOffset);
            } else {
                randomAccessFile.setLength(0);
            }
            InputStream inputStream = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, len);
            }
            inputStream.close();
            // Closing here lets a write error surface inside the try; the second close in finally
            // then does nothing.
            randomAccessFile.close();
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "downLoadFileByHttp," + e.getMessage());
            return false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
