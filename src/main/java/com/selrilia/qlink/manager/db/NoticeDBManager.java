/*
 * Notices are stored and read through one manager instance whose methods lock it, so reads and
 * writes do not interleave. update matches by the notice's own id when it has one, and otherwise
 * by the sender, receiver and robot triple, inserting when nothing matched. The state and read
 * setters always match by that triple, and updateAllRead touches every notice of the user. Reads
 * go through parseNoticeByCursor, which maps each column back onto a Notice, and the owner filter
 * takes Constant.UID at call time.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the notice table: the friend requests the user sent and received. Every query
 * and write is limited to rows whose n_owner_id is Constant.UID.
 */
public class NoticeDBManager {
    private static final String TAG = "NoticeDBManager";
    /**
     * This is the key used when no row id is at hand. Several rows can share it, and each call
     * that uses it changes all of them.
     */
    private static final String SQL_BY_USER = "n_owner_id=? and n_from_id=? and n_to_id=? and n_dev_id=?";

    private static volatile NoticeDBManager mInstance;
    private DBHelper mDBHelper;

    /**
     * Double-checked creation: the volatile field is read without the lock, and only the first
     * caller builds the manager, with the lock held, from the application context.
     */
    public static NoticeDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NoticeDBManager.class) {
                if (mInstance == null) {
                    mInstance = new NoticeDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private NoticeDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * All notices of the user, the latest first; never null.
     */
    public synchronized List<Notice> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Newest n_update_date comes first; notices with the same date come back in no set order.
        Cursor cursor = db.query("notice", null, "n_owner_id=?", new String[]{String.valueOf(Constant.UID)}, null, null, "n_update_date DESC");
        List<Notice> list = parseNoticeByCursor(cursor);
        cursor.close();
        return list;
    }

    /**
     * Overwrites the row of the notice's id; a notice without id replaces the row of the same
     * sender, receiver and robot, or is inserted. Returns the new row id or the number of rows
     * changed, -1 for null or while nobody is logged in.
     */
    public synchronized long update(Notice notice) {
        if (notice == null || Constant.UID <= 0) return -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_owner_id", Constant.UID);
        values.put("n_from_id", notice.getFromId());
        values.put("n_to_id", notice.getToId());
        values.put("n_dev_id", notice.getDevId());
        values.put("n_msg_id", notice.getMsgId());
        values.put("n_avatar_id", notice.getAvatarId());
        values.put("n_title", notice.getTitle());
        values.put("n_desc", notice.getDesc());
        values.put("n_create_date", notice.getCreateDate());
        values.put("n_update_date", notice.getUpdateDate());
        values.put("n_user_type", notice.getUserType());
        values.put("n_type", notice.getType());
        values.put("n_state", notice.getState());
        values.put("n_permission", notice.getPermission());
        // Booleans are stored as 1 or 0, and the parser reads any value above 0 as read.
        values.put("n_is_read", notice.isRead() ? 1 : 0);
        // Example: a notice with id 15 updates only row 15, while a notice with id 0 from 3 to 8
        // about robot 5 updates every row with that triple. If the chosen update changes no row,
        // the values are inserted as a new row. Since n_id is not in the values, the new row gets
        // its own id rather than 15.
        long result = notice.getId() > 0
                ? db.update("notice", values, "n_owner_id=? and n_id=?", new String[]{String.valueOf(Constant.UID), String.valueOf(notice.getId())})
                : db.update("notice", values, SQL_BY_USER, userArgs(notice.getFromId(), notice.getToId(), notice.getDevId()));
        if (result <= 0) {
            result = db.insert("notice", null, values);
        }
        Log.i(TAG, "update: from=" + notice.getFromId() + ", to=" + notice.getToId() + ", result=" + result);
        return result;
    }

    /**
     * Marks every notice of the user as read and returns how many rows changed.
     */
    public synchronized long updateAllRead() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_is_read", 1);
        return db.update("notice", values, "n_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }

    /**
     * Sets the answer of the requests from fromId to toId about robot devId.
     */
    public synchronized long updateToState(int fromId, int toId, int devId, int state) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_state", state);
        return db.update("notice", values, SQL_BY_USER, userArgs(fromId, toId, devId));
    }

    public synchronized long updateToRead(int fromId, int toId, int devId, boolean read) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("n_is_read", read ? 1 : 0);
        return db.update("notice", values, SQL_BY_USER, userArgs(fromId, toId, devId));
    }

    /**
     * The argument order follows SQL_BY_USER: owner, sender, receiver, robot.
     */
    private String[] userArgs(int fromId, int toId, int devId) {
        return new String[]{String.valueOf(Constant.UID), String.valueOf(fromId), String.valueOf(toId), String.valueOf(devId)};
    }

    /**
     * Indexes are found once by name, so the cursor must carry all these columns; the caller
     * closes it.
     */
    private List<Notice> parseNoticeByCursor(Cursor cursor) {
        List<Notice> list = new ArrayList<>();
        int idIndex = cursor.getColumnIndex("n_id");
        int fromIdIndex = cursor.getColumnIndex("n_from_id");
        int toIdIndex = cursor.getColumnIndex("n_to_id");
        int devIdIndex = cursor.getColumnIndex("n_dev_id");
        int msgIdIndex = cursor.getColumnIndex("n_msg_id");
        int avatarIdIndex = cursor.getColumnIndex("n_avatar_id");
        int titleIndex = cursor.getColumnIndex("n_title");
        int descIndex = cursor.getColumnIndex("n_desc");
        int createDateIndex = cursor.getColumnIndex("n_create_date");
        int updateDateIndex = cursor.getColumnIndex("n_update_date");
        int userTypeIndex = cursor.getColumnIndex("n_user_type");
        int typeIndex = cursor.getColumnIndex("n_type");
        int stateIndex = cursor.getColumnIndex("n_state");
        int permissionIndex = cursor.getColumnIndex("n_permission");
        int isReadIndex = cursor.getColumnIndex("n_is_read");
        while (cursor.moveToNext()) {
            Notice notice = new Notice();
            notice.setId(cursor.getLong(idIndex));
            notice.setFromId(cursor.getInt(fromIdIndex));
            notice.setToId(cursor.getInt(toIdIndex));
            notice.setDevId(cursor.getInt(devIdIndex));
            notice.setMsgId(cursor.getLong(msgIdIndex));
            notice.setAvatarId(cursor.getLong(avatarIdIndex));
            notice.setTitle(cursor.getString(titleIndex));
            notice.setDesc(cursor.getString(descIndex));
            notice.setCreateDate(cursor.getLong(createDateIndex));
            notice.setUpdateDate(cursor.getLong(updateDateIndex));
            notice.setUserType(cursor.getString(userTypeIndex));
            notice.setType(cursor.getInt(typeIndex));
            notice.setState(cursor.getInt(stateIndex));
            notice.setPermission(cursor.getInt(permissionIndex));
            notice.setRead(cursor.getInt(isReadIndex) > 0);
            list.add(notice);
        }
        return list;
    }
}
