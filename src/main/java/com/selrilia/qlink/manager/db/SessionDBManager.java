/*
 * Session rows are kept per room through one locked manager. update inserts a new row with every
 * field, but on an existing row it only refreshes the date and, when asked, the remind flag, so
 * the room's mute and draft values survive. The per-column setters change one field of an existing
 * row and never insert. The list read orders by update date and parses through
 * parseSessionByCursor, while the static getSessionDesc touches no table and builds a chat's
 * preview text from its subclass.
 */
package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.chat.AlarmChat;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.DumiChat;
import com.selrilia.qlink.entity.chat.FaceChat;
import com.selrilia.qlink.entity.chat.FileChat;
import com.selrilia.qlink.entity.chat.ImageChat;
import com.selrilia.qlink.entity.chat.MpsChat;
import com.selrilia.qlink.entity.chat.ReceptionChat;
import com.selrilia.qlink.entity.chat.RecordChat;
import com.selrilia.qlink.entity.chat.RobotReplyChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.VideoChat;
import com.selrilia.qlink.entity.chat.ZhiyinChat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the session table: one row per chat room of the session list, keyed by room
 * id and room type. Every query and write is limited to rows whose s_owner_id is Constant.UID.
 */
public class SessionDBManager {
    private static final String TAG = "SessionDBManager";
    private static final String SQL_BY_ROOM = "s_owner_id=? and s_room_id=? and s_room_type=?";

    private static volatile SessionDBManager mInstance;
    private DBHelper mDBHelper;

