/*
 * Opens the local statistics database and creates the appevent table that AppEventDBManager stores
 * event rows in.
 */
package com.selrilia.qlink.manager.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库表appevent
 */
@SuppressLint("SdCardPath")
class AppEventDBHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper together with the file name; onCreate runs only when the database
     * file does not exist yet.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "statistics.db";
    public static final String TAB_NAME = "appevent";

    public static final String COL_ID = "id";
    public static final String COL_FROM_PAGE = "from_page";
    public static final String COL_EVENT = "event";
    public static final String COL_EVENT_CODE = "event_code";
    public static final String COL_APP_VERSION = "app_version";
    public static final String COL_SYS_VERSION = "sys_version";
    public static final String COL_TIME = "time";

    public AppEventDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        onCreateAppEvent(database);
    }

    private void onCreateAppEvent(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
        // AUTOINCREMENT makes each new id larger than any id used before, even after deletes, so
        // ordering by id is insertion order and "id <= n" in the manager removes exactly the
        // oldest rows up to n.
        database.execSQL("CREATE TABLE " + TAB_NAME + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_FROM_PAGE + " INT, " + COL_EVENT + " TEXT, " + COL_EVENT_CODE + " INT, " + COL_TIME + " TEXT " + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
