/*
 * Shrinks an image file to fit inside a bounding box and saves it as a JPEG in the app cache,
 * returning the new path, or the input path on any failure. The file is decoded twice: first for
 * its size only, to choose a power-of-two sample size, and then for real, followed by an exact
 * scale-down to the box.
 */
package com.selrilia.qlink.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * 把图片缩小到maxWidth x maxHeight以内，另存为JPEG
     *
     * @return 压缩后文件的路径；失败时返回原路径
     */
    public static String compressBitmap(Context context, String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still meet or exceed either limit;
        // for 4000x3000 into 1280x720, 2000>=1280 gives 2, then 750>=720 gives 4, then 500 and 375
        // both stop it, so the image decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The scale is capped at 1, so the image is never enlarged; continuing the example, min(1,
        // 1280/1000, 720/750) = 0.96 gives 960x720.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the current time in milliseconds, so repeated calls normally produce
        // separate files in the compress folder.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            return file.getPath();
        } catch (Exception e) {
            LogUtils.e(TAG, "compressBitmap," + e.getMessage());
            return path;
        } finally {
            // The bitmap is recycled on both success and failure; only the written file is left
            // behind.
            bitmap.recycle();
        }
    }
}
