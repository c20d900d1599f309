/*
 * Drives a robot device's detail screen. It loads the device from the intent, builds the list
 * items, asks the robot for its battery level and external device list, and checks whether the
 * current user is its admin. It also handles remark change, device delete, and external device
 * add, delete and rename. Every request takes a seq from getSeq, often tied to an object such as a
 * uid, a remark or a position pair. Each send result comes back on the main thread, and a non-zero
 * result drops the seq at once. The real reply arrives later in a solve method, which checks the
 * seq with containKey, takes back its object and removes it. Every settings command shares
 * solveCmdRequestResult, which switches on the command type in the reply.
 */
package com.selrilia.qlink.app.main.circle.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.common.qrcode.DecoderActivity;
import com.selrilia.qlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;
import com.selrilia.qlink.entity.CircleDetailItemBean;
import com.selrilia.qlink.entity.DeviceBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.FriendSettingImp;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.LengthLimitTextWatcher;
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
 * 圈组管理 设备详情Presenter：设备信息、电量、外置(智能)设备、备注、删除设备和权限
 */
public class CircleDetailPresenter extends BasePresenter {

    /*发给机器人的设置命令，返回在26号广播中，类型与请求相同*/
    /*电量：与充电界面(ChargeActivity)相同的充电状态查询，返回中的battery为电量*/
    public static final int CMD_GET_BATTERY = 1050716;
    /*外置(智能)设备：列表、添加、删除、修改名称*/
    public static final int CMD_GET_SMART_DEVICE_LIST = 0x100830;
    /**
     * Add sends {"qrcode"}, delete sends {"index"} and modify sends {"index","device_name"}, all
     * built further down.
     */
    public static final int CMD_ADD_SMART_DEVICE = 0x100831;
    public static final int CMD_DELETE_SMART_DEVICE = 0x100832;
    public static final int CMD_MODIFY_SMART_DEVICE = 0x100833;

    /*扫码添加外置设备的请求码，界面在onActivityResult中处理*/
    public static final int REQUEST_CODE_ADD_SMART_DEVICE = 102;

    /**
     * The screen; it holds the device info and the external device list that this presenter reads
     * and changes.
     */
    private ICircleDetailView mDetailView;
    private FriendSettingImp mFriendSetting;
    /**
     * Starts false, so the permission item is left out until solveIsAdmin reports this user as
     * admin.
     */
    private boolean mIsAdmin = false;

    public CircleDetailPresenter(Context context, ICircleDetailView detailView) {
        super(context);
        mDetailView = detailView;
        mFriendSetting = new FriendSettingImp(context);
    }

