/*
 * Each public call locks the single shared manager, gets a database from DBHelper, and runs one
 * query, update or delete against group_chat_info. Reads turn the cursor into GroupChatInfo
 * objects through one parser. Writes come in two forms: update writes every column and inserts
 * when no row matched, while the single-column setters only change a row that already exists. The
 * owner filter reads Constant.UID on every call, so after a user switch the same manager sees only
 * the new user's rows.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.GroupChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the group_chat_info table: the groups the user is in. Every query and write is
 * limited to rows whose gci_owner_id is Constant.UID.
 */
public class GroupChatInfoDBManager {
    private static final String TAG = "GroupChatInfoDBManager";
    private static final String SQL_BY_GROUP = "gci_owner_id=? and gci_group_id=?";

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built manager.
     */
    private static volatile GroupChatInfoDBManager mInstance;
    private DBHelper mDBHelper;

    /**
     * The first call decides the context, and later calls get the same manager whatever context
     * they pass. The application context is kept rather than the caller's, and a null context is
     * passed on to DBHelper as null.
     */
    public static GroupChatInfoDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (GroupChatInfoDBManager.class) {
                if (mInstance == null) {
                    mInstance = new GroupChatInfoDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private GroupChatInfoDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * The group, or null when it is not known here.
     */
    public synchronized GroupChatInfo queryByGroupId(int groupId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // A null column list fetches every column, which the parser needs because it looks each
        // column up by name.
        Cursor cursor = db.query("group_chat_info", null, SQL_BY_GROUP, new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)}, null, null, null);
        List<GroupChatInfo> list = parseGroupChatInfoByCursor(cursor);
        cursor.close();
        // If several rows matched, only the first one the cursor returns is kept; no order is
        // given for this query.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All groups of the user; never null.
     */
    public synchronized List<GroupChatInfo> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Rows come back in ascending gci_id order.
        Cursor cursor = db.query("group_chat_info", null, "gci_owner_id=?", new String[]{String.valueOf(Constant.UID)}, null, null, "gci_id");
        List<GroupChatInfo> list = parseGroupChatInfoByCursor(cursor);
        cursor.close();
        return list;
    }

    /**
     * Inserts the group, or overwrites the row of the same group id. Returns the new row id or the
     * number of rows changed, -1 for null or while nobody is logged in.
     */
    public synchronized long update(GroupChatInfo info) {
        if (info == null || Constant.UID <= 0) return -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The owner is put into the values so that the insert path below writes a row the owner
        // filter will later find.
        values.put("gci_owner_id", Constant.UID);
        values.put("gci_group_id", info.getGroupId());
        values.put("gci_admin_id", info.getAdminId());
        values.put("gci_name", info.getName());
        values.put("gci_tamp_name", info.getTempName());
        values.put("gci_announcement", info.getAnnouncement());
        values.put("gci_avatar", info.getAvatar());
        values.put("gci_base_version", info.getBaseVersion());
        values.put("gci_member_version", info.getMemberVersion());
        // The update runs first and the insert only when no row changed. For a stored group the
        // result is the row count, e.g. 1. For group 42 not yet stored, the update gives 0 and the
        // insert returns its new row id, or -1 if the insert fails.
        long result = db.update("group_chat_info", values, SQL_BY_GROUP, new String[]{String.valueOf(Constant.UID), String.valueOf(info.getGroupId())});
        if (result <= 0) {
            result = db.insert("group_chat_info", null, values);
        }
        Log.i(TAG, "update: groupId=" + info.getGroupId() + ", result=" + result);
        return result;
    }

    /**
     * Changes only the name of a stored group and returns the rows changed, 0 when the group is
     * not stored; nothing is inserted. updateAnnouncement and updateAdmin work the same way on
     * their own columns.
     */
    public synchronized long updateName(int groupId, String name) {
        ContentValues values = new ContentValues();
        values.put("gci_name", name);
        return updateByGroupId(groupId, values);
    }

    public synchronized long updateAnnouncement(int groupId, String announcement) {
        ContentValues values = new ContentValues();
        values.put("gci_announcement", announcement);
        return updateByGroupId(groupId, values);
    }

    public synchronized long updateAdmin(int groupId, int adminUid) {
        ContentValues values = new ContentValues();
        values.put("gci_admin_id", adminUid);
        return updateByGroupId(groupId, values);
    }

    public synchronized long deleteByGroupId(int groupId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("group_chat_info", SQL_BY_GROUP, new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    /**
     * Not synchronized itself, because it is only called from the synchronized setters, which
     * already hold the lock.
     */
    private long updateByGroupId(int groupId, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.update("group_chat_info", values, SQL_BY_GROUP, new String[]{String.valueOf(Constant.UID), String.valueOf(groupId)});
    }

    /**
     * Column indexes are looked up once before the loop. The cursor is left open, and the caller
     * closes it.
     */
    private List<GroupChatInfo> parseGroupChatInfoByCursor(Cursor cursor) {
        List<GroupChatInfo> list = new ArrayList<>();
        int groupIdIndex = cursor.getColumnIndex("gci_group_id");
        int adminIdIndex = cursor.getColumnIndex("gci_admin_id");
        int nameIndex = cursor.getColumnIndex("gci_name");
        int tempNameIndex = cursor.getColumnIndex("gci_tamp_name");
        int announcementIndex = cursor.getColumnIndex("gci_announcement");
        int avatarIndex = cursor.getColumnIndex("gci_avatar");
        int baseVersionIndex = cursor.getColumnIndex("gci_base_version");
        int memberVersionIndex = cursor.getColumnIndex("gci_member_version");
        while (cursor.moveToNext()) {
            GroupChatInfo info = new GroupChatInfo();
            info.setGroupId(cursor.getInt(groupIdIndex));
            info.setAdminId(cursor.getInt(adminIdIndex));
            info.setName(cursor.getString(nameIndex));
            info.setTempName(cursor.getString(tempNameIndex));
            info.setAnnouncement(cursor.getString(announcementIndex));
            info.setAvatar(cursor.getString(avatarIndex));
            info.setBaseVersion(cursor.getInt(baseVersionIndex));
            info.setMemberVersion(cursor.getInt(memberVersionIndex));
            list.add(info);
        }
        return list;
    }
}
