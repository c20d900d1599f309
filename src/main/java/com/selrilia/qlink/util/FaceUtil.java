/*
 * Maps the emoticon names carried in messages to a drawable and to bracketed display text. Three
 * parallel tables are combined into Face objects once, inside a single lazily created instance
 * built from the application context, and each lookup scans that list by name.
 */
package com.selrilia.qlink.util;

import android.content.Context;

import com.selrilia.qlink.R;
import com.veldevel.net.Face;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情：消息中发送表情的名称，显示时换成图片和文字
 */
public class FaceUtil {
    private static FaceUtil mInstance;

    /**
     * NAMES, RES_IDS and TEXT_IDS are matched by index; the constructor loops over NAMES.length,
     * so the other two tables must be at least as long and in the same order.
     */
    private static final String[] NAMES = {
            "smile", "laugh", "shy", "cry", "angry", "surprise", "sleepy", "love", "kiss",
            "sweat", "proud", "cool", "naughty", "sad", "doubt", "dizzy", "bye"
    };

    private static final int[] RES_IDS = {
            R.mipmap.face_smile, R.mipmap.face_laugh, R.mipmap.face_shy, R.mipmap.face_cry,
            R.mipmap.face_angry, R.mipmap.face_surprise, R.mipmap.face_sleepy, R.mipmap.face_love,
            R.mipmap.face_kiss, R.mipmap.face_sweat, R.mipmap.face_proud, R.mipmap.face_cool,
            R.mipmap.face_naughty, R.mipmap.face_sad, R.mipmap.face_doubt, R.mipmap.face_dizzy,
            R.mipmap.face_bye
    };

    private static final int[] TEXT_IDS = {
            R.string.face_smile, R.string.face_laugh, R.string.face_shy, R.string.face_cry,
            R.string.face_angry, R.string.face_surprise, R.string.face_sleepy, R.string.face_love,
            R.string.face_kiss, R.string.face_sweat, R.string.face_proud, R.string.face_cool,
            R.string.face_naughty, R.string.face_sad, R.string.face_doubt, R.string.face_dizzy,
            R.string.face_bye
    };

    private List<Face> mFaceList;

    private FaceUtil(Context context) {
        mFaceList = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            // Display text is resolved once, here, in the language current at first use; later
            // language changes keep the old text.
            mFaceList.add(new Face(NAMES[i], RES_IDS[i], context.getString(TEXT_IDS[i])));
        }
    }

    /**
     * Only the application context is passed to the constructor, and the list is built once, so
     * the strings come from whichever call happens first.
     */
    public static FaceUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FaceUtil.class) {
                if (mInstance == null) {
                    mInstance = new FaceUtil(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public List<Face> getFaceList() {
        return mFaceList;
    }

    /**
     * 表情名称对应的图片，未知的返回0
     */
    public int getResId(String name) {
        // A linear scan with exact, case-sensitive matching; "Smile" or an unknown name gives 0,
        // which callers must treat as having no image.
        for (Face face : mFaceList) {
            if (face.getName().equals(name)) {
                return face.getResId();
            }
        }
        return 0;
    }

    /**
     * 表情名称对应的显示文字，如[微笑]；未知的原样返回
     */
    public String getText(String name) {
        for (Face face : mFaceList) {
            if (face.getName().equals(name)) {
                // For example, "smile" becomes "[" plus the face_smile string plus "]"; an unknown
                // name comes back unchanged, without brackets.
                return "[" + face.getText() + "]";
            }
        }
        return name;
    }
}
