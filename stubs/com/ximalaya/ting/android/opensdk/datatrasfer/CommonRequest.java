// Stand-in for the Ximalaya open SDK's CommonRequest (not served). It answers from the data file
// stubs/ximalaya/opensdk.json (directory set by the system property "stubs.dir", default
// "stubs"): categories, albums filtered by category_id and tracks filtered by album_id, paged
// by page/count (count defaults to the page size set with setDefaultPagesize). Answers are
// delivered on the main thread; a missing file or a bad parameter is reported with onError.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CommonRequest {

    /** onError code for a request the data cannot answer. */
    private static final int ERROR_REQUEST = 604;

    private static CommonRequest sInstance;

    private int mDefaultPageSize = 20;

    public static synchronized CommonRequest getInstance() {
        if (sInstance == null) {
            sInstance = new CommonRequest();
        }
        return sInstance;
    }

    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int pageSize) {
        mDefaultPageSize = pageSize;
    }

    /** All categories, in order_num order. */
    public static void getRecommendCategory(Map<String, String> params, IDataCallBack<HumanRecommendCategoryList> callBack) {
        try {
            List<HumanRecommendCategory> categories = read("categories", null, null, HumanRecommendCategory.class);
            Collections.sort(categories, new Comparator<HumanRecommendCategory>() {
                @Override
                public int compare(HumanRecommendCategory o1, HumanRecommendCategory o2) {
                    return o1.getOrderNum() - o2.getOrderNum();
                }
            });
            success(callBack, new HumanRecommendCategoryList(categories));
        } catch (Exception e) {
            error(callBack, e);
        }
    }

    /** One page of the albums of params "category_id". */
    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        try {
            String categoryId = params.get("category_id");
            List<Album> matching = read("albums", "category_id", Long.parseLong(categoryId), Album.class);
            success(callBack, new AlbumList(categoryId, page(matching, params)));
        } catch (Exception e) {
            error(callBack, e);
        }
    }

    /** One page of the tracks of params "album_id", by id ("sort" asc or desc). */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        try {
            List<Track> matching = read("tracks", "album_id", Long.parseLong(params.get("album_id")), Track.class);
            final boolean desc = "desc".equals(params.get("sort"));
            Collections.sort(matching, new Comparator<Track>() {
                @Override
                public int compare(Track o1, Track o2) {
                    int order = Long.compare(o1.getRadioId(), o2.getRadioId());
                    return desc ? -order : order;
                }
            });
            success(callBack, new TrackList(page(matching, params)));
        } catch (Exception e) {
            error(callBack, e);
        }
    }

    private static <T> List<T> page(List<T> items, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : getInstance().mDefaultPageSize;
        int from = Math.min(items.size(), Math.max(0, (page - 1) * count));
        int to = Math.min(items.size(), from + count);
        return new ArrayList<>(items.subList(from, to));
    }

    /** The entries of a section of the data file, those whose key equals value when key is set. */
    private static <T> List<T> read(String section, String key, Long value, Class<T> type) throws Exception {
        File file = new File(System.getProperty("stubs.dir", "stubs"), "ximalaya/opensdk.json");
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            JsonArray entries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(section);
            Gson gson = new Gson();
            List<T> result = new ArrayList<>();
            for (JsonElement entry : entries) {
                if (key == null || entry.getAsJsonObject().get(key).getAsLong() == value) {
                    result.add(gson.fromJson(entry, type));
                }
            }
            return result;
        } finally {
            reader.close();
        }
    }

    private static <T> void success(final IDataCallBack<T> callBack, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    private static void error(final IDataCallBack<?> callBack, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(ERROR_REQUEST, String.valueOf(e.getMessage()));
            }
        });
    }
}
