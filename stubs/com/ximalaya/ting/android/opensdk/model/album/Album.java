// Stand-in for the Ximalaya open SDK's Album model (not served).
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

public class Album {

    @SerializedName("id")
    private long mId;
    @SerializedName("album_title")
    private String mAlbumTitle;
    @SerializedName("album_intro")
    private String mAlbumIntro;
    @SerializedName("album_tags")
    private String mAlbumTags;
    @SerializedName("cover_url_large")
    private String mCoverUrlLarge;

    public long getId() {
        return mId;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public String getAlbumIntro() {
        return mAlbumIntro;
    }

    public String getAlbumTags() {
        return mAlbumTags;
    }

    public String getCoverUrlLarge() {
        return mCoverUrlLarge;
    }
}
