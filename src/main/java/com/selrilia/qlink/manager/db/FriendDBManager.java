package com.selrilia.qlink.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads and writes the friend table: the current user's own row, his friends and robots, and the
 * robots other users share with him (f_share=1). Every query and write is limited to rows whose
 * f_owner_id is Constant.UID. A robot is a row whose f_type is not "qlink", the type of people.
 */
public class FriendDBManager {
    private static final String TAG = "FriendDBManager";
    private static final String TYPE_PEOPLE = "qlink";
    private static final String SQL_BY_UID = "f_owner_id=? and f_uid=? and f_share=?";
    private static final String SQL_PEOPLE = " and (f_type is null or f_type=?)";
    private static final String SQL_ROBOT = " and f_type<>?";

    private static volatile FriendDBManager mInstance;
    private DBHelper mDBHelper;
    private Context mContext;

    public static FriendDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FriendDBManager.class) {
                if (mInstance == null) {
                    mInstance = new FriendDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private FriendDBManager(Context context) {
        this.mContext = context;
        this.mDBHelper = DBHelper.getInstance(context);
    }

    /**
     * The user's own (not shared) row, or null.
     */
    public synchronized UserInfo queryByUid(int uid) {
        return queryByUid(uid, false);
    }

    public synchronized UserInfo queryByUid(int uid, boolean share) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend", null, SQL_BY_UID, new String[]{String.valueOf(Constant.UID), String.valueOf(uid), share ? "1" : "0"}, null, null, null);
        List<UserInfo> list = parseUserInfoByCursor(cursor);
        cursor.close();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Same as queryByUid(int); the letter is filled from this manager's application context.
     */
    public synchronized UserInfo queryByUid(int uid, Context context) {
        return queryByUid(uid);
    }

    /**
     * The row of this uid, shared or not; the own row first.
     */
    public synchronized UserInfo queryAllByUid(int uid) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend", null, "f_owner_id=? and f_uid=?", new String[]{String.valueOf(Constant.UID), String.valueOf(uid)}, null, null, "f_share");
        List<UserInfo> list = parseUserInfoByCursor(cursor);
        cursor.close();
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized UserInfo queryByAccount(String account) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend", null, "f_owner_id=? and f_account=?", new String[]{String.valueOf(Constant.UID), String.valueOf(account)}, null, null, "f_share");
        List<UserInfo> list = parseUserInfoByCursor(cursor);
        cursor.close();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Friends and robots (not the shared ones and not the user himself), sorted by letter.
     */
    public synchronized List<UserInfo> query() {
        return query(true);
    }

    /**
     * As query(); robots are left out when containRobot is false.
     */
    public synchronized List<UserInfo> query(boolean containRobot) {
        String where = "f_owner_id=? and f_share=0 and f_uid<>?";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(Constant.UID));
        args.add(String.valueOf(Constant.UID));
        if (!containRobot) {
            where += SQL_PEOPLE;
            args.add(TYPE_PEOPLE);
        }
        return querySorted(where, args.toArray(new String[args.size()]));
    }

    /**
     * Friends to choose from; robots are left out when excludeRobot is true.
     */
    public synchronized List<UserInfo> queryFriend(boolean excludeRobot) {
        return query(!excludeRobot);
    }

    /**
     * The robots other users share with this user.
     */
    public synchronized List<UserInfo> queryShareRobot() {
        return querySorted("f_owner_id=? and f_share=1", new String[]{String.valueOf(Constant.UID)});
    }

    /**
     * The user's own robots; never null.
     */
    public synchronized List<UserInfo> queryRobot() {
        return querySorted("f_owner_id=? and f_share=0" + SQL_ROBOT, new String[]{String.valueOf(Constant.UID), TYPE_PEOPLE});
    }

    /**
     * The user's own robots and the shared ones; never null.
     */
    public synchronized List<UserInfo> queryAllRobot(Context context) {
        return querySorted("f_owner_id=?" + SQL_ROBOT, new String[]{String.valueOf(Constant.UID), TYPE_PEOPLE});
    }

    /**
     * The robots of the "my devices" list: the user's own, not the shared ones; never null.
     */
    public synchronized List<UserInfo> queryMyRobot() {
        return queryRobot();
    }

    /**
     * Friends and robots whose remark, nickname or account contains key, 15 per page; offset
     * counts the rows skipped. % and _ in key act as LIKE wildcards. Returns null for an empty key
     * or when nothing matches.
     */
    public synchronized List<UserInfo> queryByKey(String key, int offset) {
        if (TextUtils.isEmpty(key)) return null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String like = "%" + key + "%";
        Cursor cursor = db.query("friend", null, "f_owner_id=? and f_share=0 and f_uid<>? and (f_remark like ? or f_nickname like ? or f_account like ?)",
                new String[]{String.valueOf(Constant.UID), String.valueOf(Constant.UID), like, like, like}, null, null, "f_id limit 15 offset " + offset);
        List<UserInfo> list = parseUserInfoByCursor(cursor);
        cursor.close();
        return list.isEmpty() ? null : list;
    }

    /**
     * Number of friends when isFriend is true, else number of the user's own robots.
     */
    public synchronized int getCount(boolean isFriend) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend", new String[]{"f_id"}, "f_owner_id=? and f_share=0 and f_uid<>?" + (isFriend ? SQL_PEOPLE : SQL_ROBOT),
                new String[]{String.valueOf(Constant.UID), String.valueOf(Constant.UID), TYPE_PEOPLE}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Whether this uid is a friend (or robot) of the user.
     */
    public synchronized boolean has(int uid) {
        return queryByUid(uid) != null;
    }

    public synchronized long update(UserInfo userInfo) {
        return update(userInfo, false);
    }

    /**
     * Inserts the user, or overwrites the row of the same uid and share flag. Returns the new row
     * id or the number of rows changed, -1 for a null user or while nobody is logged in.
     */
    public synchronized long update(UserInfo userInfo, boolean share) {
        if (userInfo == null || Constant.UID <= 0) return -1;
        ContentValues values = wrapBaseInfo(userInfo, share);
        values.put("f_remark", userInfo.getRemark());
        values.put("f_remark_version", userInfo.getRemarkVersion());
        return save(userInfo.getUid(), share, values);
    }

    /**
     * Sets the remark of the row with this uid and share flag; returns the number of rows changed.
     */
    public synchronized long updateRemark(int uid, String remark, boolean share) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("f_remark", remark);
        return db.update("friend", values, SQL_BY_UID, new String[]{String.valueOf(Constant.UID), String.valueOf(uid), share ? "1" : "0"});
    }

    public synchronized long updateTel(int uid, String tel) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("f_tel", tel);
        return db.update("friend", values, SQL_BY_UID, new String[]{String.valueOf(Constant.UID), String.valueOf(uid), "0"});
    }

    /**
     * Writes every column but the remark and its version, inserting the row if it is missing.
     */
    public synchronized long updateBaseInfo(UserInfo userInfo) {
        if (userInfo == null || Constant.UID <= 0) return -1;
        return save(userInfo.getUid(), false, wrapBaseInfo(userInfo, false));
    }

    public synchronized long deleteByUid(int uid) {
        return deleteByUid(uid, false);
    }

    public synchronized long deleteByUid(int uid, boolean share) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db.delete("friend", SQL_BY_UID, new String[]{String.valueOf(Constant.UID), String.valueOf(uid), share ? "1" : "0"});
    }

    /**
     * Deletes every row of the current user.
     */
    public synchronized void clearAboutMe() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.delete("friend", "f_owner_id=?", new String[]{String.valueOf(Constant.UID)});
    }

    private long save(int uid, boolean share, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String[] args = new String[]{String.valueOf(Constant.UID), String.valueOf(uid), share ? "1" : "0"};
        long result = db.update("friend", values, SQL_BY_UID, args);
        if (result <= 0) {
            result = db.insert("friend", null, values);
        }
        Log.i(TAG, "save: uid=" + uid + ", share=" + share + ", result=" + result);
        return result;
    }

    private ContentValues wrapBaseInfo(UserInfo userInfo, boolean share) {
        ContentValues values = wrapBaseInfo(userInfo, "f_");
        values.put("f_share", share ? 1 : 0);
        return values;
    }

    /**
     * The columns the friend and group_chat_member tables share, but the remark and its version;
     * prefix is "f_" or "gcm_".
     */
    static ContentValues wrapBaseInfo(UserInfo userInfo, String prefix) {
        ContentValues values = new ContentValues();
        values.put(prefix + "owner_id", Constant.UID);
        values.put(prefix + "uid", userInfo.getUid());
        values.put(prefix + "account", userInfo.getAccount());
        values.put(prefix + "tel", userInfo.getTel());
        values.put(prefix + "nickname", userInfo.getNickname());
        values.put(prefix + "sex", userInfo.getSex());
        values.put(prefix + "birthday", userInfo.getBirthday());
        values.put(prefix + "height", userInfo.getHeight());
        values.put(prefix + "weight", userInfo.getWeight());
        values.put(prefix + "email", userInfo.getEmail());
        values.put(prefix + "avatar_id", userInfo.getAvatarId());
        values.put(prefix + "type", userInfo.getType());
        values.put(prefix + "account_type", userInfo.getAccountType());
        values.put(prefix + "permission", userInfo.getPermission());
        values.put(prefix + "base_info_version", userInfo.getBaseVersion());
        return values;
    }

    /**
     * Rows of the where clause with their letter, robots first, then A to Z, then "#".
     */
    private List<UserInfo> querySorted(String where, String[] args) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query("friend", null, where, args, null, null, "f_id");
        List<UserInfo> list = parseUserInfoByCursor(cursor);
        cursor.close();
        Collections.sort(list, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo u1, UserInfo u2) {
                int g1 = letterGroup(u1);
                int g2 = letterGroup(u2);
                return g1 != g2 ? g1 - g2 : u1.getLetter().compareToIgnoreCase(u2.getLetter());
            }
        });
        return list;
    }

    private static int letterGroup(UserInfo userInfo) {
        if (isRobot(userInfo)) return 0;
        return "#".equals(userInfo.getLetter()) ? 2 : 1;
    }

    private static boolean isRobot(UserInfo userInfo) {
        return userInfo.getType() != null && !TYPE_PEOPLE.equals(userInfo.getType());
    }

    /**
     * Robots get the robot label as letter; people the first letter of the remark, else of the
     * nickname, upper case, or "#" when that is not a letter from A to Z.
     */
    public static String getLetter(Context context, UserInfo userInfo) {
        if (isRobot(userInfo)) {
            return context.getString(R.string.qh_robot);
        }
        String name = TextUtils.isEmpty(userInfo.getRemark()) ? userInfo.getNickname() : userInfo.getRemark();
        if (TextUtils.isEmpty(name)) return "#";
        char c = Character.toUpperCase(name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * Never returns null; an empty list when no row matches.
     */
    private List<UserInfo> parseUserInfoByCursor(Cursor cursor) {
        ArrayList<UserInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(parseUserInfo(mContext, cursor, "f_"));
        }
        return list;
    }

    /**
     * The user of the cursor's row with its letter, from the columns the friend and
     * group_chat_member tables share; prefix is "f_" or "gcm_".
     */
    static UserInfo parseUserInfo(Context context, Cursor cursor, String prefix) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(cursor.getInt(cursor.getColumnIndex(prefix + "uid")));
        userInfo.setAccount(cursor.getString(cursor.getColumnIndex(prefix + "account")));
        userInfo.setTel(cursor.getString(cursor.getColumnIndex(prefix + "tel")));
        userInfo.setNickname(cursor.getString(cursor.getColumnIndex(prefix + "nickname")));
        userInfo.setRemark(cursor.getString(cursor.getColumnIndex(prefix + "remark")));
        userInfo.setSex(cursor.getInt(cursor.getColumnIndex(prefix + "sex")));
        userInfo.setBirthday(cursor.getString(cursor.getColumnIndex(prefix + "birthday")));
        userInfo.setHeight(cursor.getInt(cursor.getColumnIndex(prefix + "height")));
        userInfo.setWeight(cursor.getInt(cursor.getColumnIndex(prefix + "weight")));
        userInfo.setEmail(cursor.getString(cursor.getColumnIndex(prefix + "email")));
        userInfo.setAvatarId(cursor.getLong(cursor.getColumnIndex(prefix + "avatar_id")));
        userInfo.setType(cursor.getString(cursor.getColumnIndex(prefix + "type")));
        userInfo.setAccountType(cursor.getInt(cursor.getColumnIndex(prefix + "account_type")));
        userInfo.setPermission(cursor.getInt(cursor.getColumnIndex(prefix + "permission")));
        userInfo.setRemarkVersion(cursor.getInt(cursor.getColumnIndex(prefix + "remark_version")));
        userInfo.setBaseVersion(cursor.getInt(cursor.getColumnIndex(prefix + "base_info_version")));
        userInfo.setLetter(getLetter(context, userInfo));
        return userInfo;
    }
}
