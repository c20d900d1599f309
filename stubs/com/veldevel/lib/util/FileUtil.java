// Stand-in for com.veldevel.lib.util.FileUtil from the maker's util library (not served); the
// app's own com.selrilia.qlink.util.FileUtil is a different class.
package com.veldevel.lib.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.webkit.MimeTypeMap;

import com.selrilia.qlink.R;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * Local cache path of a file kept on the robot: files/dev/<fileId>_<name>.
     */
    public static String getDevPath(Context context, String remotePath, long fileId) {
        File dir = new File(context.getFilesDir(), "dev");
        dir.mkdirs();
        return new File(dir, fileId + "_" + new File(remotePath).getName()).getPath();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /** Size for display: "512B", "1.5KB", "2.0MB", "1.1GB". */
    public static String fileSizeToString(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.getDefault(), "%.1fGB", bytes / (1024f * 1024f * 1024f));
    }

    /** Icon for a file by the type its extension names. */
    @DrawableRes
    public static int getFileResId(String fileName) {
        String mime = null;
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mime == null) {
            return R.mipmap.icon_file;
        } else if (mime.startsWith("image/")) {
            return R.mipmap.icon_alarmrecord_picture;
        } else if (mime.startsWith("video/")) {
            return R.mipmap.icon_alarmrecord_video;
        } else if (mime.startsWith("audio/")) {
            return R.mipmap.music_icon;
        }
        return R.mipmap.icon_file;
    }
}
