/*
 * Carries one alarm record file and flattens it into an Android Parcel and back, so it can travel
 * in arguments between screens. writeToParcel writes fileId, fileName, alarmType and startTime in
 * that order, and the Parcel constructor, which CREATOR calls, reads them back in the same order.
 */
package com.veldevel.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm record file of a robot: id, name (".png" picture or ".rec" video), alarm type (1 privacy,
 * 2 intrusion, 3 boundary) and start time in seconds. Parcelable, as screens pass lists of them in
 * arguments.
 */
public class AlarmFileInfo implements Parcelable {

    private long fileId;
    private String fileName;
    private int alarmType;
    private long startTime;

    /**
     * No-argument constructor for building an instance through setters; fields start at 0 or null.
     */
    public AlarmFileInfo() {
    }

    /**
     * Reads must follow the write order in writeToParcel exactly: long, string, int, long.
     * Reordering either side would put values into the wrong fields or fail the read.
     */
    protected AlarmFileInfo(Parcel in) {
        fileId = in.readLong();
        fileName = in.readString();
        alarmType = in.readInt();
        startTime = in.readLong();
    }

    public static final Creator<AlarmFileInfo> CREATOR = new Creator<AlarmFileInfo>() {
        @Override
        public AlarmFileInfo createFromParcel(Parcel in) {
            return new AlarmFileInfo(in);
        }

        @Override
        public AlarmFileInfo[] newArray(int size) {
            return new AlarmFileInfo[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeString(fileName);
        dest.writeInt(alarmType);
        dest.writeLong(startTime);
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
