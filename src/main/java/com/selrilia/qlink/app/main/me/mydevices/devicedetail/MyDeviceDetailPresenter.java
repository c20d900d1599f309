/*
 * Drives the robot detail screen. doInit takes the UserInfo from the extra "deviceinfo", loads the
 * avatar, shows the name and asks the robot for its smart device list. Each request is sent off
 * the main thread with a seq from getSeq, under which an object is stored; the matching answer
 * reads it back through getObject and drops it with removeKey, and a send that fails at once drops
 * the key and reports the error straight away. Saving counts every remark change and rename it
 * sends in mPendingModify and keeps a progress dialog up. The modify mode ends when
 * onModifyAnswered has seen the last answer or failure.
 */
package com.selrilia.qlink.app.main.me.mydevices.devicedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.circle.detail.CircleDetailPresenter;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.manager.model.FriendSettingImp;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.MatchUtil;
import com.selrilia.qlink.view.RemindDialog;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of one of my robots: its name, the remark and the names of its smart devices (changed
 * together in the modify mode), and the deletion of a smart device. The robot answers the smart
 * device commands in cmd 26, the server the remark in cmd 18.
 */
public class MyDeviceDetailPresenter extends BasePresenter {

    private IMyDeviceDetailView mDetailView;
    /**
     * Sends the remark change and stores the new remark once the server accepts it.
     */
    private FriendSettingImp mFriendSetting;
    /**
     * Remark and name changes sent by saveRemark that have not been answered yet.
     */
    private int mPendingModify = 0;

    public MyDeviceDetailPresenter(Context context, IMyDeviceDetailView detailView) {
        super(context);
        mDetailView = detailView;
        mFriendSetting = new FriendSettingImp(context);
    }

