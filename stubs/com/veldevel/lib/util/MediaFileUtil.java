// Stand-in for com.veldevel.lib.util.MediaFileUtil from the maker's util library (not served).
package com.veldevel.lib.util;

import android.webkit.MimeTypeMap;

public class MediaFileUtil {

    /** True when the file's extension names an image type. */
    public static boolean isImageFileType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return mime != null && mime.startsWith("image/");
    }
}