    /**
     * A "deviceinfo" parcel replaces the view's device. Without device info nothing is requested,
     * because every request below reads its uid.
     */
    public void doInit(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mDetailView.setDeviceInfo((UserInfo) bundle.getParcelable("deviceinfo"));
        }
        if (mDetailView.getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到设备信息");
            return;
        }
        // The list is built before the admin reply arrives, so it first shows two items;
        // solveIsAdmin rebuilds it.
        initContentItem();
        requestDeviceInfo();
        judgeIsAdmin();
    }

    /**
     * 列表条目：二维码、联系人，管理员多一项权限管理
     */
    private void initContentItem() {
        ArrayList<CircleDetailItemBean> list = new ArrayList<>();
        list.add(new CircleDetailItemBean(mContext.getString(R.string.erweima_text), "", true));
        list.add(new CircleDetailItemBean(mContext.getString(R.string.contacts), "", true));
        // Example: after an admin reply the list holds three items, QR code, contacts and
        // permissions, in that order.
        if (mIsAdmin) {
            list.add(new CircleDetailItemBean(mContext.getString(R.string.mycenter_my_permissions), "", true));
        }
        mDetailView.setContentItemList(list);
        mDetailView.notifyContentItem();
    }

    /**
     * 请求电量和外置设备列表
     */
    private void requestDeviceInfo() {
        // Both commands send "{}" with a null seq object, because handling their replies needs
        // nothing from the request.
        sendSettingCmd(CMD_GET_BATTERY, "{}", null);
        sendSettingCmd(CMD_GET_SMART_DEVICE_LIST, "{}", null);
    }

    /**
     * Pull-to-refresh requests the battery, the external devices and the admin status again.
     */
    public void onRefreshData() {
        requestDeviceInfo();
        judgeIsAdmin();
    }

    /**
     * 发送设置命令，seq对应的对象在返回时取出
     */
    private void sendSettingCmd(int type, String params, Object seqObject) {
        // seqObject is kept with the seq so solveCmdRequestResult can take it back; null is passed
        // when the reply needs nothing.
        final long seq = getSeq(seqObject);
        final Settings settings = new Settings();
        settings.setUid(mDetailView.getDeviceInfo().getUid());
        settings.setType(type);
        settings.setParams(params);
        // The native send runs on a new thread, and only its return code comes back to the main
        // thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().onSendSettingCMD(settings, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A non-zero code means the command was not sent, so no reply will come
                        // and the seq is dropped now.
                        if (integer != 0) {
                            removeKey(seq);
                            onRequestFailed(integer);
                        }
                    }
                }));
    }

    /**
     * Shared failure path: closes the loading dialog, stops refresh and load, and shows the
     * message for the code.
     */
    private void onRequestFailed(int errorCode) {
        mDetailView.dismissDialog();
        mDetailView.getFreshLayout().stopRefreshAndLoad();
        mDetailView.show(ErrorMsgManager.getString(mContext, errorCode));
    }

    /**
     * 电量图标
     */
    public int getBatteryStatusImage(int level) {
        // Example: 20 gives low, 21 and 50 give middle, 51 and 80 give high, and 81 or more gives
        // full; 0 and negative values also give low.
        if (level <= 20) {
            return R.mipmap.battery_low;
        } else if (level <= 50) {
            return R.mipmap.battery_middle;
        } else if (level <= 80) {
            return R.mipmap.battery_high;
        }
        return R.mipmap.battery_full;
    }

    /**
     * 设置命令的返回：电量、外置设备列表、添加、删除、修改名称
     */
    public void solveCmdRequestResult(JniResponse response) {
        // Replies whose seq is not held here, or whose object is not SettingParams, are ignored.
        if (!containKey(response.getSeq()) || !(response.getObj() instanceof SettingParams)) {
            return;
        }
        Object seqObject = getObject(response.getSeq());
        // The seq is removed before any outcome checks, so each reply is handled only once.
        removeKey(response.getSeq());
        if (response.getResult() != 0) {
            onRequestFailed(response.getResult());
            return;
        }
        SettingParams settingParams = (SettingParams) response.getObj();
        try {
            JSONObject json = new JSONObject(settingParams.getParams());
            // Only 1 counts as success, and a missing "result" key defaults to 1.
            int result = json.optInt("result", 1);
            if (result != 1) {
                int errorCode = json.optInt("error_code", 0);
                // Example: {"result":0,"error_code":-5} reports -5. {"result":0} reports 0,
                // because an error_code of 0 is not negative.
                onRequestFailed(errorCode < 0 ? errorCode : result);
                return;
            }
            // Reached only on success. The refresh indicator is stopped only for list replies and
            // failures.
            mDetailView.dismissDialog();
            switch (settingParams.getType()) {
                case CMD_GET_BATTERY:
                    mDetailView.setBatteryInfo(json.optInt("battery"));
                    break;
                case CMD_GET_SMART_DEVICE_LIST:
                    JSONArray array = json.optJSONArray("list");
                    // A missing list is parsed as "[]", so the view gets an empty list rather than
                    // null.
                    ArrayList<DeviceBean> list = new Gson().fromJson(array == null ? "[]" : array.toString(),
                            new TypeToken<ArrayList<DeviceBean>>() {
                            }.getType());
                    mDetailView.setSmartDeviceList(list);
                    mDetailView.getFreshLayout().stopRefreshAndLoad();
                    break;
                case CMD_ADD_SMART_DEVICE:
                    mDetailView.show(mContext.getString(R.string.circle_add_smart_device_success));
                    // After an add, the whole list is fetched again instead of the device being
                    // inserted locally.
                    sendSettingCmd(CMD_GET_SMART_DEVICE_LIST, "{}", null);
                    break;
                case CMD_DELETE_SMART_DEVICE:
                    // The seq object is {position, bean} from the delete branch of
                    // showModifyDialog. The bean is removed from the view's list, and the position
                    // drives the removal notice.
                    Object[] deleted = (Object[]) seqObject;
                    mDetailView.getSmartList().remove(deleted[1]);
                    mDetailView.notifySmartDelete((Integer) deleted[0]);
                    mDetailView.show(mContext.getString(R.string.delete_succ));
                    break;
                case CMD_MODIFY_SMART_DEVICE:
                    // The seq object is {position, new name} from the rename branch.
                    Object[] modified = (Object[]) seqObject;
                    mDetailView.updateSmartRemark((Integer) modified[0], (String) modified[1]);
                    mDetailView.show(mContext.getString(R.string.circle_modify_success));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改名称或删除外置设备的弹窗
     *
     * @param name     当前名称(备注)
     * @param isRobot  true修改机器人备注，false操作外置设备
     * @param bean     外置设备
     * @param index    外置设备在机器人设备列表中的下标
     * @param isDelete true删除外置设备，false修改名称
     * @param position 外置设备在界面列表中的位置
     */
    public void showModifyDialog(String name, final boolean isRobot, final DeviceBean bean, final int index, boolean isDelete, final int position) {
        final RemindDialog dialog = new RemindDialog(mContext);
        // Delete needs only a confirm and sends the device's index; renaming a device and changing
        // the robot's remark share the input dialog below.
        if (isDelete) {
            dialog.setDialogMessage(mContext.getString(R.string.circle_delete_smart_device_confirm));
            dialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mDetailView.showDialog();
                    // index is the device's place in the robot's list, sent as {"index":n}.
                    // position and bean ride with the seq for the reply.
                    sendSettingCmd(CMD_DELETE_SMART_DEVICE, "{\"index\":" + index + "}", new Object[]{position, bean});
                }
            });
            dialog.show();
            return;
        }
        dialog.setDialogTitle(mContext.getString(isRobot ? R.string.circle_modify_remark : R.string.circle_modify_device_name));
        dialog.getMessageTextView().setVisibility(View.GONE);
        final EditText inputBox = dialog.getInputBox();
        inputBox.setVisibility(View.VISIBLE);
        // The input gets a LengthLimitTextWatcher with a limit of 20.
        inputBox.addTextChangedListener(new LengthLimitTextWatcher(inputBox, 20));
        inputBox.setText(name);
        // Puts the cursor after the current name.
        inputBox.setSelection(inputBox.getText().length());
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputBox.getText().toString().trim();
                dialog.dismiss();
                // The robot remark is sent even when empty, but an empty external device name is
                // dropped without sending.
                if (isRobot) {
                    modifyRemark(text);
                    return;
                }
                if (TextUtils.isEmpty(text)) return;
                try {
                    JSONObject params = new JSONObject();
                    // Example: index 2 and the name "Lamp" give {"index":2,"device_name":"Lamp"}.
                    params.put("index", index);
                    params.put("device_name", text);
                    mDetailView.showDialog();
                    sendSettingCmd(CMD_MODIFY_SMART_DEVICE, params.toString(), new Object[]{position, text});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    private void modifyRemark(final String remark) {
        final int uid = mDetailView.getDeviceInfo().getUid();
        // The remark itself is the seq object and is read back in solveDeviceRemarkModify.
        final long seq = getSeq(remark);
        mDetailView.showDialog();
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
                        // A non-zero code means the send failed, so the failure is shown at once
                        // and the seq is dropped.
                        if (integer != 0) {
                            removeKey(seq);
                            mDetailView.dismissDialog();
                            mDetailView.show(mContext.getString(R.string.circle_modify_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * 修改机器人备注的返回
     */
    public void solveDeviceRemarkModify(JniResponse response) {
        if (!containKey(response.getSeq())) return;
        // The remark that was sent comes from the seq object, not from the response.
        String remark = (String) getObject(response.getSeq());
        removeKey(response.getSeq());
        mDetailView.dismissDialog();
        if (response.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.circle_modify_failed) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        // On success the local friend store, the held device info and the shown remark are all
        // updated.
        mFriendSetting.setRemarkResponse(mDetailView.getDeviceInfo().getUid(), remark, false);
        mDetailView.getDeviceInfo().setRemark(remark);
        mDetailView.setNewRemark(remark);
        mDetailView.show(mContext.getString(R.string.circle_modify_success));
    }

    public void showDeviceDeleteDialog(final int uid) {
        final RemindDialog dialog = new RemindDialog(mContext);
        dialog.setDialogMessage(mContext.getString(R.string.delete_device_confirm_message));
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteDevice(uid);
            }
        });
        dialog.show();
    }

    private void deleteDevice(final int uid) {
        // The uid is stored with the seq and read back as an Integer in solveDeleteDevice.
        final long seq = getSeq(uid);
        mDetailView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mFriendSetting.deleteFriend(uid, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            removeKey(seq);
                            mDetailView.dismissDialog();
                            mDetailView.show(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * 删除设备的返回：成功后删除本地的好友、会话和聊天记录，并退出详情界面
     */
    public void solveDeleteDevice(JniResponse response) {
        if (!containKey(response.getSeq())) return;
        int uid = (Integer) getObject(response.getSeq());
        removeKey(response.getSeq());
        mDetailView.dismissDialog();
        if (response.getResult() != 0) {
            mDetailView.show(mContext.getString(R.string.delete_fail) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        mDetailView.show(mContext.getString(R.string.delete_succ));
        // Local friend data is cleared before the screen closes; the cast below needs mContext to
        // be an Activity.
        mFriendSetting.deleteFriendResponse(uid);
        ((Activity) mContext).finish();
    }

    /**
     * 扫描外置设备的二维码，结果在界面的onActivityResult中
     */
    public void addSmartDeviceByQRCode() {
        // mContext is cast to Activity. The scanned text comes back to that activity under
        // REQUEST_CODE_ADD_SMART_DEVICE.
        DecoderActivity.startActivityForResult((Activity) mContext, REQUEST_CODE_ADD_SMART_DEVICE);
    }

    public void showSmartDeviceAddDialog(final String scanResult) {
        // An empty or null scan result shows no dialog.
        if (TextUtils.isEmpty(scanResult)) return;
        final RemindDialog dialog = new RemindDialog(mContext);
        dialog.setDialogMessage(mContext.getString(R.string.circle_add_smart_device_confirm));
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    JSONObject params = new JSONObject();
                    params.put("qrcode", scanResult);
                    mDetailView.showDialog();
                    sendSettingCmd(CMD_ADD_SMART_DEVICE, params.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * 长按外置设备：选择删除或修改名称
     *
     * @param position 界面列表中的位置
     * @param bean     外置设备，为null时按位置从外置设备列表中取
     */
    public void doOperateOutterDevice(final int position, DeviceBean bean) {
        // With a null bean the device is taken by position from the view's list. index is its
        // place in that same list, and -1 if the bean is not in it.
        final DeviceBean device = bean == null ? mDetailView.getSmartList().get(position) : bean;
        final int index = mDetailView.getSmartList().indexOf(device);
        final RemindDialog dialog = new RemindDialog(mContext);
        dialog.setDialogTitle(device.getDevice_name());
        dialog.setDialogMessage(mContext.getString(R.string.circle_operate_smart_device));
        dialog.setLeftBtnText(mContext.getString(R.string.circle_delete_smart_device));
        dialog.setRightBtnText(mContext.getString(R.string.circle_modify_device_name));
        // The left button deletes and the sure button renames; both reuse showModifyDialog with
        // isRobot false.
        dialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showModifyDialog(device.getDevice_name(), false, device, index, true, position);
            }
        });
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showModifyDialog(device.getDevice_name(), false, device, index, false, position);
            }
        });
        dialog.show();
    }

    /**
     * 查看设备的二维码内容
     */
    public void lookErWeiMa() {
        final RemindDialog dialog = new RemindDialog(mContext);
        dialog.setDialogTitle(mContext.getString(R.string.erweima_text));
        // The QR content is shown as the device account in plain text; the left button is hidden,
        // so only confirm remains.
        dialog.setDialogMessage(mDetailView.getDeviceInfo().getAccount());
        dialog.getLeftBtn().setVisibility(View.GONE);
        dialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void goDeviceContacts() {
        // Contacts opens the device's friend list read-only, while permission management opens it
        // with just_look false.
        startDeviceFriends(true);
    }

    public void clickPermissionManage() {
        startDeviceFriends(false);
    }

    /**
     * 设备的好友列表：只查看或转移权限
     */
    private void startDeviceFriends(boolean justLook) {
        Intent intent = new Intent(mContext, DeviceFriendsActivity.class);
        intent.putExtra("deviceinfo", mDetailView.getDeviceInfo());
        intent.putExtra("just_look", justLook);
        mContext.startActivity(intent);
    }

    /**
     * 查询自己是否是设备的管理员，返回在52号广播中
     */
    public void judgeIsAdmin() {
        final int uid = mDetailView.getDeviceInfo().getUid();
        // The uid is stored with the seq, but solveIsAdmin only checks the seq and removes it.
        final long seq = getSeq(uid);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().onGetDeviceAdmin(uid, seq);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            removeKey(seq);
                        }
                    }
                }));
    }

    /**
     * 管理员查询的返回，返回对象为管理员的uid；是否显示权限管理条目随之改变
     */
    public void solveIsAdmin(JniResponse response) {
        if (!containKey(response.getSeq())) return;
        removeKey(response.getSeq());
        if (response.getResult() != 0 || !(response.getObj() instanceof Integer)) return;
        // The user is admin when the returned uid equals the current user's uid. The item list is
        // rebuilt either way, so the permission item appears or disappears to match.
        mIsAdmin = (Integer) response.getObj() == CommonUtil.getUid(mContext);
        initContentItem();
    }
}
