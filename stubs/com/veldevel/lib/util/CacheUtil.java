// Stand-in for com.veldevel.lib.util.CacheUtil from the maker's util library (not served):
// the process-wide registry of image views waiting for a downloaded file, keyed by file id.
package com.veldevel.lib.util;

import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CacheUtil {

    private static CacheUtil sInstance;

    public Map<Object, Set<ImageView>> mViewMap = new HashMap<>();

    public static synchronized CacheUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CacheUtil();
        }
        return sInstance;
    }
}
