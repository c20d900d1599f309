// Stand-in for the Ximalaya open SDK's TrackList model (not served): one page of an album's
// tracks, in a list the app may add to.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private List<Track> mTracks;

    public TrackList(List<Track> tracks) {
        mTracks = tracks;
    }

    public List<Track> getTracks() {
        return mTracks;
    }
}
