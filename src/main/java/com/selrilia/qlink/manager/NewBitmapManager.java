/*
 * Static helpers that load images into ImageViews through Glide, tied to the lifetime of the
 * Activity, Fragment or Context passed as the owner. When the file for a path is not on disk yet,
 * the view shows its default drawable. The request parameters are then stored as view tags, the
 * view is registered under its fileId in CacheUtil's shared mViewMap, and a download is requested
 * through BroadcastManager. When the download answer comes back, loadBitmapResponse reads the
 * tags, reloads each matching view from the new path and drops the fileId entry. fileType 1 uses
 * round, avatar-style options keyed on Constant.BITMAP_MODIFY_TIME.
 */
package com.selrilia.qlink.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.FileInfo;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NewBitmapManager {
    private static final String TAG = "NewBitmapManager";
    /**
     * Shared templates. Every load clones one of them, so changes made for a single call never
     * leak into the shared copies.
     */
    private static RequestOptions iconOptions;
    private static RequestOptions normalOptions;

    /**
     * Shows a drawable resource with fileType 2, so it uses normalOptions and no size override.
     */
    public static void loadBitmap(Object object, @DrawableRes int drawableId, ImageView imageView) {
        loadBitmap(object, drawableId, 0, 0, 2, imageView);
    }

    /**
     * Unlike the path-based loader further down, this one throws rather than returning quietly
     * when the owner or view is null. If the owner is finishing or detached, getRequestManager
     * returns null and nothing is loaded.
     */
    public static void loadBitmap(Object object, @DrawableRes int drawableId, int width, int height, @FileInfo.TYPE int fileType, ImageView imageView) {
        if (imageView == null || object == null) {
            throw new NullPointerException("object or imageView is null reference");
        }
        RequestManager requestManager = getRequestManager(object);
        if (requestManager != null) {
            RequestBuilder<Drawable> requestBuilder = requestManager.load(drawableId);
            RequestOptions options;
            if (fileType == 1) {
                options = iconOptions.clone();
                // Gives the signature a stable value on the first use, so repeated avatar loads
                // share one Glide cache key until a forced reload changes it.
                if (Constant.BITMAP_MODIFY_TIME == null) {
                    Constant.BITMAP_MODIFY_TIME = new Date().getTime();
                }
                options.signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0));
            } else {
                options = normalOptions.clone();
            }
            // Only overrides Glide's size when at least one side is positive. The 0 and 0 passed
            // by the short overloads keep the view's own size.
            if (width > 0 || height > 0) {
                options.override(width, height);
            }
            requestBuilder.apply(options);
            requestBuilder.into(imageView);
        }
    }

    /**
     * Same flow as the overload below with explicit width and height, except for two things. It
     * returns quietly on a null owner, view or empty path instead of throwing. It also resolves
     * the device path through FileUtil.getDevPath and passes mode on to the download request. The
     * tags record width and height as 0, so the reload after download uses no size override.
     */
    public static void loadBitmap(Object object, int mode, String path, long fileId, @FileInfo.TYPE int fileType, @DrawableRes int defaultId, ImageView imageView) {
        if (object == null || TextUtils.isEmpty(path) || imageView == null) {
            return;
        }

        String devPath = FileUtil.getDevPath(imageView.getContext(), path, fileId);

        File file = new File(devPath);
        // A zero-length file counts as missing, so a partial or empty download is fetched again
        // instead of being decoded.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            loadBitmap(object, defaultId, imageView);

            // These tags carry the request across the asynchronous download. loadBitmapResponse
            // reads each one back with a primitive cast, so all six must be set together.
            imageView.setTag(R.id.image_view_object, object);
            imageView.setTag(R.id.image_view_file_id, fileId);
            imageView.setTag(R.id.image_view_default_id, defaultId);
            imageView.setTag(R.id.image_view_file_type, fileType);
            imageView.setTag(R.id.image_view_width, 0);
            imageView.setTag(R.id.image_view_height, 0);

            // Several views waiting on the same file share one set. The download request goes out
            // on every call, whether or not a set already existed.
            Set<ImageView> set = CacheUtil.getInstance().mViewMap.get(fileId);
            if (set == null) {
                set = new HashSet<>();
                CacheUtil.getInstance().mViewMap.put(fileId, set);
            }
            set.add(imageView);

            BroadcastManager.fileDownloadRequest(imageView.getContext(), mode, devPath, fileId, fileType, AndroidUtil.getSEQ());
        } else {
            loadBitmap(object, devPath, defaultId, fileType, imageView);
        }
    }

    public static void loadBitmapForAvatar(Object object, int uid, long fileId, @DrawableRes int defaultId, ImageView imageView) {
        loadBitmapForAvatar(object, uid, fileId, defaultId, imageView, false);
    }

    /**
     * With force set, the avatar file is deleted and BITMAP_MODIFY_TIME is moved to now. The
     * existence check then fails and starts a fresh download, and the new signature stops Glide
     * from reusing its cached round avatar.
     */
    public static void loadBitmapForAvatar(Object object, int uid, long fileId, @DrawableRes int defaultId, ImageView imageView, boolean force) {
        Log.i(TAG, "loadBitmapForAvatar,uid=" + uid + ",fileId=" + fileId + ",reset=" + force);
        String devPath = com.selrilia.qlink.util.FileUtil.getAvatarPath(imageView.getContext(), uid);
        if (force) {
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
            FileUtil.delete(devPath);
        }
        loadBitmap(object, devPath, fileId, defaultId, 1, imageView);
    }

    public static void loadBitmap(Object object, long fileId, @DrawableRes int drawableId, @FileInfo.TYPE int fileType, ImageView imageView) {
        // The local path comes from getAvatarPath, keyed here by fileId.
        String filePath = com.selrilia.qlink.util.FileUtil.getAvatarPath(imageView.getContext(), fileId);
        loadBitmap(object, filePath, fileId, drawableId, fileType, imageView);
    }

    public static void loadBitmap(Object object, String filePath, long fileId, @DrawableRes int defaultId, int fileType, ImageView imageView) {
        loadBitmap(object, filePath, fileId, defaultId, 0, 0, fileType, imageView);
    }

    /**
     * Throws on a null owner or view. Otherwise it either loads the existing file at the given
     * size or shows the default, registers the view and asks for the file. The width and height
     * tags keep the requested size for the reload.
     */
    public static void loadBitmap(Object object, String filePath, long fileId, @DrawableRes int defaultId, int width, int height, int fileType, ImageView imageView) {
        if (imageView == null || object == null) {
            throw new NullPointerException("object or imageView is null reference");
        }
        File file = new File(filePath);
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            loadBitmap(object, defaultId, 0, 0, fileType, imageView);

            imageView.setTag(R.id.image_view_object, object);
            imageView.setTag(R.id.image_view_file_id, fileId);
            imageView.setTag(R.id.image_view_default_id, defaultId);
            imageView.setTag(R.id.image_view_file_type, fileType);
            imageView.setTag(R.id.image_view_width, width);
            imageView.setTag(R.id.image_view_height, height);

            Set<ImageView> set = CacheUtil.getInstance().mViewMap.get(fileId);
            if (set == null) {
                set = new HashSet<>();
                CacheUtil.getInstance().mViewMap.put(fileId, set);
            }
            set.add(imageView);

            BroadcastManager.fileDownloadRequest(imageView.getContext(), file.getPath(), fileId, fileType, AndroidUtil.getSEQ());
        } else {
            loadBitmap(object, filePath, defaultId, width, height, fileType, imageView);
        }
    }

    public static void loadBitmap(Object object, String path, @DrawableRes int drawableId, @FileInfo.TYPE int fileType, ImageView imageView) {
        loadBitmap(object, path, drawableId, 0, 0, fileType, imageView);
    }

    /**
     * Loads a file that is already on disk. The same drawable serves as both placeholder and error
     * image, replacing the defaults from the template. It returns quietly when the owner is null
     * or no longer able to load.
     */
    public static void loadBitmap(Object object, String path, @DrawableRes int drawableId, int width, int height, @FileInfo.TYPE int fileType, ImageView imageView) {
        Log.i(TAG, "object=" + object + ",imageView=" + imageView + ",path=" + path);
        if (imageView == null || object == null) {
            return;
        }

        RequestManager requestManager = getRequestManager(object);
        if (requestManager == null) {
            return;
        }

        // Takes everything from the last dot to the end of the path. "a/b.GIF" gives ".GIF", which
        // matches case-insensitively, so the image is loaded as an animated GIF. "photo" gives "",
        // and "dir.v2/photo" gives ".v2/photo"; both load as a still bitmap.
        String fileSuffix = path.contains(".") ? path.substring(path.lastIndexOf("."), path.length()) : "";
        RequestBuilder requestBuilder = ".gif".equalsIgnoreCase(fileSuffix) ? requestManager.asGif().load(path) : requestManager.asBitmap().load(path);

        RequestOptions options;
        if (fileType == 1) {
            options = iconOptions.clone();
            if (Constant.BITMAP_MODIFY_TIME == null) {
                Constant.BITMAP_MODIFY_TIME = new Date().getTime();
            }
            options.signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0));
        } else {
            options = normalOptions.clone();
        }
        options.error(drawableId);
        options.placeholder(drawableId);

        if (width > 0 || height > 0) {
            options.override(width, height);
        }
        requestBuilder.apply(options);
        requestBuilder.into(imageView);
    }

    /**
     * Lets callers fix the avatar signature time before any load runs, without changing a value
     * that is already set.
     */
    public static void checkModifyTime() {
        if (Constant.BITMAP_MODIFY_TIME == null) {
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
        }
    }

    /**
     * Called with the download result. It returns when the fileId has no waiting views, the result
     * is nonzero or the path is empty. The reload inside the loop uses the path-based loader,
     * which never touches mViewMap, so iterating the set here is not disturbed.
     */
    public static void loadBitmapResponse(int result, String path, long fileId, int fileType, long seq) {
        if (!CacheUtil.getInstance().mViewMap.containsKey(fileId) || result != 0 || TextUtils.isEmpty(path)) {
            return;
        }
        Set<ImageView> set = CacheUtil.getInstance().mViewMap.get(fileId);
        if (set == null) {
            return;
        }
        for (ImageView imageView : set) {
            if (imageView == null) {
                continue;
            }
            Object object = imageView.getTag(R.id.image_view_object);

            // A view whose owner Activity is finishing or destroyed gets its tags cleared and is
            // not reloaded, since getRequestManager would refuse to load for it anyway.
            if (isFinishing(getContext(object))) {
                clearTag(imageView);
                continue;
            }
            long tagFileId = (long) imageView.getTag(R.id.image_view_file_id);
            int defaultId = (int) imageView.getTag(R.id.image_view_default_id);
            int tagFileTye = (int) imageView.getTag(R.id.image_view_file_type);
            int tagWidth = (int) imageView.getTag(R.id.image_view_width);
            int tagHeight = (int) imageView.getTag(R.id.image_view_height);
            // A view reused for another file since it was registered carries a different tag
            // fileId and is skipped. Tags are cleared after a matching view is reloaded and the set
            // is dropped from the map, so a later response for the same fileId no longer reloads it.
            if (tagFileId == fileId && fileType == tagFileTye) {
                loadBitmap(object, path, defaultId, tagWidth, tagHeight, tagFileTye, imageView);
                clearTag(imageView);
            }
        }
        CacheUtil.getInstance().mViewMap.remove(fileId);
    }

    /**
     * Resets the tags to typed zeros rather than null: 0L for the fileId and 0 for the ints. The
     * casts in loadBitmapResponse then unbox a number instead of failing on null, and a fileId of
     * 0 will not match a real response.
     */
    public static void clearTag(ImageView imageView) {
        if (imageView != null) {
            imageView.setTag(R.id.image_view_object, null);
            imageView.setTag(R.id.image_view_file_id, 0L);
            imageView.setTag(R.id.image_view_default_id, 0);
            imageView.setTag(R.id.image_view_file_type, 0);
            imageView.setTag(R.id.image_view_width, 0);
            imageView.setTag(R.id.image_view_height, 0);
        }
    }

    //删除界面
    public static void removeObject(Object object) {
        if (object == null) {
            return;
        }
        Map<Object, Set<ImageView>> mViewMap = CacheUtil.getInstance().mViewMap;
        if (mViewMap == null) {
            return;
        }
        for (Map.Entry<Object, Set<ImageView>> entry : mViewMap.entrySet()) {
            Set<ImageView> set = entry.getValue();
            for (Iterator<ImageView> iterator = set.iterator(); iterator.hasNext(); ) {
                ImageView imageView = iterator.next();
                if (imageView == null) {
                    continue;
                }
                Object tag = imageView.getTag(R.id.image_view_object);
                if (object.equals(tag)) {
                    Log.i(TAG, "removeObject");
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Follows the same owner checks as getRequestManager but returns GlideApp's generated request
     * type. A FragmentActivity that is finishing or destroyed falls through to the final null.
     */
    private static GlideRequests getGlideRequests(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) object;
            if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
                return GlideApp.with(fragmentActivity);
            }
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return GlideApp.with(fragment);
        } else if (object instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return GlideApp.with(fragment);
        } else if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return GlideApp.with(activity);
            }
            return null;
        } else if (object instanceof Context) {
            return GlideApp.with((Context) object);
        }
        return null;
    }

    private static RequestManager getRequestManager(Object object) {
        if (object == null) {
            return null;
        }
        // FragmentActivity is tested before Activity, and Activity before Context, because each is
        // a subclass of the next. A broader test placed first would skip the finishing and
        // destroyed checks.
        if (object instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) object;
            if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
                return Glide.with(fragmentActivity);
            }
            return null;
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            // A fragment with no Activity is not attached, so no load is started for it.
            if (fragment.getActivity() == null) {
                return null;
            }
            return Glide.with(fragment);
        } else if (object instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
            if (fragment.getActivity() == null) {
                return null;
            }
            return Glide.with(fragment);
        } else if (object instanceof Activity) {
            Activity activity = (Activity) object;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return Glide.with(activity);
            }
            return null;
        } else if (object instanceof Context) {
            return Glide.with((Context) object);
        }
        return null;
    }

    /**
     * Returns the Activity behind the owner, or null for a detached fragment or an unknown type.
     */
    private static Context getContext(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof FragmentActivity) {
            return (FragmentActivity) object;
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            return fragment.getActivity();
        } else if (object instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
            return fragment.getActivity();
        } else if (object instanceof Activity) {
            return (Activity) object;
        } else if (object instanceof Context) {
            return (Context) object;
        }
        return null;
    }

    /**
     * Only an Activity can be finishing here. A null or non-Activity context counts as alive, so
     * its views are still reloaded.
     */
    private static boolean isFinishing(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    static {
        // The avatar style: centre-cropped, made round by GlideCircleTransform, with the default
        // avatar as placeholder and error image. RESOURCE disk caching stores the transformed
        // result, so a cached avatar is not decoded and cropped again.
        iconOptions = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.icon_default_avatar)
                .placeholder(R.mipmap.icon_default_avatar)
                .priority(Priority.HIGH)
                .optionalTransform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        normalOptions = new RequestOptions()
                .error(R.mipmap.icon_chat_default_image)
                .placeholder(R.mipmap.icon_chat_default_image)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }
}
