package com.selrilia.qlink.entity;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * File types of the file transfers: 0 chat image, 1 avatar, 2 video, 3 voice record, 10 alarm
 * picture.
 */
public class FileInfo {

    @IntDef({0, 1, 2, 3, 10})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }
}
