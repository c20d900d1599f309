/*
 * Carries one schedule between screens as a Parcelable. writeToParcel writes the seven fields in a
 * fixed order, and the Parcel constructor reads them back in that same order. CREATOR is the
 * static hook Android uses to rebuild single beans and arrays of them. The getters are read-only,
 * so a bean's values come only from a parcel or from reflection-based mapping.
 */
package com.selrilia.qlink.app.main.life.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One robot schedule. Times are ms time stamps; mode 1 audio reminder, 2 sing, 3 voice order,
 * 4 free walk, 5 horn; repeat 1 once, 2 daily, 3 weekly (content = weekday mask, bit 6 Monday),
 * 4 yearly.
 */
public class ScheduleDetailBean implements Parcelable {
    private int id;
    private long start_time;
    private long end_time;
    private int mode;
    private String des;
    private int repeat;
    private int content;

    /**
     * Leaves every number at 0 and des at null.
     */
    public ScheduleDetailBean() {
    }

    /**
     * Reads must follow writeToParcel exactly, because a Parcel holds no field names. Swapping two
     * reads would shift every value after them.
     */
    protected ScheduleDetailBean(Parcel in) {
        id = in.readInt();
        start_time = in.readLong();
        end_time = in.readLong();
        mode = in.readInt();
        des = in.readString();
        repeat = in.readInt();
        content = in.readInt();
    }

    /**
     * Android finds this field by its name CREATOR when unparcelling.
     */
    public static final Creator<ScheduleDetailBean> CREATOR = new Creator<ScheduleDetailBean>() {
        @Override
        public ScheduleDetailBean createFromParcel(Parcel in) {
            return new ScheduleDetailBean(in);
        }

        @Override
        public ScheduleDetailBean[] newArray(int size) {
            return new ScheduleDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 states that the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeInt(mode);
        // writeString accepts a null des, and readString returns null for it.
        dest.writeString(des);
        dest.writeInt(repeat);
        dest.writeInt(content);
    }

    public int getId() {
        return id;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getMode() {
        return mode;
    }

    public String getDes() {
        return des;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getContent() {
        return content;
    }
}
