// Stand-in for the Ximalaya open SDK's AlbumList model (not served): one page of a category's
// albums.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {

    private String mCategoryId;
    private List<Album> mAlbums;

    public AlbumList(String categoryId, List<Album> albums) {
        mCategoryId = categoryId;
        mAlbums = albums;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public List<Album> getAlbums() {
        return mAlbums;
    }
}
