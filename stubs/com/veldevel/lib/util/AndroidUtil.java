// Stand-in for com.veldevel.lib.util.AndroidUtil from the maker's util library (not served):
// device, app and file helpers, only the members the app calls.
package com.veldevel.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidUtil {

    /** Manifest meta-data (application level, integer) holding the build's app store code. */
    private static final String META_APP_STORE = "app_store";

    private static long sLastSeq;

    /**
     * Request sequence number: the current time in ms, raised so that every call gets a new,
     * larger value.
     */
    public static synchronized long getSEQ() {
        long seq = System.currentTimeMillis();
        if (seq <= sLastSeq) {
            seq = sLastSeq + 1;
        }
        sLastSeq = seq;
        return seq;
    }

    /**
     * The app store (channel) code of this build, from the manifest meta-data "app_store";
     * 0 when none is set.
     */
    public static int getAppStore(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        return info.metaData == null ? 0 : info.metaData.getInt(META_APP_STORE, 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when the dotted server version is newer than the current one ("1.2.10" > "1.2.9").
     */
    public static boolean shouldUpdate(String serverVersion, String currentVersion) {
        if (serverVersion == null || serverVersion.length() == 0) {
            return false;
        }
        String[] server = serverVersion.split("\\.");
        String[] current = currentVersion == null ? new String[0] : currentVersion.split("\\.");
        for (int i = 0; i < Math.max(server.length, current.length); i++) {
            long s = i < server.length ? versionPart(server[i]) : 0;
            long c = i < current.length ? versionPart(current[i]) : 0;
            if (s != c) {
                return s > c;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(getLanguage(context));
    }

    public static boolean isKoLanguage(Context context) {
        return "ko".equals(getLanguage(context));
    }

    private static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * "mail" for an e-mail address, "tel" for a phone number (a leading + allowed), else
     * "qlink_id".
     */
    public static String getAccountType(String account) {
        if (StringUtil.checkEmail(account)) {
            return "mail";
        } else if (StringUtil.checkNumber(account.replaceAll("\\+", ""))) {
            return "tel";
        }
        return "qlink_id";
    }

    /**
     * MD5 of the file's content as lower-case hex, or "" when it cannot be read.
     */
    public static String getByteMD5(String filePath) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Rotation of the picture from its EXIF orientation: 0, 90, 180 or 270.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The picture's format as decoded (e.g. "image/png"), or "" when it is not a picture.
     */
    public static String getImageFormat(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return "";
        }
        return options.outMimeType == null ? "" : options.outMimeType;
    }

    /**
     * Date and time of a server time in seconds, e.g. "2018-05-02 14:30:00".
     */
    public static String getNormalTime2(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time * 1000L));
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the bitmap as JPEG to path.
     */
    public static boolean saveMyBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * A dialog without title showing the given content; not shown yet.
     */
    public static Dialog createDialog(Activity activity, View content) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        return dialog;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
