/*
 * Presenter for the robot eye screen. It builds the toolbar menu and swaps the menu fragments, and
 * it sends volume and light commands to the current device through NetApi on a new thread, showing
 * results on the main thread. It also starts and stops recording, takes snapshots, and turns the
 * JNI replies passed to solveCmdResult into view updates. A volume step is a round trip:
 * getRobotVolumn stores the direction in mOperateIsAdd and asks for the volume, then the reply
 * reaches solveVolumnResponse, which checks the bounds and calls volumnChange to send the new
 * value. Permission results come back through onPermissionReqResult, which retries the capture or
 * the recording.
 */
package com.selrilia.qlink.app.main.robot.sanboteye;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.EyeMenuBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PermissionRequestListener so that PermissionRequestUtil can call
 * onPermissionReqResult on this presenter once it has decoded a permission result.
 */
public class VeldevelEyePresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener{


    /**
     * Every UI change and every read of menu, video or device state goes through this view.
     */
    private IVeldevelEyeView mEyeView;
    /**
     * As -1 is never a valid index into the fragment array, switchFragment takes it to mean there
     * is no old fragment to hide.
     */
    public static final int DEFAULT_FRAGMENT = -1;//刚进来的默认选中菜单
    /**
     * Request codes matched in onPermissionReqResult; the two must stay distinct or one action
     * would run for the other.
     */
    public static final int CODE_EYE_CAPTURE_PERMISSION_REQUEST = 1005;
    public static final int CODE_EYE_RECORDVIDEO_PERMISSION_REQUEST = 1006;

    public VeldevelEyePresenter(IVeldevelEyeView activity, Context context) {
        super(context);
        mEyeView = activity;
    }

    /**
     * Set by getRobotVolumn and read later, after the async reply, by volumnChange,
     * solveVolumnResponse and the set-result toast; a second call before the reply overwrites the
     * direction.
     */
    private boolean mOperateIsAdd = false;

    /**
     * Used as the Settings type when sending; solveCmdResult compares the reply's SettingParams
     * type against these values.
     */
    public static final int VELDEVEL_VOLUME_GET_REQUEST_CMD = 0x100810;
    public static final int VELDEVEL_VOLUME_GET_RESPONSE_CMD = 0x100811;
    public static final int VELDEVEL_VOLUME_SET_REQUEST_CMD = 0x100812;


    /**
     * Used both as the request type in lightSwitch and as the reply type that solveLightResult
     * reads.
     */
    public static final int LIGHT_OPEN = 0x200004;
    public static final int LIGHT_CLOSE = 0x200005;


    public void doInit() {

        // Builds the menu and shows the first fragment, then lets the screen follow the sensor so
        // that landscape is possible.
        initMenu();

        setParentOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


    }

    /**
     * Casts mContext, so the presenter must be built with an Activity context or this throws
     * ClassCastException.
     */
    public void setParentOrientation(int screenOrientation) {
        ((Activity) mContext).setRequestedOrientation(screenOrientation);
    }



    /**
     * 构造工具栏
     */
    private void initMenu() {

        ArrayList<EyeMenuBean> list = new ArrayList<>();
        // One bean per entry of EYE_MENU_IMAGE_SELECTED; EYE_MENU_NAME must be at least as long or
        // the name lookup goes out of bounds.
        for (int i = 0; i < Constant.EYE_MENU_IMAGE_SELECTED.length; i++) {

            EyeMenuBean bean = new EyeMenuBean();

            // Only item 0 starts checked, to match the switch to fragment 0 below.
            bean.isChecked = i == 0;

            bean.menuName = Constant.EYE_MENU_NAME[i];

            list.add(bean);
        }

        mEyeView.setMenuList(list);



        // On first entry the view's index is normally DEFAULT_FRAGMENT, so nothing is hidden and
        // fragment 0 is added and shown.
        switchFragment(mEyeView.getPortMenuIndex(), 0);

    }


    /**
     * 工具栏的点击事件
     *
     * @param index
     */
    public void onMenuListItemClick(int index) {


        // A click on the item already shown returns early, so no transaction is built to hide and
        // reshow the same fragment.
        if (mEyeView.getPortMenuIndex() == index) {
            return;
        }


        mEyeView.notifyMenuData(index);

        // The argument is read before switchFragment stores the new index, so it still holds the
        // previous selection.
        switchFragment(mEyeView.getPortMenuIndex(), index);


    }


