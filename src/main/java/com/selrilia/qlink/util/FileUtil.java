/*
 * Builds per-user storage paths under the app's internal files directory, creating each category
 * folder when it is first needed, and opens a file in another app. Every path helper except the
 * welcome-page one goes through getDirectory, which inserts the current uid, so each user's data
 * stays separate. openFile picks a MIME type from the file extension and chooses a content URI or
 * a file URI depending on the Android version.
 */
package com.selrilia.qlink.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 应用文件路径：files/qhlink/&lt;uid&gt;/&lt;类别&gt;，目录在首次使用时创建
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private static String getDirectory(Context context, String mark) {
        // The uid is read from CommonUtil on every call, so paths follow whichever user is
        // current; mkdirs also creates missing parents, such as qhlink/<uid>, on first use.
        File dir = new File(context.getApplicationContext().getFilesDir() + "/qhlink/" + CommonUtil.getUid(context) + "/" + mark);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 启动页图片，按开始日期命名；目录中只放启动页
     */
    public static String getWelcomPage(Context context, String startDate) {
        // This folder is not under a uid, so splash images are shared by all users; startDate is
        // used as-is as the file name before ".jpg".
        File dir = new File(context.getApplicationContext().getFilesDir() + "/qhlink/welcome");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + "/" + startDate + ".jpg";
    }

    /**
     * 语音文件
     */
    public static String getRecordPath(Context context, long id) {
        // The id becomes the file name; for example, id 42 gives .../record/42.amr.
        return getDirectory(context, "record") + "/" + id + ".amr";
    }

    /**
     * 收到的图片、文件
     */
    public static String getFilePath(Context context, String name) {
        // The name is appended as given; if it contains slashes it points into subfolders that are
        // not created here.
        return getDirectory(context, "file") + "/" + name;
    }

    /**
     * 头像，按uid或文件id命名
     */
    public static String getAvatarPath(Context context, long id) {
        return getDirectory(context, "avatar") + "/" + id + ".jpg";
    }

    /**
     * 收到的视频
     */
    public static String getVideoFilePath(Context context, String name) {
        return getDirectory(context, "video") + "/" + name;
    }

    /**
     * 视频缩略图
     */
    public static String getVideoImgFilePath(Context context, long thumbId) {
        return getDirectory(context, "video_img") + "/" + thumbId + ".jpg";
    }

    /**
     * 小视频目录
     */
    public static String getShortVideoPath(Context context) {
        return getDirectory(context, "short_video");
    }

    /**
     * 用系统中能处理该类型的应用打开文件
     */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // NEW_TASK lets this start an activity even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the failure is only logged and the call
            // returns normally.
            LogUtils.e(TAG, "openFile," + e.getMessage());
        }
    }
}
