package com.selrilia.qlink.manager.model.biz;

import java.util.List;

/**
 * The alarm records of a robot and their files; implemented by ShowAlarmImp.
 */
public interface IShowAlarm {

    int alarmRecordRequest(int devUid, int alarmType, long time, long requestId);

    int alarmRecordFileInfoRequest(int deviceUid, List<Long> ids, long requestId);
}