    /**
     * 切换菜单fragment视图
     * <p>
     * 先判断需要显示的fragment是否已被add（如果未被add则add），再隐藏原来的fragment并显示需要显示的fragment
     *
     * @param oldIndex
     * @param menuIndex
     */
    private void switchFragment(int oldIndex, int menuIndex) {

        // The new index is stored first; menuIndex must be a valid slot in getMenuFragList().
        mEyeView.setPortMenuIndex(menuIndex);

        Fragment[] menuFragList = mEyeView.getMenuFragList();
        FragmentTransaction mFragmentTransaction = ((FragmentActivity) mContext)
                .getSupportFragmentManager().beginTransaction();


        // A fragment is added only the first time, because adding an already-added fragment makes
        // FragmentManager throw; later switches just hide and show.
        if (!menuFragList[menuIndex].isAdded()) { //如果点击的那个fragment还未被add

            if (oldIndex != DEFAULT_FRAGMENT) {
                mFragmentTransaction.hide(menuFragList[oldIndex]);
            }

            mFragmentTransaction
                    .add(R.id.menu_fragment_layout, menuFragList[menuIndex])
                    .show(menuFragList[menuIndex]);

        } else {

            if (oldIndex != DEFAULT_FRAGMENT) {
                mFragmentTransaction.hide(menuFragList[oldIndex]);
            }

            mFragmentTransaction.show(menuFragList[menuIndex]);
        }

        // commit() schedules the transaction rather than running it at once.
        mFragmentTransaction.commit();

    }


    /**
     * 获取机器人音量信息
     *
     * @param isAdd 是否加音量
     */
    public void getRobotVolumn(final boolean isAdd) {
        // The direction is saved now because the volume reply arrives later through
        // solveCmdResult, which needs it.
        mOperateIsAdd = isAdd;


        // Without device info there is no uid to address the command to, so the request is dropped
        // with a log.
        if (mEyeView.getCallBack() == null || mEyeView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mEyeView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }

        // Flowable.just(1) is only a trigger whose value is ignored; the blocking send runs on a
        // new thread and the status is handled on the main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Settings settings = new Settings();
                        settings.setUid(mEyeView.getCallBack().getDeviceInfo().getUid());

                        Map<String, Object> map = new HashMap<>();
                        // A volume read takes no parameters, so an empty JSON object is sent.
                        settings.setParams(new JSONObject(map).toString());

                        settings.setType(VELDEVEL_VOLUME_GET_REQUEST_CMD);

                        Log.i("BasePresenter", "setting:" + settings.toString());
                        // Returns the send status, not the volume; the volume itself comes back
                        // later as a JniResponse.
                        return NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers
                        .newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                        LogUtils.e(null, "integer=" + integer);

                        // Zero means the command went out, so nothing is shown; a non-zero code is
                        // turned into text by ErrorMsgManager.
                        if (integer != 0) {
                            mEyeView.show(mContext.getString(R.string.get_video_volumn_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                })
        );

    }


