/*
 * Checks alarm-record requests and forwards them to the shared network API. Each method returns
 * the API's result, or -1 without a network call when the device id is zero or negative or the id
 * list is null.
 */
package com.selrilia.qlink.manager.model;

import com.selrilia.qlink.manager.model.biz.IAlarmSafeRecord;
import com.veldevel.net.AlarmFileIdList;
import com.veldevel.net.AlarmRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmSafeRecordImp extends Base implements IAlarmSafeRecord {
    @Override
    public int alarmRobotRecordRequest(int devUid, long seq) {
        if (devUid <= 0)
            return -1;
        return mNetApi.queryRobotAlarmRecord(devUid, seq);
    }

    @Override
    public int alarmRobotRecordFileInfoRequest(int account, List<Long> fileIdList, long seq) {
        if (account <= 0 || fileIdList == null)
            return -1;
        AlarmFileIdList alarmFileIdList = new AlarmFileIdList();
        alarmFileIdList.setDevUid(account);
        // The raw cast needs the caller to pass an ArrayList, because any other List
        // implementation throws ClassCastException here.
        alarmFileIdList.setRecords((ArrayList) fileIdList);
        return mNetApi.queryAlarmRecordFileInfo(alarmFileIdList, seq);
    }

    @Override
    public int alarmRobotRemoveRequest(int account, List<Long> fileIdList, long seq) {
        if (account <= 0 || fileIdList == null)
            return -1;
        // Removal wraps the same device id and id list as the file-info query, but in an
        // AlarmRecordInfo instead of an AlarmFileIdList.
        AlarmRecordInfo alarmRecordInfo = new AlarmRecordInfo();
        alarmRecordInfo.setDevUid(account);
        alarmRecordInfo.setRecords((ArrayList) fileIdList);
        return mNetApi.removeAlarmRecord(alarmRecordInfo, seq);
    }


}
