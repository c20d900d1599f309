/*
 * Pairs one robot uid with the list of alarm record file ids it names.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * Alarm record file ids of one robot to remove.
 */
public class AlarmRecordInfo {

    private int devUid;
    private ArrayList<Long> records;

    public int getDevUid() {
        return devUid;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public ArrayList<Long> getRecords() {
        return records;
    }

    /**
     * Keeps the caller's list reference itself, so changes made to that list later show here too.
     */
    public void setRecords(ArrayList<Long> records) {
        this.records = records;
    }
}
