/*
 * Loads a robot's alarm recordings in two stages and deletes selected ones, working between
 * IAlarmSafeRecordView and the IAlarmSafeRecord model. A refresh first asks for the full list of
 * record ids. Its response keeps those ids in mList and at once asks for details of the first
 * page, which the view gets through setAdapter. Loading more asks for the next page, starting at
 * the view's current count, and appends it with addAdapter. Every request takes a sequence number
 * from BasePresenter, and a response is handled only while its number is still pending.
 */
package com.selrilia.qlink.app.main.message.alarm.record;

import android.content.Context;

import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.AlarmSafeRecordImp;
import com.selrilia.qlink.manager.model.biz.IAlarmSafeRecord;
import com.veldevel.lib.util.Log;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmSafeRecordPresenter extends BasePresenter {
    private static final String TAG = "AlarmSafeRecordPresente";
    /**
     * REFRESH and LOAD are stored against a detail request's sequence number, so its response
     * knows whether to replace or append the view's list.
     */
    public static final int REFRESH = 1;//刷新
    public static final int LOAD = 2;//加载


    private IAlarmSafeRecordView mIAlarmSafeRecordView;//Activity
    private IAlarmSafeRecord mIAlarmSafeRecord;//Model
    /**
     * Holds all record ids from the last non-empty list response, and pages are cut from it. It
     * stays null until such a response arrives, and until then alarmRobotRecordFileInfoRequest
     * does nothing.
     */
    private List<Long> mList;//列表
    /**
     * File ids sent with each pending removal request, keyed by its sequence number.
     */
    private final Map<Long, List<Long>> mRemoveMap = new HashMap<>();

    public AlarmSafeRecordPresenter(Context context, IAlarmSafeRecordView IAlarmSafeRecordView) {
        super(context);
        this.mIAlarmSafeRecordView = IAlarmSafeRecordView;
        // The presenter builds its own model instance rather than receiving one.
        this.mIAlarmSafeRecord = new AlarmSafeRecordImp();
    }

    /**
     * 刷新,数据获取
     */
    public void onRefresh() {
        // A refresh starts again from the id list, so the page request only follows once
        // alarmRobotRecordResponse has stored fresh ids.
        alarmRobotRecordRequest();
    }

    /**
     * 加载
     */
    public void onLoad() {
        // Loading skips the id request and pages through the ids already held in mList.
        alarmRobotRecordFileInfoRequest(LOAD);
    }

    /**
     * 获取报警录像列表
     */
    public void alarmRobotRecordRequest() {
        int devId = mIAlarmSafeRecordView.getRobotId();
        long seq = getSeq();
        int result = mIAlarmSafeRecord.alarmRobotRecordRequest(devId, seq);
        // A non-zero result is treated as failure: the sequence number is dropped so any reply to
        // it is ignored, and the view gets the mapped error text.
        if (result != 0) {
            removeKey(seq);
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "alarmRobotRecordRequest, seq=" + seq + ",result=" + result);
    }


    /**
     * 报警录像列表回调
     */
    public void alarmRobotRecordResponse(final int result, final Object object, final long seq) {
        Log.i(TAG, "alarmRobotRecordResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        // Replies whose sequence number is not pending are ignored: numbers never issued here,
        // dropped after a failed send, or already handled.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        List<Long> list = null;
        if (object instanceof List) {
            list = (List<Long>) object;
        }
        // A non-list object or an empty list is reported as a failure using result, even when
        // result is 0, and mList keeps its previous ids.
        if (list == null || list.isEmpty()) {
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        mList = list;
        // Chains straight into the first page, so a refresh needs only the single onRefresh call.
        alarmRobotRecordFileInfoRequest(REFRESH);
        Log.i(TAG, "alarmRobotRecordResponse, list=" + mList.size());
    }


    /**
     * 获取报警录像列表详细信息
     *
     * @param type REFRESH 或 LOAD
     */
    public void alarmRobotRecordFileInfoRequest(int type) {
        if (mList == null) {
            return;
        }
        int devId = mIAlarmSafeRecordView.getRobotId();

        // Example: with 120 ids and 50 rows shown, LOAD asks for ids 50 to 99. With 100 rows
        // shown, the end of 150 is cut to 120 by subList, which gives 20 ids.
        int startIndex = 0;
        if (type == LOAD) {
            startIndex = mIAlarmSafeRecordView.getCount();
        }

        // 每页最多 50 条
        int endIndex = startIndex + 50;
        // subList returns null when startIndex is past the end, and that null is passed to the
        // model unchanged.
        List<Long> subList = subList(mList, startIndex, endIndex);
        // Uses the getSeq overload that takes the type, because alarmRobotRecordFileInfoResponse
        // reads that type back from mSeqMap under this sequence number.
        long seq = getSeq(type);
        int result = mIAlarmSafeRecord.alarmRobotRecordFileInfoRequest(devId, subList, seq);
        if (result != 0) {
            removeKey(seq);
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "alarmRobotRecordFileInfoRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * Copies the half-open range [startIndex, endIndex) into a new list, cutting endIndex down to
     * the size. It returns null for negative or reversed bounds, for a null or empty list, and for
     * a start beyond the size. A start equal to the size gives an empty list, e.g. 50 ids with
     * bounds 50 to 100.
     */
    public List<Long> subList(List<Long> list, int startIndex, int endIndex) {
        Log.i(TAG, "startIndex=" + startIndex + ",endIndex=" + endIndex);
        if (startIndex < 0 || endIndex < 0 || startIndex > endIndex) {
            return null;
        }
        if (list == null || list.isEmpty() || list.size() < startIndex) {
            return null;
        }
        if (endIndex > list.size()) {
            endIndex = list.size();
        }
        List<Long> subList = new ArrayList<>();
        for (int i = startIndex; i < endIndex; i++) {
            subList.add(list.get(i));
        }
        return subList;
    }

    /**
     * 获取报警录像列表详细信息回调
     */
    public void alarmRobotRecordFileInfoResponse(final int result, final Object object, final long seq) {
        Log.i(TAG, "alarmRobotRecordFileInfoResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        mIAlarmSafeRecordView.getCount();
        if (!containKey(seq)) {
            return;
        }
        // The type stored with the sequence number must be read before removeKey discards the
        // entry.
        int type = (Integer) mSeqMap.get(seq);
        removeKey(seq);
        List<AlarmFileInfo> list = null;
        if (object instanceof List) {
            list = (List<AlarmFileInfo>) object;
        }
        //刷新
        if (type == REFRESH) {
            mIAlarmSafeRecordView.setAdapter(list);
            return;
        }
        //加载
        mIAlarmSafeRecordView.addAdapter(list);
    }

    /**
     * 删除
     *
     * @param fileIdList 要删除的文件 id
     */
    public void alarmRobotRemoveRequest(final List<Long> fileIdList) {
        int devId = mIAlarmSafeRecordView.getRobotId();
        long seq = getSeq();
        mRemoveMap.put(seq, fileIdList == null ? null : new ArrayList<>(fileIdList));
        int result = mIAlarmSafeRecord.alarmRobotRemoveRequest(devId, fileIdList, seq);
        if (result != 0) {
            removeKey(seq);
            mRemoveMap.remove(seq);
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "alarmRobotRemoveRequest, seq=" + seq + ",result=" + result);
    }

    public void alarmRobotRemoveResponse(int result, Object object, long seq) {
        Log.i(TAG, "alarmRobotRemoveResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        List<Long> removeList = mRemoveMap.remove(seq);
        // A pending reply with a non-zero result leaves the view's list and selection untouched.
        if (result != 0) {
            removeKey(seq);
            mIAlarmSafeRecordView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        // The requested rows are removed locally only after the removal reply reports success.
        delete(removeList != null ? removeList : mIAlarmSafeRecordView.getSelectList());
    }

    /**
     * Removes, in place, every item in the view's own list whose file id is in the selection, and
     * the id from mList, then clears the selection. Both view lists must be non-null, and if
     * either is empty it returns before resetSelect.
     */
    public void delete() {
        delete(mIAlarmSafeRecordView.getSelectList());
    }

    private void delete(List<Long> selectList) {
        List<AlarmFileInfo> list = mIAlarmSafeRecordView.getList();
        if (selectList.isEmpty() || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            AlarmFileInfo item = list.get(i);
            if (item == null) {
                continue;
            }
            for (Long itemId : selectList) {
                if (item.getFileId() == itemId.longValue()) {
                    list.remove(item);
                    mList.remove(itemId);
                    // Stepping i back after the removal makes the next pass check the item that
                    // shifted into this index. Example: with A and B at 0 and 1, removing A at i=0
                    // sets i to -1, and the loop then checks B at 0.
                    i--;
                    Log.i(TAG, "date=" + item.getStartTime());
                    break;
                }
            }
        }
        mIAlarmSafeRecordView.resetSelect();
    }

    /**
     * Valid only after a list response has set mList, since mList is null before that.
     */
    public boolean isNoRecrod() {
        return mList.isEmpty() || mList.size() == 0;
    }
}