    /**
     * Uses the intent's device when there is one, else whatever the view already holds. Without a
     * device nothing else runs: no avatar, no name and no list request.
     */
    public void doInit(Intent intent) {
        mDetailView.getTitleTv().setText(mContext.getString(R.string.device_detail));
        mDetailView.getTitleTv().setVisibility(View.VISIBLE);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mDetailView.setDevice((UserInfo) bundle.getParcelable("deviceinfo"));
        }
        UserInfo device = mDetailView.getDevice();
        if (device == null) {
            LogUtils.e(null, "未获取到设备信息");
            return;
        }
        NewBitmapManager.loadBitmapForAvatar(mContext, device.getUid(), device.getAvatarId(),
                MatchUtil.getRobotIcon(device.getType()), mDetailView.getPhotoView());
        showName();
        setModifyViews(false);
        // The list request stores no seq object; solveSmartDeviceResult tells its answer apart by
        // the command type.
        sendSettingCmd(device.getUid(), CircleDetailPresenter.CMD_GET_SMART_DEVICE_LIST, "{}", null);
    }

    private void showName() {
        UserInfo device = mDetailView.getDevice();
        // Needs a device; callers reach it only after checking one is present.
        mDetailView.getNickNameView().setText(TextUtils.isEmpty(device.getRemark()) ? device.getNickname() : device.getRemark());
    }

    /**
     * Shows or hides the remark field and the save button, and switches the smart device rows.
     */
    private void setModifyViews(boolean modify) {
        mDetailView.getModifyLayout().setVisibility(modify ? View.VISIBLE : View.GONE);
        mDetailView.getSaveBtn().setVisibility(modify ? View.VISIBLE : View.GONE);
        mDetailView.setModifyMode(modify);
    }

    /**
     * Enters the modify mode with the current remark filled in and the cursor placed after its
     * last character.
     */
    public void showSaveBtn() {
        UserInfo device = mDetailView.getDevice();
        if (device == null) {
            return;
        }
        mDetailView.getSaveBtn().setText(mContext.getString(R.string.save));
        mDetailView.getRemarkEt().setText(device.getRemark());
        mDetailView.getRemarkEt().setSelection(mDetailView.getRemarkEt().getText().length());
        setModifyViews(true);
    }

    /**
     * Sends the remark when it changed and a rename for each smart device whose name changed; the
     * modify mode ends when every answer is in.
     */
    public void saveRemark() {
        UserInfo device = mDetailView.getDevice();
        // A save while answers are still out is ignored, so two rounds never share one count.
        if (device == null || mPendingModify > 0) {
            return;
        }
        String remark = mDetailView.getRemarkEt().getText().toString().trim();
        // A null remark compares as "". For example, with no remark and a field holding "  ", the
        // trimmed "" matches and nothing is sent.
        String oldRemark = device.getRemark() == null ? "" : device.getRemark();
        if (!remark.equals(oldRemark)) {
            modifyRemark(device.getUid(), remark);
        }
        ArrayList<DeviceBean> list = mDetailView.getSmartDeviceList();
        ArrayList<DeviceBean> originList = mDetailView.getOriginDataList();
        // The shown list and its origin copy are paired by index, and rows past the shorter list
        // are skipped. Example: shown "A","Lamp2" against origin "A","Lamp" sends one rename, with
        // index 1 and the name "Lamp2". Blank names are skipped, so no device gets renamed to
        // nothing.
        for (int i = 0; i < list.size() && i < originList.size(); i++) {
            String name = list.get(i).getDevice_name() == null ? "" : list.get(i).getDevice_name().trim();
            if (TextUtils.isEmpty(name) || name.equals(originList.get(i).getDevice_name())) {
                continue;
            }
            try {
                JSONObject params = new JSONObject();
                params.put("index", i);
                params.put("device_name", name);
                // Counted before the send, so the decrement on any failure or answer always has a
                // matching increment.
                mPendingModify++;
                // The index and the new name are stored under the seq so the answer can update the
                // right origin row.
                sendSettingCmd(device.getUid(), CircleDetailPresenter.CMD_MODIFY_SMART_DEVICE, params.toString(), new Object[]{i, name});
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When nothing was sent, the modify mode closes at once; otherwise the dialog stays until
        // onModifyAnswered closes it.
        if (mPendingModify > 0) {
            mDetailView.showDialog();
        } else {
            setModifyViews(false);
        }
    }

    private void modifyRemark(final int uid, final String remark) {
        // The remark itself is the seq object; solveDeviceRemarkModify reads it back to apply it.
        final long seq = getSeq(remark);
        mPendingModify++;
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mFriendSetting.setRemark(uid, remark, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a failed send is handled here; after a 0 the outcome arrives later
                        // as cmd 18.
                        if (integer != 0) {
                            removeKey(seq);
                            mDetailView.show(mContext.getString(R.string.circle_modify_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                            onModifyAnswered();
                        }
                    }
                }));
    }

    private void onModifyAnswered() {
        mPendingModify--;
        // The count is clamped to 0 so a stray extra answer cannot leave it negative. A count of
        // -1 would absorb the next round's first increment: one send would bring it only to 0, and
        // the dialog would not show.
        if (mPendingModify <= 0) {
            mPendingModify = 0;
            mDetailView.dismissDialog();
            setModifyViews(false);
        }
    }

    /**
     * Answer of the remark change (cmd 18).
     */
    public void solveDeviceRemarkModify(JniResponse response) {
        // An answer whose seq this presenter never stored is ignored.
        if (!containKey(response.getSeq())) {
            return;
        }
        String remark = (String) getObject(response.getSeq());
        removeKey(response.getSeq());
        if (response.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.circle_modify_failed) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
        } else {
            UserInfo device = mDetailView.getDevice();
            // The stored setting, the local copy and the shown name change only on success.
            mFriendSetting.setRemarkResponse(device.getUid(), remark, false);
            device.setRemark(remark);
            showName();
            mDetailView.show(mContext.getString(R.string.circle_modify_success));
        }
        // The remark counts as answered whether it succeeded or failed.
        onModifyAnswered();
    }

    /**
     * Sends a smart device command to the robot; seqObject comes back with its answer.
     */
    private void sendSettingCmd(int uid, int type, String params, Object seqObject) {
        // seqObject may be null, as it is for the list request.
        final long seq = getSeq(seqObject);
        final Settings settings = new Settings();
        settings.setUid(uid);
        settings.setType(type);
        settings.setParams(params);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Runs on a new thread. A nonzero return means the command did not go out and no
                // answer will follow, so the key is dropped and the failure is handled below.
                return NetApi.getInstance().onSendSettingCMD(settings, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            removeKey(seq);
                            onCmdFailed(settings.getType(), integer);
                        }
                    }
                }));
    }

    /**
     * A failed rename counts as answered; any other failed command only dismisses the progress
     * dialog.
     */
    private void onCmdFailed(int type, int errorCode) {
        mDetailView.show(ErrorMsgManager.getString(mContext, errorCode));
        if (type == CircleDetailPresenter.CMD_MODIFY_SMART_DEVICE) {
            onModifyAnswered();
        } else {
            mDetailView.dismissDialog();
        }
    }

    /**
     * Answers of the smart device commands (cmd 26): the list, a deletion or a rename.
     */
    public void solveSmartDeviceResult(JniResponse response) {
        // An unknown seq, or an answer without SettingParams, is ignored, and the key for the
        // latter stays stored.
        if (!containKey(response.getSeq()) || !(response.getObj() instanceof SettingParams)) {
            return;
        }
        Object seqObject = getObject(response.getSeq());
        removeKey(response.getSeq());
        SettingParams settingParams = (SettingParams) response.getObj();
        if (response.getResult() != 0) {
            onCmdFailed(settingParams.getType(), response.getResult());
            return;
        }
        try {
            JSONObject json = new JSONObject(settingParams.getParams());
            // A missing result counts as success (1).
            int result = json.optInt("result", 1);
            if (result != 1) {
                int errorCode = json.optInt("error_code", 0);
                // A negative error_code is reported; otherwise the result itself is passed as the
                // code. For example, result 0 with error_code -3 reports -3, and result 2 without
                // an error_code reports 2.
                onCmdFailed(settingParams.getType(), errorCode < 0 ? errorCode : result);
                return;
            }
            switch (settingParams.getType()) {
                case CircleDetailPresenter.CMD_GET_SMART_DEVICE_LIST:
                    JSONArray array = json.optJSONArray("list");
                    // A missing list becomes an empty list rather than null.
                    ArrayList<DeviceBean> list = new Gson().fromJson(array == null ? "[]" : array.toString(),
                            new TypeToken<ArrayList<DeviceBean>>() {
                            }.getType());
                    mDetailView.setSmartDeviceList(list);
                    break;
                case CircleDetailPresenter.CMD_DELETE_SMART_DEVICE:
                    mDetailView.dismissDialog();
                    // The seq object here is {position, bean}, stored by showDeviceDeleteDialog.
                    Object[] deleted = (Object[]) seqObject;
                    DeviceBean bean = (DeviceBean) deleted[1];
                    // The origin row goes first, while the device still shows where it sat.
                    mDetailView.removeOriginObj(bean);
                    // The bean is removed by equality, then the row at the stored position is
                    // notified.
                    mDetailView.getSmartDeviceList().remove(bean);
                    mDetailView.notifyDelete((Integer) deleted[0]);
                    mDetailView.show(mContext.getString(R.string.delete_succ));
                    break;
                case CircleDetailPresenter.CMD_MODIFY_SMART_DEVICE:
                    Object[] modified = (Object[]) seqObject;
                    int index = (Integer) modified[0];
                    ArrayList<DeviceBean> originList = mDetailView.getOriginDataList();
                    // Skips the update when the origin list has shrunk below the stored index
                    // while the rename was out.
                    if (index < originList.size()) {
                        originList.get(index).setDevice_name((String) modified[1]);
                    }
                    onModifyAnswered();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showDeviceDeleteDialog(final int uid, final DeviceBean bean, final int position) {
        final RemindDialog dialog = new RemindDialog(mContext);
        dialog.setDialogMessage(mContext.getString(R.string.circle_delete_smart_device_confirm));
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The index is looked up at confirm time in the shown list and sent to the robot;
                // the caller's position is kept only for the row notification.
                int index = mDetailView.getSmartDeviceList().indexOf(bean);
                mDetailView.showDialog();
                sendSettingCmd(uid, CircleDetailPresenter.CMD_DELETE_SMART_DEVICE, "{\"index\":" + index + "}", new Object[]{position, bean});
            }
        });
        dialog.show();
    }

    /**
     * Drops the origin row of a smart device that is being deleted; both lists keep the robot's
     * order, so it is the row at the device's place in the shown list.
     */
    public void removeObjWhenDelete(ArrayList<DeviceBean> originList, DeviceBean bean) {
        // An index of -1 (the device is not shown), a null list or a shorter origin list leaves
        // the origin list unchanged.
        int index = mDetailView.getSmartDeviceList().indexOf(bean);
        if (originList != null && index >= 0 && index < originList.size()) {
            originList.remove(index);
        }
    }
}
