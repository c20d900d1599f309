/*
 * Turns a loaded bitmap into a circle through Glide's TransformationUtils.circleCrop, which draws
 * into bitmaps from the given pool at the requested output size. Glide's memory and disk caches
 * match transforms by equals, hashCode and updateDiskCacheKey, so all three treat every instance
 * as the same transform.
 */
package com.selrilia.qlink.manager;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 将图片裁剪为圆形（头像）
 */
public class GlideCircleTransform extends BitmapTransformation {
    /**
     * A fixed id shared by every instance; changing it stops cached results made under the old id
     * from matching.
     */
    private static final String ID = "com.selrilia.qlink.manager.GlideCircleTransform";
    /**
     * CHARSET comes from Glide's Key interface, so these bytes are the same on every run.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, since the transform has no settings.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the fixed id goes into the disk cache key, matching hashCode and equals.
        messageDigest.update(ID_BYTES);
    }
}
