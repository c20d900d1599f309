/*
 * Reads and writes the chat table on behalf of the signed-in user. Apart from clean and
 * deleteChatRecord, every query, update and delete is filtered by c_owner_id = Constant.UID, so
 * rows of several accounts can share the table. Rows go in through wrapChat, which maps a BaseChat
 * to column values. They come out through parseChatByCursor, which rebuilds BaseChat objects,
 * shows stale sending messages with another state, and attaches sender or room details from the
 * friend, group member and group info managers. Public data methods are synchronized on the single
 * instance, so they run one at a time; clearAboutMe is not synchronized.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.ChatManager;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.veldevel.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatDBManager {
    private final static String TAG = "ChatDBManager";
    /**
     * Shared row-id filter used by queryById(long) and by the update branch of update.
     */
    private static final String SQL_BY_ID = "c_owner_id=? and c_id=?";
    private static volatile ChatDBManager mInstance;
    private DBHelper mDBHelper;
    private Context mContext;
    private FriendDBManager mFriendDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    public static ChatDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FriendDBManager.class) {
                if (mInstance == null) {
                    // Application context, because it is kept for the singleton's lifetime and
                    // used for resources and date text.
                    mInstance = new ChatDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private ChatDBManager(Context context) {
        this.mContext = context;
        // The other managers are fetched once here; parseChatByCursor uses them to attach user and
        // group details.
        this.mDBHelper = DBHelper.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
    }

    /**
     * Returns null for an empty keyword or when nothing matches. Only type 0 rows are searched.
     * The keyword is wrapped in % signs, so any % or _ inside it acts as a LIKE wildcard. Results
     * are pages of 15, fetched newest first and then reversed to oldest first.
     */
    public synchronized List<BaseChat> queryByKey(String keyWord, int offset) {
        if (TextUtils.isEmpty(keyWord)) return null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "c_owner_id=? and c_type=? and c_data like ?";
        Cursor cursor = db.query("chat", null, sql, new String[]{String.valueOf(Constant.UID), String.valueOf(0), "%" + keyWord + "%"}, null, null, "c_date DESC limit 15 offset " + offset);
        // With queryRoomId true, one-to-one rows get the user whose uid is the room id, and group
        // rows get the group's info rather than the sender.
        List<BaseChat> list = parseChatByCursor(cursor, true);
        if (list != null) Collections.reverse(list);
        cursor.close();
        return list;
    }

    /**
     * Pages of 10 counted back from the newest, so offset 10 returns messages 11 to 20, oldest
     * first. Returns an empty list when the room has no rows.
     */
    public synchronized List<BaseChat> queryByRoomId(int roomId, int roomType, int offset) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_id=? and c_room_type=?", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)}, null, null, "c_date DESC limit 10 offset " + offset);
        List<BaseChat> list = parseChatByCursor(cursor, false);
        if (list != null) Collections.reverse(list);
        cursor.close();
        // An empty room is an empty list: a room opened (or emptied) shows no rows.
        return list != null ? list : new ArrayList<BaseChat>();
    }

    /**
     * Despite its name, id is compared with c_date, so it is a timestamp. Upward takes the 10
     * messages just before it, newest first, then reverses them; downward takes the 10 just after
     * it, already ascending. For example, upward from date 1000 returns the ten rows closest below
     * 1000, oldest first. Returns null when none match.
     */
    public synchronized List<BaseChat> queryById(int roomId, int roomType, long id, boolean upward) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sqlById = "c_owner_id=? and c_room_id=? and c_room_type=?" + " and " + "c_date" + (upward ? "<?" : ">?");
        Cursor cursor = db.query("chat", null, sqlById, new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), String.valueOf(id)}, null, null, "c_date" + (upward ? " DESC" : "") + " limit 10");
        List<BaseChat> list = parseChatByCursor(cursor, false);
        if (list != null && upward) Collections.reverse(list);
        cursor.close();
        return list;
    }

    /**
     * Looks up one row by its row id for the current owner. Returns null when the row is absent or
     * no user is signed in.
     */
    public synchronized BaseChat queryById(long id) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("chat", null, SQL_BY_ID, new String[]{String.valueOf(Constant.UID), String.valueOf(id)}, null, null, null);
        List<BaseChat> list = parseChatByCursor(cursor, false);
        cursor.close();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Finds a stored message with the same sequence number, type, room and sender. This lets a
     * caller recognise a message it already has.
     */
    public synchronized BaseChat queryBySeqType(BaseChat chat) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_seq=? and c_type=? and c_room_id=? and c_from_id=?", new String[]{String.valueOf(Constant.UID), String.valueOf(chat.getSeq()), String.valueOf(chat.getType()), String.valueOf(chat.getRoomId()), String.valueOf(chat.getFromId())}, null, null, null);
        List<BaseChat> list = parseChatByCursor(cursor, false);
        cursor.close();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Counts by loading the matching rows and reading the cursor's row count.
     */
    public synchronized int queryUnreadCount(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_id=? and c_room_type=? and c_is_read=0", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 是否有未读报警消息
     */
    public synchronized boolean hasAlarmMsg(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // True as soon as one unread row of type 20 exists in the room.
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_id=? and c_room_type=? and c_type=? and c_is_read=0", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), String.valueOf(20)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Same count across every room of the given room type.
     */
    public synchronized int queryUnreadCount(int roomType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_type=? and c_is_read=0", new String[]{String.valueOf(Constant.UID), String.valueOf(roomType)}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public synchronized BaseChat queryLastChat(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Newest row by c_date, or null when the room is empty.
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_id=? and c_room_type=?", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)}, null, null, "c_date DESC limit 1");
        List<BaseChat> list = parseChatByCursor(cursor, false);
        cursor.close();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<BaseChat> queryChatByType(int roomId, int roomType, int type) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // No ORDER BY, so rows come in whatever order SQLite returns them. Returns null when there
        // are none.
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_id=? and c_room_type=? and c_type=?", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), String.valueOf(type)}, null, null, null);
        List<BaseChat> list = parseChatByCursor(cursor, false);
        cursor.close();
        return list;
    }

    public synchronized List<BaseChat> querySessionByChat(int roomType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Grouping by c_room_id gives one row per room. SQLite fills the other columns from an
        // arbitrary row of that room.
        Cursor cursor = db.query("chat", null, "c_owner_id=? and c_room_type=?", new String[]{String.valueOf(Constant.UID), String.valueOf(roomType)}, "c_room_id", null, null);
        // hasRemote false skips the friend and group lookups, so these chats carry no UserInfo or
        // group info.
        List<BaseChat> list = parseChatByCursor(cursor, false, false);
        cursor.close();
        return list;
    }

    /**
     * Marks every message in the room read and returns how many rows changed.
     */
    public synchronized long updateAllRead(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("c_is_read", 1);
        return db.update("chat", values, "c_owner_id=? and c_room_id=? and c_room_type=?", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)});
    }


    public synchronized long updateState(int roomId, int roomType, long id, int state) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("c_state", state);
        String sql = "c_owner_id=? and c_room_id=? and c_room_type=? and c_id=?";
        return db.update("chat", values, sql, new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), String.valueOf(id)});
    }

    public synchronized long updateData(int roomId, int roomType, long id, String data) {
        long l = -1;
        // Returns -1 without touching the database when id is negative or data is null.
        if ((id >= 0) && (data != null)) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("c_data", data);
            String sql = "c_owner_id=? and c_room_id=? and c_room_type=? and c_id=?";
            l = db.update("chat", values, sql, new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType), String.valueOf(id)});
        }
        return l;
    }

    public synchronized long update(BaseChat baseChat) {
        long l = -1;
        if (baseChat == null) return l;
        // The user's own messages are stored read, so they never add to unread counts.
        if (baseChat.getFromId() == Constant.UID) {
            baseChat.setRead(true);
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Whether a row with this id already exists decides between insert and update.
        BaseChat chat = queryById(baseChat.getId());
        ContentValues values = wrapChat(baseChat);
        // wrapChat gives null when no user is signed in; nothing is written and -1 is returned.
        if (values == null) {
            return l;
        }
        if (chat == null) {
            // The stored chat gets its row id: callers hand it on, and a screen tells a new row
            // from a state change of a shown one by that id.
            long id = db.insert("chat", null, values);
            if (id > 0) {
                baseChat.setId(id);
            }
            return id;
        }
        // This branch returns the number of rows changed, normally 1, not the row id.
        return db.update("chat", values, SQL_BY_ID, new String[]{String.valueOf(Constant.UID), String.valueOf(baseChat.getId())});
    }

    public synchronized long insert(BaseChat chat) {
        if (chat == null) return -1;
        // Unlike update, this does not copy the new row id back into the chat.
        // SQLiteDatabase.insert returns the new id, or -1 on error.
        return mDBHelper.getWritableDatabase().insert("chat", null, wrapChat(chat));
    }

    public synchronized int deleteChatRecord(int ownerId, int roomId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Filtered by the given ownerId rather than the signed-in uid, and across every room type
        // with that room id.
        return db.delete("chat", "c_owner_id=? and c_room_id=?", new String[]{"" + ownerId, "" + roomId});
    }

    public synchronized long deleteByRoomId(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("chat", "c_owner_id=? and c_room_id=? and c_room_type=?", new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)});
    }


    public synchronized long delete(long id) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("chat", "c_owner_id=? and c_id=?", new String[]{String.valueOf(Constant.UID), String.valueOf(id)});
    }

    public synchronized void clean() {
        // Removes the rows of every owner, not only the current user's.
        mDBHelper.getWritableDatabase().execSQL("delete from chat");
    }

    /**
     * 根据BaseChat封装ContentValues
     */
    private ContentValues wrapChat(BaseChat chat) {
        // A uid of zero or below means no signed-in owner to stamp on the row.
        if (chat == null || Constant.UID <= 0) {
            Log.i(TAG, "wrapChat: baseChat is null, uid=" + Constant.UID);
            return null;
        }
        ContentValues values = new ContentValues();
        // c_id is not included, so an insert gets a fresh id and an update leaves the stored id as
        // it is.
        values.put("c_room_id", chat.getRoomId());
        values.put("c_owner_id", Constant.UID);
        values.put("c_room_type", chat.getRoomType());
        values.put("c_from_id", chat.getFromId());
        values.put("c_to_id", chat.getToId());
        values.put("c_data", chat.getData());
        values.put("c_data", chat.getData());
        values.put("c_date", chat.getDate());
        values.put("c_type", chat.getType());
        values.put("c_seq", chat.getSeq());
        values.put("c_state", chat.getState());
        values.put("c_is_read", chat.isRead() ? 1 : 0);
        return values;
    }

    /**
     * 根据SqliteCursor解析BaseChat
     */
    private List<BaseChat> parseChatByCursor(Cursor cursor, boolean queryRoomId) {
        // queryRoomId chooses whose details are attached: the room (room id) when true, the sender
        // (from id) when false.
        return parseChatByCursor(cursor, queryRoomId, true);
    }

    private List<BaseChat> parseChatByCursor(Cursor cursor, boolean queryRoomId, boolean hasRemote) {
        // Returns null for a null cursor, for a uid of zero or below, and for an empty result,
        // because the list is created only at the first row.
        if (cursor == null || Constant.UID <= 0) return null;
        List<BaseChat> list = null;
        // Column indexes are resolved once, before the loop, instead of once per row.
        int columnIdIndex = cursor.getColumnIndex("c_id");
        int columnRoomIdIndex = cursor.getColumnIndex("c_room_id");
        int columnRoomTypeIndex = cursor.getColumnIndex("c_room_type");
        int columnFromIdIndex = cursor.getColumnIndex("c_from_id");
        int columnToIdIndex = cursor.getColumnIndex("c_to_id");
        int columnDataIndex = cursor.getColumnIndex("c_data");
        int columnDateIndex = cursor.getColumnIndex("c_date");
        int columnTypeIndex = cursor.getColumnIndex("c_type");
        int columnSeqIndex = cursor.getColumnIndex("c_seq");
        int columnStateIndex = cursor.getColumnIndex("c_state");
        int columnIsReadIndex = cursor.getColumnIndex("c_is_read");
        while (cursor.moveToNext()) {
            if (list == null) list = new ArrayList<>();
            BaseChat chat = new BaseChat();
            chat.setId(cursor.getLong(columnIdIndex));
            chat.setRoomId(cursor.getInt(columnRoomIdIndex));
            chat.setRoomType(cursor.getInt(columnRoomTypeIndex));
            chat.setFromId(cursor.getInt(columnFromIdIndex));
            chat.setToId(cursor.getInt(columnToIdIndex));
            chat.setData(cursor.getString(columnDataIndex));
            chat.setSeq(cursor.getInt(columnSeqIndex));
            chat.setDate(cursor.getLong(columnDateIndex));
            chat.setType(cursor.getInt(columnTypeIndex));
            chat.setRead(cursor.getInt(columnIsReadIndex) > 0);

            long mills = chat.getDate();
            chat.setDateText(DateUtil.getTimeText(mContext, mills, true));

            // a message still in state 1 after ten minutes is shown as state 3
            int state = cursor.getInt(columnStateIndex);
            long delay = new Date().getTime() - mills;
            // 600000 ms is ten minutes. A state 1 message dated 11 minutes ago is returned with
            // state 3. Only the returned object changes; the stored row keeps state 1.
            if (state == 1 && delay > 600000L) {
                state = 3;
            }
            chat.setState(state);

            if (hasRemote) {
                switch (chat.getRoomType()) {
                    case 1:
                    case 7: {
                        // For room types 1 and 7, the room id is the other user's uid when listing
                        // rooms, and the sender's uid is used otherwise.
                        int uid = queryRoomId ? chat.getRoomId() : chat.getFromId();
                        chat.setUserInfo(mFriendDBManager.queryAllByUid(uid));
                        break;
                    }
                    case 2: {
                        if (queryRoomId) {
                            chat.setGroupChatInfo(mGroupChatInfoDBManager.queryByGroupId(chat.getRoomId()));
                        } else {
                            // Falls back from friend to group member to a bare UserInfo that holds
                            // only the uid, so group messages always carry a user.
                            UserInfo info = mFriendDBManager.queryAllByUid(chat.getFromId());
                            if (info == null) {
                                info = mGroupChatMemberDBManager.queryByUid(chat.getRoomId(), chat.getFromId());
                            }
                            if (info == null) {
                                info = new UserInfo();
                                info.setUid(chat.getFromId());
                            }
                            chat.setUserInfo(info);
                        }
                        break;
                    }
                    case 6: {
                        int uid = queryRoomId ? chat.getRoomId() : chat.getFromId();
                        // Sender uid -3 gets a profile built here from fixed values and a string
                        // resource instead of a friend lookup.
                        if (uid == -3) {
                            //通知为智音机器人发出
                            UserInfo info = new UserInfo();
                            info.setUid(-3);
                            info.setLetter("知音");
                            info.setAccount("zhiyin");
                            info.setNickname(mContext.getResources().getString(R.string.qh_zhiyin));
                            chat.setUserInfo(info);
                        } else {
                            chat.setUserInfo(mFriendDBManager.queryAllByUid(uid));
                        }
                        break;
                    }
                    // Other room types get no user or group details.
                    default:
                        break;
                }
            }
            list.add(ChatManager.parseChat(chat));
        }
        return list;
    }

    /**
     * Deletes every message of the signed-in user in all rooms. It is not synchronized, so it can
     * overlap with the synchronized methods.
     */
    public void clearAboutMe() {
        SQLiteDatabase db = this.mDBHelper.getWritableDatabase();
        String where = "c_owner_id=?";
        String[] condition = new String[]{String.valueOf(Constant.UID)};
        db.delete("chat", where, condition);
    }
}
