// Stand-in for com.veldevel.lib.util.BitmapUtil from the maker's util library (not served).
package com.veldevel.lib.util;

import android.graphics.BitmapFactory;

import com.veldevel.lib.entity.Size;

public class BitmapUtil {

    /** Width and height of the picture at imagePath, or null when it is not a picture. */
    public static Size getBitmapSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Size(options.outWidth, options.outHeight);
    }
}
