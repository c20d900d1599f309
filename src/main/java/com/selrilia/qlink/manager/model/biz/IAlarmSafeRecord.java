package com.selrilia.qlink.manager.model.biz;

import java.util.List;

/**
 * Asks a robot for its alarm records and their files, and removes records; implemented by
 * AlarmSafeRecordImp.
 */
public interface IAlarmSafeRecord {

    int alarmRobotRecordRequest(int devUid, long seq);

    int alarmRobotRecordFileInfoRequest(int account, List<Long> fileIdList, long seq);

    int alarmRobotRemoveRequest(int account, List<Long> fileIdList, long seq);
}
