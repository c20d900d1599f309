package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the group_chat_member table: the members of the user's groups, keyed by group
 * id and uid. A member who left keeps his row with state 9, so that his name can still be shown.
 * Every query and write is limited to rows whose gcm_owner_id is Constant.UID.
 */
public class GroupChatMemberDBManager {
    private static final String TAG = "GroupChatMemberDBManager";
    private static final String SQL_BY_UID = "gcm_owner_id=? and gcm_group_id=? and gcm_uid=?";
    private static final int STATE_LEFT = 9;

    private static volatile GroupChatMemberDBManager mInstance;
    private DBHelper mDBHelper;
    private Context mContext;

    public static GroupChatMemberDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (GroupChatMemberDBManager.class) {
                if (mInstance == null) {
                    mInstance = new GroupChatMemberDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private GroupChatMemberDBManager(Context context) {
        mContext = context;
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * The present members of the group; the user himself only when containSelf is true. Never
     * null.
     */
    public synchronized List<UserInfo> queryByGroupId(int groupId, boolean containSelf) {
        String where = "gcm_owner_id=? and gcm_group_id=? and gcm_state<>?" + (containSelf ? "" : " and gcm_uid<>?");
        String[] args = containSelf
                ? new String[]{String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(STATE_LEFT)}
                : new String[]{String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(STATE_LEFT), String.valueOf(Constant.UID)};
        return query(where, args);
    }

    /**
     * Every row of the group, the members who left included. Never null.
     */
    public synchronized List<UserInfo> queryAllByGroupId(int groupId) {
        return query("gcm_owner_id=? and gcm_group_id=?", new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    public synchronized UserInfo queryByUid(int groupId, int uid) {
        List<UserInfo> list = query(SQL_BY_UID, new String[]{String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(uid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Number of present members of the group.
     */
    public synchronized int getCountByGroupId(int groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("group_chat_member", new String[]{"gcm_id"}, "gcm_owner_id=? and gcm_group_id=? and gcm_state<>?",
                new String[]{String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(STATE_LEFT)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public synchronized long update(UserInfo userInfo) {
        return update(userInfo, false);
    }

    /**
     * Inserts the member of userInfo.getGroupId(), or overwrites his row; the member table has no
     * share flag, so share only follows the friend table's form. Returns the new row id or the
     * number of rows changed, -1 for null or while nobody is logged in.
     */
    public synchronized long update(UserInfo userInfo, boolean share) {
        if (userInfo == null || Constant.UID <= 0) return -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = FriendDBManager.wrapBaseInfo(userInfo, "gcm_");
        values.put("gcm_group_id", userInfo.getGroupId());
        values.put("gcm_remark", userInfo.getRemark());
        values.put("gcm_state", userInfo.getState());
        values.put("gcm_remark_version", userInfo.getRemarkVersion());
        String[] args = new String[]{String.valueOf(Constant.UID), String.valueOf(userInfo.getGroupId()), String.valueOf(userInfo.getUid())};
        long result = db.update("group_chat_member", values, SQL_BY_UID, args);
        if (result <= 0) {
            result = db.insert("group_chat_member", null, values);
        }
        Log.i(TAG, "update: groupId=" + userInfo.getGroupId() + ", uid=" + userInfo.getUid() + ", result=" + result);
        return result;
    }

    public synchronized long updateRemark(int groupId, int uid, String remark) {
        ContentValues values = new ContentValues();
        values.put("gcm_remark", remark);
        return updateByUid(groupId, uid, values);
    }

    public synchronized long updateState(int groupId, int uid, int state) {
        ContentValues values = new ContentValues();
        values.put("gcm_state", state);
        return updateByUid(groupId, uid, values);
    }

    public synchronized long deleteByGroupId(int groupId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("group_chat_member", "gcm_owner_id=? and gcm_group_id=?", new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    private long updateByUid(int groupId, int uid, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.update("group_chat_member", values, SQL_BY_UID, new String[]{String.valueOf(Constant.UID), String.valueOf(groupId), String.valueOf(uid)});
    }

    private List<UserInfo> query(String where, String[] args) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("group_chat_member", null, where, args, null, null, "gcm_id");
        List<UserInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            UserInfo userInfo = FriendDBManager.parseUserInfo(mContext, cursor, "gcm_");
            userInfo.setGroupId(cursor.getInt(cursor.getColumnIndex("gcm_group_id")));
            userInfo.setState(cursor.getInt(cursor.getColumnIndex("gcm_state")));
            list.add(userInfo);
        }
        cursor.close();
        return list;
    }
}
