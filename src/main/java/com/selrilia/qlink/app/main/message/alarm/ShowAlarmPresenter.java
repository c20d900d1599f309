/*
 * Fetches the files for one alarm in two request and reply rounds, then sorts them for the view.
 * alarmRecordRequest sends the robot id, type and time with a new sequence number from getSeq. Its
 * reply, matched against that number with containKey, carries file ids that
 * alarmRecordFileInfoRequest sends back out. That reply's file entries go to
 * parseAlarmRecordFileInfo, which splits them by suffix, hands both lists to the view and opens
 * the picture page.
 */
package com.selrilia.qlink.app.main.message.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.ShowAlarmImp;
import com.selrilia.qlink.manager.model.biz.IShowAlarm;
import com.veldevel.lib.util.Log;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示报警记录
 */

public class ShowAlarmPresenter extends BasePresenter {

    private static final String TAG = "ShowAlarmPresenter";

    /**
     * 显示报警记录视图
     */
    private IShowAlarmView mIShowAlarmView;

    /**
     * 安防报警业务接口
     */
    private IShowAlarm mIShowAlarm;

    /**
     * Filled only by parseAlarmRecordFileInfo and cleared at the start of each record request.
     */
    private List<AlarmFileInfo> mPictureList = new ArrayList<>();
    private List<AlarmFileInfo> mVideoList = new ArrayList<>();

    public ShowAlarmPresenter(Context context, IShowAlarmView IShowAlarmView) {
        super(context);
        mIShowAlarmView = IShowAlarmView;
        mIShowAlarm = new ShowAlarmImp();
    }

    public void alarmRecordRequest() {

        // Clearing both lists stops a repeated request from adding entries to the earlier results.
        mPictureList.clear();
        mVideoList.clear();

        int robotId = mIShowAlarmView.getRobotId();
        int type = mIShowAlarmView.getAlarmType();
        long time = mIShowAlarmView.getAlarmTime();
        long seq = getSeq();

        int result = mIShowAlarm.alarmRecordRequest(robotId, type, time, seq);
        // A non-zero result means the send failed. The sequence number is dropped so no reply
        // matches it, and the view gets the error text.
        if (result != 0) {
            removeKey(seq);
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
        }

        Log.i(TAG, "alarmRecordRequest, seq=" + seq + ",result=" + result);
    }

    public void alarmRecordResponse(int result, Object object, long seq) {

        Log.i(TAG, "alarmRecordResponse, result=" + result + ",object=" + object + ",seq=" + seq);

        // 不是这次请求的响应直接返回
        if (!containKey(seq)) {
            return;
        }
        // Removing the key means a second reply with the same sequence number is ignored.
        removeKey(seq);

        List<Long> fileIdList = null;
        // The cast is unchecked; a payload that is not a List is treated as having no file ids.
        if (object instanceof List) {
            fileIdList = (List<Long>) object;
        }

        if (fileIdList != null && !fileIdList.isEmpty()) {
            // 获取文件信息
            alarmRecordFileInfoRequest(fileIdList);
        } else {
            // A missing or empty id list counts as no record: the view gets the error text for
            // result and then shows the placeholder.
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
            // 没记录，显示默认
            mIShowAlarmView.noRecord();
            mIShowAlarmView.onFailed("");
        }
    }

    public void alarmRecordFileInfoRequest(List<Long> fileIdList) {

        int robotId = mIShowAlarmView.getRobotId();
        long seq = getSeq();

        int result = mIShowAlarm.alarmRecordFileInfoRequest(robotId, fileIdList, seq);
        if (result != 0) {
            removeKey(seq);
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
        }

        Log.i(TAG, "alarmRecordFileInfoRequest, seq=" + seq + ",result=" + result);
    }

    public void alarmRecordFileInfoResponse(int result, Object object, long seq) {

        Log.i(TAG, "alarmRecordFileInfoResponse, result=" + result + ",object=" + object + ",seq=" + seq);

        // 不是这次请求的响应直接返回
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);

        // 得到相关文件信息
        List<AlarmFileInfo> alarmRecordFileInfos = null;
        if (object instanceof List) {
            alarmRecordFileInfos = (List<AlarmFileInfo>) object;
        }
        // On an empty reply both lists stay empty, so isNoVideo returns true.
        if (alarmRecordFileInfos != null && !alarmRecordFileInfos.isEmpty()) {

            parseAlarmRecordFileInfo(alarmRecordFileInfos);
        } else {
            // 发送错误
            mIShowAlarmView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void parseAlarmRecordFileInfo(List<AlarmFileInfo> alarmRecordFileInfos) {

        if (alarmRecordFileInfos == null || alarmRecordFileInfos.isEmpty()) return;
        for (AlarmFileInfo alarmRecordFileInfo : alarmRecordFileInfos) {
            if (alarmRecordFileInfo == null) continue;
            String fileName = alarmRecordFileInfo.getFileName();
            if (TextUtils.isEmpty(fileName)) continue;
            // lastIndexOf takes the last dot, so "a.b.png" gives ".png". The comparison is
            // case-sensitive, so ".PNG" and any other suffix are dropped.
            int dotIndex = fileName.lastIndexOf(".");
            // 没有后缀的文件跳过
            if (dotIndex < 0) continue;
            // The suffix keeps its leading dot, which is why it is compared with ".png" and
            // ".rec".
            String suffix = fileName.substring(dotIndex, fileName.length()); // 后缀

            if (".png".equals(suffix)) { // 图片

                mPictureList.add(alarmRecordFileInfo);
            } else if (".rec".equals(suffix)) { // 视频

                mVideoList.add(alarmRecordFileInfo);
            }
        }
        // This is called even when no entry matched, in which case both lists are empty.
        mIShowAlarmView.initFragment(mPictureList, mVideoList);

        // 打开图片
        mIShowAlarmView.openFragment(1);

    }

    public boolean isNoVideo() {
        return mVideoList == null || mVideoList.isEmpty();
    }
}
