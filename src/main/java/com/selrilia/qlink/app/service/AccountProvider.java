/*
 * Declares a content provider under the fixed authority below, whose CONTENT_URI SyncService
 * passes to notifyChange after each sync run. Every query, insert, update, delete and getType call
 * only logs its name and returns null or 0, so the provider stores and returns no data.
 */
package com.selrilia.qlink.app.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.veldevel.lib.util.Log;

public class AccountProvider extends ContentProvider {

    public static final String AUTHORITY = "com.selrilia.dabao.account";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static final String TABLE_NAME = "data";
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/" + TABLE_NAME);

    private String TAG = "AccountProvider";


    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d(TAG,"AccountProvider->query");
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        Log.d(TAG,"AccountProvider->getType");
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG,"AccountProvider->insert");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG,"AccountProvider->delete");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG,"AccountProvider->update");
        return 0;
    }

    @Override
    public boolean onCreate() {
        return false;
    }
}
