// Stand-in for com.veldevel.lib.util.SharedPreferencesUtil from the maker's util library (not
// served): one preferences file for the app, read with readSharedPreferences/getValue and
// written with writeSharedPreferences/putValue/commit. The value type follows the default's or
// the value's type.
package com.veldevel.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String NAME = "qlink_preferences";

    private static SharedPreferencesUtil sInstance;

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil();
        }
        return sInstance;
    }

    public void readSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void writeSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public boolean commit() {
        return mEditor != null && mEditor.commit();
    }

    public void putValue(String key, String value) {
        mEditor.putString(key, value);
    }

    public void putValue(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void putValue(String key, long value) {
        mEditor.putLong(key, value);
    }

    public void putValue(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    public String getValue(String key, String defValue) {
        return mPreferences == null ? defValue : mPreferences.getString(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return mPreferences == null ? defValue : mPreferences.getInt(key, defValue);
    }

    public long getValue(String key, long defValue) {
        return mPreferences == null ? defValue : mPreferences.getLong(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return mPreferences == null ? defValue : mPreferences.getBoolean(key, defValue);
    }
}
