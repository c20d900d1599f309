/*
 * Builds alarm queries for one device and passes them to mNetApi from Base, returning -1 without a
 * request when the device uid is not positive.
 */
package com.selrilia.qlink.manager.model;

import com.selrilia.qlink.manager.model.biz.IShowAlarm;
import com.veldevel.net.AlarmFileIdList;
import com.veldevel.net.AlarmType;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警功能实现
 */

public class ShowAlarmImp extends Base implements IShowAlarm {

    /**
     * 获取报警记录文件请求
     *
     * @param devUid
     * @param alarmType
     * @param time
     * @param requestId
     * @return
     */
    @Override
    public int alarmRecordRequest(int devUid, int alarmType, long time, long requestId) {
        if (devUid <= 0) {
            return -1;
        }

        //13位的毫秒时间戳转换为秒
        if(String.valueOf(time).length() == 13){
            time /= 1000;
        }

        AlarmType type = new AlarmType();
        type.setDevUid(devUid);
        type.setAlarmType(alarmType);
        // The query covers a window from 5 seconds before to 5 seconds after the given time, 10
        // seconds in all.
        type.setStartTime((int)(time - 5));
        type.setEndTime((int)(time + 5));

        return mNetApi.queryAlarmRecord(type, requestId);
    }

    @Override
    public int alarmRecordFileInfoRequest(int deviceUid, List<Long> ids, long requestId) {
        // A null id list is rejected, but an empty one is still sent.
        if (deviceUid <= 0 || ids == null) {
            return -1;
        }

        AlarmFileIdList idList = new AlarmFileIdList();
        idList.setDevUid(deviceUid);
        idList.setRecords((ArrayList<Long>) ids);

        return mNetApi.queryAlarmRecordFileInfo(idList, requestId);
    }
}
