/*
 * Keeps per-user robot data in tables that DBHelper builds: devfriends_table holds the last
 * base-info version seen for each uid, and robotsms_info holds robot SMS entries. isNeedUpdate
 * compares a reported version with the stored one through isExist and writes the new value in the
 * same call, so it reports each change only once. initRobotSms seeds the SMS table while it is
 * empty, and the query, insert, update and delete methods then work on its rows keyed by
 * column_id. Every public method is synchronized on the one shared instance, so calls from
 * different threads run one at a time.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrilia.qlink.entity.RobotSmsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:智能机器人数据库操作类(线程安全)
 */
public class DevFriendDbManger {
    /**
     * Volatile for the double-checked locking in getInstance; the manager is created once, with
     * the first caller's application context.
     */
    private static volatile DevFriendDbManger mInstance;

    private DBHelper mDBHelper;

    public static DevFriendDbManger getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DevFriendDbManger.class) {
                if (mInstance == null) {
                    mInstance = new DevFriendDbManger(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private DevFriendDbManger(Context context) {
        // Shares the DBHelper singleton, so this class and ErrorDBManager work on the same
        // database file.
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * 记录不存在或版本号不一致时返回true，并同步数据库中的版本号
     */
    public synchronized boolean isNeedUpdate(int userUid, int newBaseVersion) {
        // Example: uid 7 is stored with version 3 and the call passes 5. res is {true, false}, so
        // the row is set to 5 and true is returned. A second call with 5 gives {true, true} and
        // returns false.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        boolean isNeedUpdate = false;
        boolean[] res = isExist(userUid, newBaseVersion);
        if (res[0]) {//uid记录存在
            if (!res[1])//与base_info_version版本号不同，更新记录
                db.execSQL("update devfriends_table set user_baseversion=? where user_uid=?", new String[]{newBaseVersion + "", userUid + ""});
            isNeedUpdate = !res[1];
        } else {//uid记录不存在，插入记录
            db.execSQL("insert into devfriends_table(user_uid,user_baseversion) values(?,?)", new String[]{userUid + "", newBaseVersion + ""});
            // res[1] stays false whenever the uid is absent, so a newly inserted uid always
            // reports true.
            isNeedUpdate = !res[1];
        }
        return isNeedUpdate;
    }

    /**
     * @return [uid是否存在，传入参数base_info_version与数据库保存的是否一致]
     */
    private boolean[] isExist(int userUid, int baseVersion) {
        // Only isNeedUpdate calls this, and it already holds the lock, so this method takes none
        // itself.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        boolean[] rValue = new boolean[]{false, false};//默认uid不存在
        Cursor cur = null;
        try {
            cur = db.rawQuery("select user_baseversion from devfriends_table where user_uid=?", new String[]{userUid + ""});
            if (cur != null && cur.getCount() != 0) {
                rValue[0] = true;
                cur.moveToFirst();
                // Only the first row is read; if a uid had several rows, the rest are ignored.
                int version = cur.getInt(cur.getColumnIndex("user_baseversion"));
                rValue[1] = version == baseVersion;
            }
        } catch (Exception e) {
            // Any query error is printed and swallowed, leaving both flags false.
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return rValue;
    }

    public synchronized void initRobotSms(List<RobotSmsBean> smsList) {
        if (smsList == null || smsList.size() == 0) {
            return;
        }

        // Seeding happens only while robotsms_info is empty. Once any row exists, even one added
        // by insertRobotSms, later lists are ignored.
        if (querySmsCount() > 0) {
            return;
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("delete from robotsms_info");
        for (RobotSmsBean smsBean : smsList) {
            //封装ContentValues
            ContentValues values = new ContentValues();
            values.put("sms_id", smsBean.getDataId());
            values.put("sms_title", smsBean.getTitle());
            values.put("sms_content", smsBean.getContent());
            //插入到数据库
            db.insert("robotsms_info", null, values);
        }
    }

    /**
     * The monitor lock is reentrant, so the call from the synchronized initRobotSms does not
     * block.
     */
    private synchronized int querySmsCount() {

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from robotsms_info", null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public synchronized ArrayList<RobotSmsBean> queryRobotSms() {
        ArrayList<RobotSmsBean> smsList = new ArrayList<>();

        //获取Sqlite数据库对象
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        //执行查询操作
        Cursor cursor = db.rawQuery("select * from robotsms_info", null);
        //判断结果集是否为null
        if (cursor == null)
            return smsList;

        //判断是否有下一个元素
        while (cursor.moveToNext()) {
            //创建RobotSmsBean对象，将游标指向的数据存储到对象中
            RobotSmsBean smsBean = new RobotSmsBean();
            // column_id becomes the bean id that updateRobotSms and deleteRobotSms match against,
            // and sms_id is kept separately as the data id.
            smsBean.setId(cursor.getLong(cursor.getColumnIndex("column_id")));
            smsBean.setDataId(cursor.getInt(cursor.getColumnIndex("sms_id")));
            smsBean.setTitle(cursor.getString(cursor.getColumnIndex("sms_title")));
            smsBean.setContent(cursor.getString(cursor.getColumnIndex("sms_content")));

            //将存有指针指向的数据的对象添加到集合中
            smsList.add(smsBean);
        }

        //使用完毕，将cursor关闭
        if (cursor != null)
            cursor.close();

        // Returns an empty list, not null, when the table has no rows.
        return smsList;
    }

    public synchronized int updateRobotSms(RobotSmsBean smsBean) {
        //封装ContentValues对象
        ContentValues values = new ContentValues();
        values.put("sms_id", smsBean.getDataId());
        values.put("sms_title", smsBean.getTitle());
        values.put("sms_content", smsBean.getContent());
        //执行更新
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Rewrites all three data columns of the row whose column_id equals the bean id. Returns
        // the number of rows changed, which is 0 when no row has that id.
        return db.update("robotsms_info", values, "column_id=?", new String[]{smsBean.getId() + ""});
    }

    public synchronized int deleteRobotSms(long id) {
        //执行删除
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete("robotsms_info", "column_id=?", new String[]{"" + id});
    }

    public synchronized long insertRobotSms(RobotSmsBean smsBean) {
        //获取Sqlite数据库
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        //封装ContentValues对象
        ContentValues values = new ContentValues();
        values.put("sms_id", smsBean.getDataId());
        values.put("sms_title", smsBean.getTitle());
        values.put("sms_content", smsBean.getContent());
        //将数据存到表中  参数1:表名  参数2:nullColumnHack  参数3:ContentValues对象
        //返回值:新插入行的id，失败返回-1
        return database.insert("robotsms_info", null, values);
    }
}
