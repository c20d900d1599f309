/*
 * Owns the single SQLite file used by the db package. getInstance builds one helper lazily, and
 * the Android open helper then calls onCreate on a fresh install or onUpgrade when the stored
 * schema version is older. onCreate lays down all tables in one pass, including the friend share
 * column and the three robot tables. onUpgrade leaves the chat, session, notice, group and record
 * tables as they are, rebuilds the robot tables through upgradeDevTables, and patches the friend
 * table. The manager classes in this package share the one instance and reach the file through
 * getWritableDatabase or getReadableDatabase.
 */
package com.selrilia.qlink.manager.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check in getInstance also
     * sees a fully constructed helper.
     */
    private static volatile DBHelper mInstance;

    /**
     * Double-checked locking: the outer test skips the lock once the helper exists, and the inner
     * test stops two threads that both saw null from building two helpers. Only the first caller's
     * context is used; later calls get the same helper whatever context they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (mInstance == null)
            synchronized (DBHelper.class) {
                // Keeps the application context rather than the caller's, so the singleton does
                // not hold on to an activity or other short-lived component.
                if (mInstance == null)
                    mInstance = new DBHelper(context == null ? null : context.getApplicationContext());
            }
        return mInstance;
    }

    private DBHelper(Context context) {
        // The file is "qlink.db" at schema version 21. SQLiteOpenHelper calls onCreate only when
        // the file does not exist yet. It calls onUpgrade when the stored version is lower than
        // this number, so raising it is what triggers upgradeDevTables on existing installs.
        this(context, "qlink.db", 21);
    }

    private DBHelper(Context context, String name, int version) {
        // A null cursor factory makes SQLite use its default cursor.
        this(context, name, null, version);
    }

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // A null error handler leaves corruption handling to the platform default.
        this(context, name, factory, version, null);
    }

    private DBHelper(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version,
                     DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so a failing statement leaves no half-built
     * schema. Fresh installs get f_share directly in the friend table; the alter in onUpgrade is
     * only for files created before version 21.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //create表
        db.execSQL("create table if not exists friend(" + "f_id integer primary key autoincrement," + "f_owner_id integer,"
                + "f_uid integer," + "f_account text," + "f_tel text," + "f_nickname text,"
                + "f_remark text," + "f_sex integer," + "f_birthday text," + "f_height integer," + "f_weight integer,"
                + "f_email text," + "f_avatar_id integer," + "f_type text," + "f_account_type integer," + "f_permission integer,"
                + "f_remark_version integer," + "f_base_info_version integer," + "f_share integer default 0"
                + ");");

        db.execSQL("create table if not exists chat(" + "c_id integer primary key autoincrement," + "c_owner_id integer,"
                + "c_room_id integer," + "c_room_type integer," + "c_from_id integer," + "c_to_id integer," + "c_data text,"
                + "c_date integer," + "c_type integer," + "c_seq integer," + "c_state integer," + "c_is_read integer"
                + ");");

        db.execSQL("create table if not exists session(" + "s_id integer primary key autoincrement," + "s_owner_id integer,"
                + "s_room_id integer," + "s_room_type integer," + "s_mute_notification integer," + "s_drafts text," + "s_remind integer,"
                + "s_update_date integer"
                + ");");

        // 创建Notice表
        db.execSQL("create table if not exists notice(" + "n_id integer primary key autoincrement," + "n_owner_id integer,"
                + "n_from_id integer," + "n_to_id integer," + "n_dev_id integer," + "n_msg_id integer," + "n_avatar_id integer,"
                + "n_title text," + "n_desc text," + "n_create_date integer," + "n_update_date integer," + "n_user_type text,"
                + "n_type integer," + "n_state integer," + "n_permission integer," + "n_is_read integer"
                + ");");

        // 创建群聊信息表
        db.execSQL("create table if not exists group_chat_info(" + "gci_id integer primary key autoincrement," + "gci_owner_id integer," + "gci_group_id integer,"
                + "gci_admin_id integer," + "gci_name text," + "gci_tamp_name text," + "gci_announcement text,"
                + "gci_avatar text," + "gci_base_version integer," + "gci_member_version integer"
                + ");");

        // 创建群成员表
        db.execSQL("create table if not exists group_chat_member(" + "gcm_id integer primary key autoincrement," + "gcm_owner_id integer," + "gcm_uid integer,"
                + "gcm_group_id integer," + "gcm_account text," + "gcm_tel text," + "gcm_nickname text,"
                + "gcm_remark text," + "gcm_sex integer," + "gcm_birthday text," + "gcm_height integer," + "gcm_weight integer,"
                + "gcm_email text," + "gcm_avatar_id integer," + "gcm_type text," + "gcm_account_type integer," + "gcm_permission integer,"
                + "gcm_state integer," + "gcm_remark_version integer," + "gcm_base_info_version integer"
                + ");");

        //文件传输表
        db.execSQL("CREATE TABLE mps_upload_record (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, " +
                "fileid INTEGER, type INTEGER, title TEXT, date TEXT, filepath TEXT, duration TEXT, uploadstatus INTEGER, " +
                "uploadedsize TEXT, filesize TEXT, timestap TEXT, progress INTEGER)");
        //创建功能记录表
        db.execSQL("create table if not exists function_record(" +
                "id integer primary key autoincrement," +
                "page integer," +
                "function integer," +
                "uid integer," +
                "time integer" +
                ");");

        //创建错误日志信息表
        db.execSQL("create table if not exists error_record(" +
                "id integer primary key autoincrement," +
                "uid integer," +
                "level integer," +
                "message TEXT," +
                "time integer" +
                ");");

        //智能机器人
        String createdevfriendstable =
                "create table devfriends_table(" +
                        "column_id integer primary key autoincrement," +
                        "user_uid integer," +
                        "user_baseversion integer" +
                        ");";
        // The robot tables are created without if-not-exists, using the same column lists that
        // upgradeDevTables rebuilds. A change to any of them must be made in both methods, or
        // upgraded and fresh databases will differ.
        db.execSQL(createdevfriendstable);

        String createdevicestatetable =
                "create table devicestate_table(" +
                        "column_id integer primary key autoincrement," +
                        "device_uid integer," +
                        "online_status integer" +
                        ");";
        db.execSQL(createdevicestatetable);

        // SQLite does not enforce the varchar(50) and varchar(100) lengths, so longer titles and
        // contents are stored whole.
        String createsmstable =
                "create table robotsms_info(" +
                        "column_id integer primary key autoincrement," +
                        "sms_id integer," +
                        "sms_title varchar(50)," +
                        "sms_content varchar(100)" +
                        ");";
        db.execSQL(createsmstable);
        Log.i(TAG, "onCreate: ");
    }

    /**
     * The three robot tables are touched on upgrade, and the friend table gets its share column
     * when coming from below 21; every other table keeps the schema it was created with. A lower
     * newVersion goes to onDowngrade instead of here, so the check only guards equal versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //版本升高时升级智能机器人相关表
        if(newVersion>oldVersion)
        {
            // Runs before the friend alter, and both run in the same upgrade transaction. If
            // either statement throws, the stored version stays at the old number and the whole
            // upgrade runs again on the next open.
            upgradeDevTables(db, oldVersion);
        }
        // Version 21 adds the share flag of the robots other users share (1) to the friend table.
        if (oldVersion < 21) {
            // Example: a file at version 20 goes through the rebuild branch of upgradeDevTables
            // and then gets f_share, with 0 in every existing friend row. A file already at 21
            // skips this line when a later version triggers an upgrade.
            db.execSQL("alter table friend add column f_share integer default 0");
        }
    }

    /**
     * Brings the three robot tables to the column lists onCreate uses, choosing by oldVersion: 20
     * and up keeps the rows, anything older starts them empty. Both branches drop robotsms_table,
     * so that table exists in neither fresh nor upgraded files.
     */
    private void upgradeDevTables(SQLiteDatabase db, int oldVersion) {
        //升级表 devfriends_table、devicestate_table、robotsms_info，并删除 robotsms_table
        if (oldVersion >= 20) {//旧版本不低于20，保留原有数据重建表
            // These are the same definitions as in onCreate. Each old table is renamed aside first
            // because the new one has to be created under the original name.
            String createdevfriendstable =
                    "create table devfriends_table(" +
                            "column_id integer primary key autoincrement," +
                            "user_uid integer," +
                            "user_baseversion integer" +
                            ");";
            String createdevicestatetable =
                    "create table devicestate_table(" +
                            "column_id integer primary key autoincrement," +
                            "device_uid integer," +
                            "online_status integer" +
                            ");";
            String createsmstable =
                    "create table robotsms_info(" +
                            "column_id integer primary key autoincrement," +
                            "sms_id integer," +
                            "sms_title varchar(50)," +
                            "sms_content varchar(100)" +
                            ");";
            // Each table goes through rename, create, copy, drop. The copy lists only the data
            // columns, so autoincrement assigns column_id afresh, and ids held from before the
            // upgrade may not match. The rename needs devfriends_table to exist, so this branch
            // relies on files at 20 or later having all three tables.
            String sql = "alter table devfriends_table rename to devfriends_table_bak";
            db.execSQL(sql);
            db.execSQL(createdevfriendstable);
            sql = "insert into devfriends_table(user_uid,user_baseversion) select user_uid,user_baseversion from devfriends_table_bak";
            db.execSQL(sql);
            sql = "drop table if exists devfriends_table_bak";
            db.execSQL(sql);
            sql = "alter table devicestate_table rename to devicestate_table_bak";
            db.execSQL(sql);
            db.execSQL(createdevicestatetable);
            sql = "insert into devicestate_table(device_uid,online_status) select device_uid,online_status from devicestate_table_bak";
            db.execSQL(sql);
            sql = "drop table if exists devicestate_table_bak";
            db.execSQL(sql);
            sql = "alter table robotsms_info rename to robotsms_info_bak";
            db.execSQL(sql);
            db.execSQL(createsmstable);
            sql = "insert into robotsms_info(sms_id,sms_title,sms_content) select sms_id,sms_title,sms_content from robotsms_info_bak";
            db.execSQL(sql);
            sql = "drop table if exists robotsms_info_bak";
            db.execSQL(sql);
            // if exists makes this a no-op where robotsms_table was never created.
            sql = "drop table if exists robotsms_table";
            db.execSQL(sql);
        } else {//低于版本20则不保留数据，直接重建表
            // Below 20 the old robot tables are dropped with their rows; if exists lets this run
            // even where a table is missing. Example: oldVersion 19 lands here, so
            // devfriends_table starts empty and every uid later passed to
            // DevFriendDbManger.isNeedUpdate is treated as new.
            String sql = "drop table if exists devfriends_table";
            db.execSQL(sql);
            sql = "create table devfriends_table(" +
                    "column_id integer primary key autoincrement," +
                    "user_uid integer," +
                    "user_baseversion integer" +
                    ");";
            db.execSQL(sql);

            sql = "drop table if exists devicestate_table";
            db.execSQL(sql);
            sql = "create table devicestate_table(" +
                    "column_id integer primary key autoincrement," +
                    "device_uid integer," +
                    "online_status integer" +
                    ");";
            db.execSQL(sql);

            // robotsms_info also comes back empty here, and DevFriendDbManger.initRobotSms fills
            // it again only while it has no rows.
            sql = "drop table if exists robotsms_info";
            db.execSQL(sql);
            sql = "create table robotsms_info(" +
                    "column_id integer primary key autoincrement," +
                    "sms_id integer," +
                    "sms_title varchar(50)," +
                    "sms_content varchar(100)" +
                    ");";
            db.execSQL(sql);

            sql = "drop table if exists robotsms_table";
            db.execSQL(sql);
        }
    }
}
