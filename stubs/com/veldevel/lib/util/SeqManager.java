// Stand-in for com.veldevel.lib.util.SeqManager from the maker's util library (not served):
// remembers which request sequence numbers belong to robot move and head-reset commands.
package com.veldevel.lib.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SeqManager {

    private static SeqManager sInstance;

    /** seq → readable label of a move command. */
    public Map<Long, String> mMoveCmdSeq = new ConcurrentHashMap<>();

    /** seq of the last head-reset command. */
    public volatile long mHeadResetSeq;

    public static synchronized SeqManager getInstance() {
        if (sInstance == null) {
            sInstance = new SeqManager();
        }
        return sInstance;
    }
}
