// Stand-in for the Ximalaya open SDK's Track model (not served).
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;

public class Track {

    @SerializedName("id")
    private long mRadioId;
    @SerializedName("track_title")
    private String mTrackTitle;
    @SerializedName("duration")
    private int mDuration;
    @SerializedName("play_count")
    private int mPlayCount;

    public long getRadioId() {
        return mRadioId;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    /** Length in seconds. */
    public int getDuration() {
        return mDuration;
    }

    public int getPlayCount() {
        return mPlayCount;
    }
}