    /**
     * 音量改变
     *
     * @param current
     * @param max
     */
    public void volumnChange(final int current, final int max) {


        if (mEyeView.getCallBack() == null || mEyeView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mEyeView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }


        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {



                        // Moves one step within 0..max, e.g. current 5, max 10, add gives 6;
                        // current 10 with add stays 10; current 0 with reduce stays 0.
                        int volumn = current;
                        if (mOperateIsAdd) { // 如果是加音量（加音量以max）
                            if (current < max) {
                                volumn++;
                            }

                        } else {
                            if (current > 0) {
                                volumn--;
                            }
                        }


                        Map<String, Object> map = new HashMap<>();
                        // The device reads the target level from the "volume" key.
                        map.put("volume", volumn);

                        JSONObject json = new JSONObject(map);
                        String params = json.toString();

                        Settings settings = new Settings();
                        settings.setParams(params);
                        settings.setType(VELDEVEL_VOLUME_SET_REQUEST_CMD);
                        settings.setUid(mEyeView.getCallBack().getDeviceInfo().getUid());
                        return NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
                    }

                })
                .subscribeOn(Schedulers
                        .newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            mEyeView.show(mContext.getString(R.string.volumn_operate_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }


    /**
     * 灯光开关
     *
     * @param isOpen 是否已经打开
     */
    public void lightSwitch(boolean isOpen) {

        if (mEyeView.getCallBack() == null || mEyeView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mEyeView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }


        // isOpen is the current state, so the opposite is sent: true yields LIGHT_CLOSE, false
        // yields LIGHT_OPEN.
        final boolean tempOpen = !isOpen;

        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Settings settings = new Settings();
                        settings.setUid(mEyeView.getCallBack().getDeviceInfo().getUid());

                        settings.setType(tempOpen ? LIGHT_OPEN : LIGHT_CLOSE);

                        settings.setParams("{}");

                        return NetApi.getInstance().onSendSettingCMD(settings, AndroidUtil.getSEQ());
                    }

                })
                .subscribeOn(Schedulers
                        .newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            mEyeView.show(mContext.getString(R.string.light_operate_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }


    /**
     * 视频录制
     */
    public void recordVideo() {

      // Acts as a toggle: if a recording is running it is stopped and nothing more happens.
      if (stopRecordVideo()) return;

        // Recording can only start while live video plays; otherwise the user is told to start the
        // video.
        if (mEyeView.getVideoState().isVideoPlaying()) {

            if (!AndroidUtil.isStorageAvailable()) {
                mEyeView.show(mContext.getString(R.string.no_enough_storage));
                return;
            }
            mEyeView.getVideoState().doRecordVideo();
            DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_LUXIANG, mContext);


            // Slot 4 of the circle menu is the record button; the icon comes from the state after
            // doRecordVideo, so it shows whether recording really started.
            mEyeView.getCircleMenu().repleaseIcon(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.eye_menu_record1 : R.mipmap.eye_menu_record, 4);


            // 横屏录制视频icon的处理
            mEyeView.getVideoState().getLandRecordBtn().setImageResource(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.land_record_focus : R.mipmap.land_record);

        } else {
            mEyeView.show(mContext.getString(R.string.please_start_video_first));
        }
    }


    /**
     * 处理录制视频
     */
    public boolean stopRecordVideo(){
        // Returns true only when a running recording was stopped, which recordVideo uses to return
        // early.
        if (mEyeView.getVideoState().isRecordingVideo()) {

            LogUtils.e(null, "停掉视频录制");

            mEyeView.getVideoState().stopRecordVideo();


            // State is read again after stopping, so both icons fall back to the idle images when
            // recording ended.
            mEyeView.getCircleMenu().repleaseIcon(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.eye_menu_record1 : R.mipmap.eye_menu_record, 4);


            // 横屏录制视频icon的处理
            mEyeView.getVideoState().getLandRecordBtn().setImageResource(mEyeView.getVideoState().isRecordingVideo() ? R.mipmap.land_record_focus : R.mipmap.land_record);
            return true;
        }
        return false;
    }


    /**
     * 抓拍
     *
     */
    public void captureImage() {
        // A snapshot needs a playing video; otherwise only a hint is shown.
        if (mEyeView.getVideoState().isVideoPlaying()) {
            DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_ZHUAPAI, mContext);
            mEyeView.getVideoState().doRecordImage();
        } else {
            mEyeView.show(mContext.getString(R.string.please_start_video_first));
        }

    }


    /**
     * 解析Jni结果
     *
     * @param response
     */
    public void solveCmdResult(JniResponse response) {

        // A non-zero JNI result is shown as an error and ends handling before the payload is
        // looked at.
        if (response.getResult() != 0) {
            mEyeView.show(ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }

        // Only SettingParams payloads are handled; instanceof is also false for null.
        if (response.getObj() == null || !(response.getObj() instanceof SettingParams)) {
            return;
        }

        SettingParams obj = (SettingParams) response.getObj();

        // processError runs for every type first, so an error toast can show in addition to the
        // per-type handling below.
        processError(obj);

        // Both the volume get request type and its response type count as a volume report.
        if (obj.getType() == VELDEVEL_VOLUME_GET_REQUEST_CMD || obj.getType() == VELDEVEL_VOLUME_GET_RESPONSE_CMD) {
            LogUtils.e(null, "音量获取：jniresponse=" + response.toString());
            solveVolumnResponse(obj);
            return;
        } else if (obj.getType() == LIGHT_OPEN || obj.getType() == LIGHT_CLOSE) {
            LogUtils.e(null, "调节灯光：jniresponse=" + response.toString());
            solveLightResult(obj.getType());
            return;
        } else if (obj.getType() == VELDEVEL_VOLUME_SET_REQUEST_CMD) {
            LogUtils.e(null, "音量设置：jniresponse=" + response.toString());
            // Which toast is shown depends on mOperateIsAdd from the last getRobotVolumn call.
            mEyeView.show(mContext.getString(mOperateIsAdd ? R.string.volumn_add : R.string.volumn_reduce));
            return;
        }


    }

    /**
     * 处理错误指令
     *
     * @param obj
     */
    private void processError(SettingParams obj) {

        if (obj == null || obj.getParams() == null) return;
        String result = obj.getParams();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "result" counts as 1 (success) and a missing error_code as 0; e.g.
            // {"result":0,"error_code":-3} shows the text for -3, while {"result":2} shows the
            // text for 2.
            int result_code = jsonObject.optInt("result", 1);
            int error_code = jsonObject.optInt("error_code", 0);
            if (result_code != 1) {

                int ec = result_code;

                if (error_code < 0) {
                    ec = error_code;
                }

                mEyeView.show(ErrorMsgManager.getString(mContext, ec));
            }
        } catch (JSONException e) {
            // Unparseable params are only logged; solveCmdResult still goes on with type handling.
            e.printStackTrace();
        }

    }


    /**
     * 解析机器人音量
     *
     * @param response
     */
    private void solveVolumnResponse(SettingParams response) {

        try {
            JSONObject report = new JSONObject(response.getParams());
            // optInt gives 0 when "volume" is missing, while getInt throws when max_volume is
            // missing, which is caught below so no set request goes out.
            int cur = report.optInt("volume");
            int max = report.getInt("max_volume");

            // At a bound the set request is skipped, e.g. cur 10, max 10 while adding only shows
            // the maximum toast.
            if (cur == max && mOperateIsAdd) { // 音量已经最大，无法继续加音量
                mEyeView.show(mContext.getString(R.string.volumn_is_max));
                return;
            } else if (cur == 0 && !mOperateIsAdd) { // 音量已经最小，无法继续减音量
                mEyeView.show(mContext.getString(R.string.volumn_is_min));
                return;
            }

            // 当最大或者最小的时候不允许继续使用赋值
            volumnChange(cur, max);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理灯光的返回结果
     *
     * @param mType
     */
    private void solveLightResult(int mType) {

        // Light state is taken from the reply type, not from the request, so the view follows what
        // the device confirmed.
        mEyeView.setLightOpen(mType == LIGHT_OPEN);
        // Slot 2 of the circle menu is the light button; the landscape button below is kept in
        // step with it.
        mEyeView.getCircleMenu().repleaseIcon(mType == LIGHT_OPEN ? R.mipmap.eye_menu_light1 : R.mipmap.eye_menu_light, 2);
        mEyeView.getVideoState().getLandLightBtn().setImageResource(mType == LIGHT_OPEN ? R.mipmap.land_light_on : R.mipmap.land_light_off);
        mEyeView.show(mContext.getString(mType == LIGHT_OPEN ? R.string.light_is_up : R.string.light_is_off));
    }


    /**
     * 能处理所需要权限的结果处理
     *
     * @param requestCode
     * @param grantResults
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // PermissionRequestUtil decodes grantResults and calls back onPermissionReqResult on this
        // presenter.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);

    }


    /**
     * 已经解析了权限的requestCode和申请权限的结果，只需在这里处理不同的权限需求即可
     *
     * @param requestCode
     * @param isSuccess
     */
    @Override
    public void onPermissionReqResult(int requestCode, boolean isSuccess) {

        // On a grant the blocked action is run again; on a denial a message is shown; other
        // request codes are ignored.
        if (requestCode == CODE_EYE_CAPTURE_PERMISSION_REQUEST) {

            if (isSuccess) {
                captureImage();
            } else {
                mEyeView.show(mContext.getString(R.string.permission_is_deny));

            }
        }else if(requestCode == CODE_EYE_RECORDVIDEO_PERMISSION_REQUEST){
            if (isSuccess) {
                recordVideo();
            } else {
                mEyeView.show(mContext.getString(R.string.permission_is_deny));

            }
        }
    }


}