    /**
     * Uses the same double-checked volatile creation as the other managers, and keeps the
     * application context.
     */
    public static SessionDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SessionDBManager.class) {
                if (mInstance == null) {
                    mInstance = new SessionDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private SessionDBManager(Context context) {
        mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * One line telling what a parsed chat says: its text, or the kind of message in brackets.
     */
    public static String getSessionDesc(Context context, BaseChat chat) {
        // The checks run in this order and the first match wins. TextChat, FaceChat and
        // RobotReplyChat show their own text, the media, alarm and reception kinds show a string
        // resource, and MpsChat, DumiChat and ZhiyinChat show a name or title. A ZhiyinChat whose
        // getZhiyin is null, and any other subclass, falls through to the raw data, and a null
        // chat gives an empty string.
        if (chat == null) return "";
        if (chat instanceof TextChat) return ((TextChat) chat).getText();
        if (chat instanceof FaceChat) return ((FaceChat) chat).getShowText();
        if (chat instanceof RobotReplyChat) return ((RobotReplyChat) chat).getText();
        if (chat instanceof ImageChat) return context.getString(R.string.session_desc_image);
        if (chat instanceof RecordChat) return context.getString(R.string.session_desc_voice);
        if (chat instanceof FileChat) return context.getString(R.string.session_desc_file);
        if (chat instanceof VideoChat) return context.getString(R.string.session_desc_video);
        if (chat instanceof AlarmChat) return context.getString(R.string.session_desc_alarm);
        if (chat instanceof ReceptionChat) return context.getString(R.string.session_desc_reception);
        if (chat instanceof MpsChat) return ((MpsChat) chat).getName();
        if (chat instanceof DumiChat) return ((DumiChat) chat).getTitle();
        if (chat instanceof ZhiyinChat && ((ZhiyinChat) chat).getZhiyin() != null) {
            return ((ZhiyinChat) chat).getZhiyin().getTitle();
        }
        return chat.getData();
    }

    /**
     * All sessions of the user, the latest first; never null.
     */
    public synchronized List<Session> query() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Newest s_update_date comes first, which is the order of the session list.
        Cursor cursor = db.query("session", null, "s_owner_id=?", new String[]{String.valueOf(Constant.UID)}, null, null, "s_update_date DESC");
        List<Session> list = parseSessionByCursor(cursor);
        cursor.close();
        return list;
    }

    /**
     * Returns the first matching row, or null when the room has no session for this user.
     */
    public synchronized Session queryByRoomId(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("session", null, SQL_BY_ROOM, new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)}, null, null, null);
        List<Session> list = parseSessionByCursor(cursor);
        cursor.close();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Runs a full query and parses the row just to test whether it exists.
     */
    public synchronized boolean has(int roomId, int roomType) {
        return queryByRoomId(roomId, roomType) != null;
    }

    /**
     * Inserts the session, or moves the existing one to the session's update date (and turns its
     * remind on when the session's is on); its mute flag and draft stay. Returns the new row id or
     * the number of rows changed, -1 for null or while nobody is logged in.
     */
    public synchronized long update(Session session) {
        if (session == null || Constant.UID <= 0) return -1;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the date, and remind when it is set, are put before the update. An existing row
        // therefore keeps its mute flag and draft, and a session with remind false never turns an
        // existing reminder off.
        values.put("s_update_date", session.getUpdateDate());
        if (session.isRemind()) {
            values.put("s_remind", 1);
        }
        long result = db.update("session", values, SQL_BY_ROOM, new String[]{String.valueOf(Constant.UID), String.valueOf(session.getRoomId()), String.valueOf(session.getRoomType())});
        // When no row changed, the remaining fields are added for the insert. s_remind is put
        // again here so that a session with remind off is stored with 0. Example: a new room 12 of
        // type 2 with remind off is inserted with s_remind 0, the session's mute flag and its
        // draft.
        if (result <= 0) {
            values.put("s_owner_id", Constant.UID);
            values.put("s_room_id", session.getRoomId());
            values.put("s_room_type", session.getRoomType());
            values.put("s_mute_notification", session.isMuteNotification() ? 1 : 0);
            values.put("s_drafts", session.getDrafts());
            values.put("s_remind", session.isRemind() ? 1 : 0);
            result = db.insert("session", null, values);
        }
        Log.i(TAG, "update: room=" + session.getRoomId() + "/" + session.getRoomType() + ", result=" + result);
        return result;
    }

    /**
     * Returns the number of rows deleted, 0 when the room had no session.
     */
    public synchronized long deleteByRoomId(int roomId, int roomType) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("session", SQL_BY_ROOM, new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)});
    }

    public synchronized long updateMuteNotification(int roomId, int roomType, boolean mute) {
        ContentValues values = new ContentValues();
        values.put("s_mute_notification", mute ? 1 : 0);
        return updateByRoomId(roomId, roomType, values);
    }

    public synchronized long updateDrafts(int roomId, int roomType, String drafts) {
        ContentValues values = new ContentValues();
        values.put("s_drafts", drafts);
        return updateByRoomId(roomId, roomType, values);
    }

    public synchronized long updateRemind(int roomId, int roomType, boolean remind) {
        ContentValues values = new ContentValues();
        values.put("s_remind", remind ? 1 : 0);
        return updateByRoomId(roomId, roomType, values);
    }

    /**
     * Deletes every session of the current user.
     */
    public synchronized void clearAboutMe() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Only rows whose owner is the current Constant.UID are removed; sessions stored under
        // other owners stay.
        db.delete("session", "s_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }

    /**
     * Called only from the synchronized setters. Returns the rows changed, 0 if the room has no
     * session, and never inserts.
     */
    private long updateByRoomId(int roomId, int roomType, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.update("session", values, SQL_BY_ROOM, new String[]{String.valueOf(Constant.UID), String.valueOf(roomId), String.valueOf(roomType)});
    }

    /**
     * Never returns null; an empty list when no row matches.
     */
    private List<Session> parseSessionByCursor(Cursor cursor) {
        // Mute and remind read as true for any stored value above 0. The caller closes the cursor
        // after the list is built.
        List<Session> list = new ArrayList<>();
        int idIndex = cursor.getColumnIndex("s_id");
        int roomIdIndex = cursor.getColumnIndex("s_room_id");
        int roomTypeIndex = cursor.getColumnIndex("s_room_type");
        int muteIndex = cursor.getColumnIndex("s_mute_notification");
        int draftsIndex = cursor.getColumnIndex("s_drafts");
        int remindIndex = cursor.getColumnIndex("s_remind");
        int updateDateIndex = cursor.getColumnIndex("s_update_date");
        while (cursor.moveToNext()) {
            Session session = new Session();
            session.setId(cursor.getLong(idIndex));
            session.setRoomId(cursor.getInt(roomIdIndex));
            session.setRoomType(cursor.getInt(roomTypeIndex));
            session.setMuteNotification(cursor.getInt(muteIndex) > 0);
            session.setDrafts(cursor.getString(draftsIndex));
            session.setRemind(cursor.getInt(remindIndex) > 0);
            session.setUpdateDate(cursor.getLong(updateDateIndex));
            list.add(session);
        }
        return list;
    }
}
