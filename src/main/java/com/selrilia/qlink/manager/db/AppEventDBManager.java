/*
 * Keeps one process-wide handle on the appevent table and uses it to store Statistics events, read
 * them back in id order, count them and delete them. The single instance is built lazily with
 * double-checked locking, and its constructor opens a writable database once. A batch read with
 * getAllStatisticsInfo(limit) is made of the oldest rows. Passing that batch's largest id to
 * deleteAllStatisticsById therefore removes exactly that batch and keeps newer rows.
 */
package com.selrilia.qlink.manager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrilia.qlink.app.main.life.util.Statistics;

import java.util.ArrayList;
import java.util.List;

public class AppEventDBManager {
    /**
     * volatile so a thread that sees a non-null instance in the unlocked check also sees its
     * fields fully set.
     */
    private static volatile AppEventDBManager mInstance;
    private SQLiteDatabase db;
    private AppEventDBHelper helper;

    public static AppEventDBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AppEventDBManager.class) {
                if (mInstance == null) {
                    // The application context is kept rather than the caller's, so the singleton
                    // does not hold on to a short-lived component.
                    mInstance = new AppEventDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private AppEventDBManager(Context context) {
        this.helper = new AppEventDBHelper(context);
        // This handle is shared by every method below.
        this.db = this.helper.getWritableDatabase();
    }

    public int insertAppEvent(Statistics statistics) {
        // Only from_page, event_code and time are written; the event column stays null and comes
        // back as null from the read methods.
        this.db.execSQL("insert into appevent(from_page,event_code,time) VALUES(?, ?, ?)",
                new Object[]{Integer.valueOf(statistics.getFromPage()), Integer.valueOf(statistics.getEventCode()), Long.valueOf(statistics.getTime())});
        // last_insert_rowid() belongs to this connection and gives the id just assigned. Selecting
        // it "from appevent" yields one identical row per stored row, for example five rows when
        // five events exist, and only the first is read.
        Cursor sqLiteCursor = this.db.rawQuery("select last_insert_rowid() from appevent", null);
        // Stays -1 only if the query returns no row.
        int i = -1;
        if (sqLiteCursor.moveToFirst()) {
            i = sqLiteCursor.getInt(0);
        }
        sqLiteCursor.close();
        return i;
    }

    public List<Statistics> getAllStatisticsInfo() {
        List<Statistics> statisticList = new ArrayList<>();
        // Ids start at 1, so "id > 0" matches every row, oldest first.
        Cursor sqLiteCursor = this.db.rawQuery("select * from appevent where id> 0 order by id asc", null);
        while (sqLiteCursor.moveToNext()) {
            Statistics statistics = new Statistics();
            statistics.setId(sqLiteCursor.getInt(sqLiteCursor.getColumnIndex("id")));
            statistics.setFromPage(sqLiteCursor.getInt(sqLiteCursor.getColumnIndex("from_page")));
            statistics.setEvent(sqLiteCursor.getString(sqLiteCursor.getColumnIndex("event")));
            statistics.setEventCode(sqLiteCursor.getInt(sqLiteCursor.getColumnIndex("event_code")));
            statistics.setTime(sqLiteCursor.getLong(sqLiteCursor.getColumnIndex("time")));
            statisticList.add(statistics);
        }
        sqLiteCursor.close();
        return statisticList;
    }

    public List<Statistics> getAllStatisticsInfo(int limit) {
        List<Statistics> statisticList = new ArrayList<>();
        // "limit 0,N" means skip none and take N. With N = 50 this returns the 50 oldest rows. A
        // negative N is treated by SQLite as no limit.
        Cursor sqLiteCursor = this.db.rawQuery("select * from appevent where id> 0 order by id asc limit 0," + limit, null);
        while (sqLiteCursor.moveToNext()) {
            Statistics statistics = new Statistics();
            statistics.setId(sqLiteCursor.getInt(sqLiteCursor.getColumnIndex("id")));
            statistics.setFromPage(sqLiteCursor.getInt(sqLiteCursor.getColumnIndex("from_page")));
            statistics.setEvent(sqLiteCursor.getString(sqLiteCursor.getColumnIndex("event")));
            statistics.setEventCode(sqLiteCursor.getInt(sqLiteCursor.getColumnIndex("event_code")));
            statistics.setTime(sqLiteCursor.getLong(sqLiteCursor.getColumnIndex("time")));
            statisticList.add(statistics);
        }
        sqLiteCursor.close();
        return statisticList;
    }

    public int getAllStatisticsInfoCount() {
        int count = 0;
        // count(*) always yields exactly one row, so the ordering has no effect here.
        Cursor cursor = this.db.rawQuery("select count(*) from appevent where id> 0 order by id asc", null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public void deleteAllStatistics() {
        // Every id is positive, so this empties the table. The AUTOINCREMENT counter is kept, so
        // later ids continue upward.
        this.db.execSQL("delete from appevent where id>?", new Object[]{Integer.valueOf(0)});
    }

    public void deleteAllStatisticsById(long id) {
        // Inclusive bound: with id 50, rows 1 to 50 are removed and 51 onward stay.
        this.db.execSQL("delete from appevent where id <=?", new Object[]{Long.valueOf(id)});
    }

    public void close() {
        // The isOpen check makes a second call do nothing.
        if (this.db.isOpen()) this.db.close();
    }
}
