/*
 * Provides blocking HTTP helpers built on HttpURLConnection. httpGet and httpPost return the raw
 * body only for a 200 response, and null for any other status or exception. httpPost2 sends JSON
 * and always returns an HttpResult with the status and body, taking the body from the error stream
 * when the status is 400 or above. Both POST variants open the connection and write the body
 * through post(). Every response is drained by readAll, and the connection is disconnected in
 * finally. Calls block until a response or timeout, so on Android they need a background thread.
 */
package com.selrilia.qlink.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求工具（支付、订单、注销账号等接口）
 */
public class Util {
    private static final String TAG = "Util";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * GET请求
     *
     * @return 返回内容，失败返回null
     */
    public static byte[] httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 yields null, including other 2xx codes such as 201 or 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            LogUtils.e(TAG, "httpGet," + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 表单POST请求
     *
     * @param entity 表单内容，如 uid=1&amp;lang=zh
     * @return 返回内容，失败返回null
     */
    public static byte[] httpPost(String url, String entity) {
        HttpURLConnection connection = null;
        try {
            // entity is sent exactly as given, so it must already be URL-encoded.
            connection = post(url, entity, "application/x-www-form-urlencoded");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            LogUtils.e(TAG, "httpPost," + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * JSON POST请求，返回状态码和内容
     */
    public static HttpResult httpPost2(String url, String json) {
        // Created before the request so the caller still gets an object on failure. statusCode
        // stays 0 if no status was read, and result stays null if the body was not read.
        HttpResult httpResult = new HttpResult();
        HttpURLConnection connection = null;
        try {
            connection = post(url, json, "application/json;charset=utf-8");
            httpResult.statusCode = connection.getResponseCode();
            // The error stream can be null when the server sent no body; the null check then
            // leaves result as null.
            InputStream inputStream = httpResult.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream != null) {
                httpResult.result = new String(readAll(inputStream), "UTF-8");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "httpPost2," + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResult;
    }

    private static HttpURLConnection post(String url, String body, String contentType) throws Exception {
        // A null body is sent as an empty request body.
        byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", contentType);
        // Writing and closing the body here must happen before getResponseCode, which the callers
        // invoke next.
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(data);
        outputStream.close();
        return connection;
    }

    /**
     * Reads in 1 KB chunks until end of stream, then closes the input. The whole body is held in
     * memory.
     */
    private static byte[] readAll(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * HTTP请求结果
     */
    public static class HttpResult {
        /**
         * Both fields are set only inside Util and are read from outside through the getters.
         */
        private int statusCode;
        private String result;

        public int getStatusCode() {
            return statusCode;
        }

        public String getResult() {
            return result;
        }
    }
}
