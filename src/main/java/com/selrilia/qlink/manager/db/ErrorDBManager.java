/*
 * Stores error log entries in the error_record table and reads them back through one shared
 * instance whose public methods are synchronized. Entries pass through wrapErrorBean on the way
 * in, which stamps them with the current UID and time, and through parseErrorBeanByCursor on the
 * way out. In a batch add, an entry whose insert fails is handed back to the DACode queue instead
 * of being dropped.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.ErrorBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 操作错误日志数据库类
 */
public class ErrorDBManager {
    private static final String TAG = "ErrorDBManager";

    /**
     * Volatile for the double-checked locking in getInstance; as in DBHelper, only the first
     * caller's application context is used.
     */
    private static volatile ErrorDBManager mInstance;

    private DBHelper mDBHelper;

    public static ErrorDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ErrorDBManager.class) {
                if (mInstance == null) {
                    mInstance = new ErrorDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private ErrorDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * 添加错误日志到数据库中
     */
    public synchronized long add(ErrorBean errorBean) {
        if (errorBean == null) {
            // -1 is also the value SQLiteDatabase.insert returns on failure, so callers test one
            // sentinel for both cases.
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // 获取内容
        ContentValues values = wrapErrorBean(errorBean);
        if (values == null) {
            return -1;
        }
        long result = db.insert("error_record", null, values);
        Log.i(TAG, "add: 插入日志到数据库，result:" + result);
        return result;
    }

    /**
     * 添加多条错误日志到数据库中
     */
    public synchronized void add(LinkedList<ErrorBean> errorBeanList) {
        if (errorBeanList == null || errorBeanList.size() == 0) {
            return;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Entries are inserted one by one without a transaction, so a failure partway through
        // keeps the rows already written. After a failed entry is requeued, the loop goes on to
        // the next one.
        for (ErrorBean errorBean : errorBeanList) {
            // 获取内容
            ContentValues values = wrapErrorBean(errorBean);
            if (values == null) {
                // A null entry ends the whole batch, and the entries after it are neither inserted
                // nor handed back to DACode.
                return;
            }
            if (db.insert("error_record", null, values) == -1) {
                // 插入错误记录表失败，重新将数据回写到队列 DACode 中
                DACode.getInstance().addData(errorBean);
            }
        }
    }


    /**
     * 查询日志列表
     */
    public synchronized List<ErrorBean> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("error_record", null, null, null, null, null, null);
        // Reads every row with all columns. The result is null, not an empty list, when the table
        // is empty, which is why the log line checks for null.
        List<ErrorBean> errorBeanList = parseErrorBeanByCursor(cursor);
        cursor.close();
        Log.i(TAG, "query: 日志记录总数:" + (errorBeanList == null ? 0 : errorBeanList.size()));
        return errorBeanList;
    }

    /**
     * 获取错误日志表中记录总数
     */
    public synchronized int getCount() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("error_record", null, null, null, null, null, null);
        // Counts by opening a cursor over all rows and taking its size.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 删除某条错误记录表
     *
     * @param id 记录的id
     */
    public synchronized int deleteErrorRecord(int id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when no record has that id.
        return db.delete("error_record", "id=?", new String[]{id + ""});
    }

    /**
     * 删除数据库中所有数据
     */
    public synchronized int deleteAllErrorRecord() {
        Log.i(TAG, "deleteAllErrorRecord: 删除错误日志");
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause deletes every row and returns how many were removed.
        return db.delete("error_record", null, null);
    }

    /**
     * 封装错误日志内容值
     */
    private ContentValues wrapErrorBean(ErrorBean errorBean) {
        if (errorBean == null) {
            Log.i(TAG, "wrapErrorBean: errorBean is null");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("level", errorBean.getLevel());
        // uid and time come from current state, not from the bean, so any uid or time already set
        // on the bean is ignored on insert.
        values.put("uid", Constant.UID);
        values.put("message", errorBean.getMessage());
        // Time is stored in whole seconds: 5250 ms since the epoch is written as 5.
        values.put("time", System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * 根据Cursor获取数据库中所有的错误日志
     *
     * @param cursor {@link Cursor}
     * @return ErrorBean List
     */
    private List<ErrorBean> parseErrorBeanByCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        List<ErrorBean> errorBeanList = null;
        // Column indexes are looked up once before the loop, since every row of the cursor has the
        // same layout.
        int idIndex = cursor.getColumnIndex("id");
        int uidIndex = cursor.getColumnIndex("uid");
        int levelIndex = cursor.getColumnIndex("level");
        int messageIndex = cursor.getColumnIndex("message");
        int timeIndex = cursor.getColumnIndex("time");

        while (cursor.moveToNext()) {
            // The list is created on the first row, so a cursor with no rows yields null.
            if (errorBeanList == null) {
                errorBeanList = new ArrayList<>();
            }

            ErrorBean errorBean = new ErrorBean();
            errorBean.setId(cursor.getInt(idIndex));
            errorBean.setUid(cursor.getInt(uidIndex));
            errorBean.setLevel(cursor.getInt(levelIndex));
            errorBean.setMessage(cursor.getString(messageIndex));
            // time is read back with getInt, which holds the seconds value that wrapErrorBean
            // writes.
            errorBean.setTime(cursor.getInt(timeIndex));

            errorBeanList.add(errorBean);
        }
        return errorBeanList;
    }
}
