/*
 * Stores records of feature use in the function_record table of the shared DBHelper database and
 * reads them back. Writers insert one record or a batch, stamping each row with the current
 * Constant.UID and the current time in seconds. Readers get all rows or their count, and
 * deleteAllFunctionRecord empties the table. Each public method is synchronized on the single
 * instance, so calls from different threads run one at a time.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.FunctionBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 操作功能使用记录数据库类
 */
public class FunctionDBManager {
    private static final String TAG = "FunctionDBManager";

    private static volatile FunctionDBManager mInstance;

    private DBHelper mDBHelper;

    /**
     * This is a single shared instance on the application context, using the shared DBHelper.
     */
    public static FunctionDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FunctionDBManager.class) {
                if (mInstance == null) {
                    // Only the application context is passed on, so the instance never holds an
                    // activity.
                    mInstance = new FunctionDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private FunctionDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * 添加功能记录到数据库中
     */
    public synchronized long add(FunctionBean functionBean) {
        if (functionBean == null) {
            // -1 matches the value insert returns on failure, so callers check one value for both
            // cases.
            return -1;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // The result is the new row id, or -1 when the insert fails.
        long result = db.insert("function_record", null, wrapFunctionBean(functionBean));
        Log.i(TAG, "add: 插入功能记录到数据库，result:" + result);
        return result;
    }

    /**
     * 添加多条功能记录到数据库中
     */
    public synchronized void add(LinkedList<FunctionBean> functionBeanList) {
        // A null or empty list returns before the database is opened.
        if (functionBeanList == null || functionBeanList.size() == 0) {
            return;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Each row is inserted on its own, without a transaction, so one failed row does not undo
        // the rows already written.
        for (FunctionBean functionBean : functionBeanList) {
            if (functionBean == null) {
                continue;
            }
            // A row that fails to insert is handed back to the DACode queue instead of being
            // dropped.
            if (db.insert("function_record", null, wrapFunctionBean(functionBean)) == -1) {
                DACode.getInstance().addData(functionBean);
            }
        }
    }

    /**
     * 查询功能记录列表; null when the table has no rows.
     */
    public synchronized List<FunctionBean> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("function_record", null, null, null, null, null, null);
        List<FunctionBean> functionBeanList = null;
        // Column indexes are looked up once before the loop rather than for each row.
        int idIndex = cursor.getColumnIndex("id");
        int pageIndex = cursor.getColumnIndex("page");
        int functionIndex = cursor.getColumnIndex("function");
        int uidIndex = cursor.getColumnIndex("uid");
        int timeIndex = cursor.getColumnIndex("time");
        while (cursor.moveToNext()) {
            if (functionBeanList == null) {
                functionBeanList = new ArrayList<>();
            }
            FunctionBean functionBean = new FunctionBean();
            functionBean.setId(cursor.getInt(idIndex));
            functionBean.setPage(cursor.getInt(pageIndex));
            functionBean.setFunction(cursor.getInt(functionIndex));
            functionBean.setUid(cursor.getInt(uidIndex));
            // time holds seconds, as written by wrapFunctionBean.
            functionBean.setTime(cursor.getInt(timeIndex));
            functionBeanList.add(functionBean);
        }
        cursor.close();
        return functionBeanList;
    }

    /**
     * 获取功能记录表中记录总数
     */
    public synchronized int getCount() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Only the id column is fetched, because only the number of rows is used.
        Cursor cursor = db.query("function_record", new String[]{"id"}, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 删除数据库中所有功能记录
     */
    public synchronized int deleteAllFunctionRecord() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause deletes all rows; the return value is how many were deleted.
        return db.delete("function_record", null, null);
    }

    /**
     * The uid comes from Constant.UID at write time and time is in seconds, as in ErrorDBManager.
     */
    private ContentValues wrapFunctionBean(FunctionBean functionBean) {
        ContentValues values = new ContentValues();
        // No id is put, and the bean's own uid and time are not read; only page and function come
        // from the bean.
        values.put("page", functionBean.getPage());
        values.put("function", functionBean.getFunction());
        values.put("uid", Constant.UID);
        // Dividing by 1000 turns milliseconds into seconds, for example 12,345,678 ms becomes
        // 12,345.
        values.put("time", System.currentTimeMillis() / 1000);
        return values;
    }
}
