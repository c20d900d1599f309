/*
 * Collects usage and error events and sends them to a statistics endpoint on the MPS server.
 * Single events are passed to DACode, the list overloads store batches through FunctionDBManager
 * and ErrorDBManager, and uploadEvent, on a new thread, reads each table, builds a JSON array,
 * posts it as a form with a type flag, and clears the table only when the post returned a
 * response. The list writers are static synchronized, so they lock the class object, and the
 * upload holds that same lock, so no rows can be added between a query and the delete that follows
 * it.
 */
package com.selrilia.qlink.util;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.QHApplication;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.ErrorBean;
import com.selrilia.qlink.entity.FunctionBean;
import com.selrilia.qlink.manager.db.ErrorDBManager;
import com.selrilia.qlink.manager.db.FunctionDBManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据统计：功能使用和错误记录先写入本地数据库，登录后上传到统计服务器
 */
public class DataStatisticsUtil {
    private static final String TAG = "DataStatisticsUtil";

    /**
     * 记录一次功能使用
     *
     * @param page     页面id(DACode.PAGE_*)
     * @param function 功能id
     */
    public static void writeFunctionToDB(int page, int function, Context context) {
        // Only page and function are set here; the record is then handed to DACode instead of
        // being written to the database directly.
        FunctionBean functionBean = new FunctionBean();
        functionBean.setPage(page);
        functionBean.setFunction(function);
        DACode.getInstance().addData(functionBean);
    }

    /**
     * 记录一条错误
     *
     * @param type 错误级别
     */
    public static void writeErrorToDB(int type, String msg) {
        // Same path as function records: only level and message are set before the record goes to
        // DACode.
        ErrorBean errorBean = new ErrorBean();
        errorBean.setLevel(type);
        errorBean.setMessage(msg);
        DACode.getInstance().addData(errorBean);
    }

    /**
     * Rows are added one by one under the class lock that uploadEvent also takes, so an upload's
     * delete never falls in the middle of a batch.
     */
    public static synchronized void writeFunctionToDB(LinkedList<FunctionBean> list) {
        FunctionDBManager functionDBManager = FunctionDBManager.getInstance(QHApplication.getApplication());
        for (FunctionBean functionBean : list) {
            functionDBManager.add(functionBean);
        }
    }

    /**
     * Unlike function records, the whole error list goes to the database in a single call, under
     * the same class lock.
     */
    public static synchronized void writeErrorToDB(LinkedList<ErrorBean> list) {
        ErrorDBManager.getInstance(QHApplication.getApplication()).add(list);
    }

    /**
     * 上传本地的统计记录，成功后删除
     */
    public static void uploadEvent(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FunctionDBManager functionDBManager = FunctionDBManager.getInstance(context);
                ErrorDBManager errorDBManager = ErrorDBManager.getInstance(context);
                // The URL is resolved before taking the lock; when server info is missing it is
                // "", new URL("") then throws inside submitPostData and null comes back, so
                // nothing is deleted and the records wait for a later upload.
                String url = getUploadServerUrl(context);
                // The lock is held across query, post and delete for both tables, so list writers
                // wait until the whole upload, including up to two network round trips, has
                // finished.
                synchronized (DataStatisticsUtil.class) {
                try {
                    List<FunctionBean> functionList = functionDBManager.query();
                    if (functionList != null && !functionList.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        for (FunctionBean functionBean : functionList) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("page", functionBean.getPage());
                            jsonObject.put("function", functionBean.getFunction());
                            jsonObject.put("time", functionBean.getTime());
                            jsonArray.put(jsonObject);
                        }
                        // Type 0 marks function records; the delete clears every function row,
                        // which matches what was sent because the lock keeps new rows out until it
                        // finishes.
                        if (submitPostData(url, getParams(jsonArray, 0), "utf-8") != null) {
                            functionDBManager.deleteAllFunctionRecord();
                        }
                    }
                    List<ErrorBean> errorList = errorDBManager.query();
                    if (errorList != null && !errorList.isEmpty()) {
                        JSONArray jsonArray = new JSONArray();
                        for (ErrorBean errorBean : errorList) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("level", errorBean.getLevel());
                            jsonObject.put("message", errorBean.getMessage());
                            jsonObject.put("time", errorBean.getTime());
                            jsonArray.put(jsonObject);
                        }
                        // Type 1 marks error records; since both sections share one try block, an
                        // exception while sending function records skips this section too.
                        if (submitPostData(url, getParams(jsonArray, 1), "utf-8") != null) {
                            errorDBManager.deleteAllErrorRecord();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "uploadEvent," + e.getMessage());
                }
                }
            }
        }).start();
    }

    /**
     * @param type 0功能记录，1错误记录，2版本信息
     */
    private static Map<String, Object> getParams(JSONArray data, int type) {
        // data is stored as a JSONArray object; submitPostData turns it into JSON text with
        // String.valueOf before URL-encoding, so the server receives uid, type and a JSON array
        // string as form fields.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", Constant.UID);
        params.put("data", data);
        params.put("type", type);
        return params;
    }

    /**
     * 统计服务器地址（MPS服务器）
     */
    public static String getUploadServerUrl(Context context) {
        ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
        // Returns "" when the server info, host or port is missing or zero; the port is formatted
        // with Locale.US so it always comes out in ASCII digits, whatever the device language.
        if (serverInfo == null || TextUtils.isEmpty(serverInfo.getMpsServer()) || serverInfo.getMpsServerPort() == 0) {
            return "";
        }
        return String.format(Locale.US, "http://%s:%d/api/v1/ct/upload/addStatistics",
                serverInfo.getMpsServer(), serverInfo.getMpsServerPort());
    }

    /**
     * 以表单方式POST提交数据
     *
     * @return 服务器返回的内容，失败返回null
     */
    public static String submitPostData(String url, Map<String, Object> params, String encode) {
        HttpURLConnection connection = null;
        try {
            // Builds key=value pairs joined by "&", with only the values URL-encoded; for example,
            // the type entry of an error upload becomes type=1. Map order does not matter for a
            // form body.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), encode));
            }
            // The body bytes use the same charset as the encoding, and Content-Length is their
            // byte count, not the string's character count.
            byte[] data = body.toString().getBytes(encode);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            // Any status other than 200 yields null; on 200 the body is read in full, so even an
            // empty reply returns "" and counts as success for uploadEvent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            return new String(byteArrayOutputStream.toByteArray(), encode);
        } catch (Exception e) {
            LogUtils.e(TAG, "submitPostData," + e.getMessage());
            return null;
        } finally {
            // disconnect runs on every exit path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
