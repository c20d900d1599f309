/*
 * Drives a screen for editing one of two device guard zones: a four-corner area held in
 * DefenceIntrudeBean (RuQin mode) or a two-point line held in DefenceCrossBoundaryBean (YueJie
 * mode), drawn over a live video preview. doInit reads the device and mode from the Intent, binds
 * the VideoPlayView to the view's surface and sends a query command for the saved zone. Replies
 * come back through solveStrategyModeParam, which routes them by sequence number to the parse or
 * save handlers. Video open and close run on worker threads, and the shared mIsOpening and
 * mIsClosing flags keep them from overlapping. setModeParam validates the drawn shape, sends it,
 * and on a confirmed save returns the mode type to the caller and finishes the Activity.
 */
package com.selrilia.qlink.app.main.life.safehome.protectstrategy.strategyedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.DefenceCrossBoundaryBean;
import com.selrilia.qlink.entity.DefenceIntrudeBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.VideoStateListener;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.view.VideoPlayView;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.VideoHandle;
import com.veldevel.net.VideoInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StrategyEditPresenter extends BasePresenter {
    /**
     * Command type codes passed to Settings.setType; a get and a set code exist for each mode,
     * chosen by isRuQinMode.
     */
    private static final int TYPE_GET_RUQIN_PATH = 1050684;
    private static final int TYPE_GET_YUEJIE_PATH = 1050686;
    private static final int TYPE_SET_RUQIN_PARAM = 1050685;
    private static final int TYPE_SET_YUEJIE_PARAM = 1050687;

    /**
     * Cached once in the constructor and used only by isYueJieSetSuccess as the base for the
     * minimum line length.
     */
    private int mScreenWidth = 0;

    /**
     * Request sequence numbers, computed once when the class loads as AndroidUtil.getSEQ() plus
     * 900000 (15*60*1000). They are sent with each command, and solveStrategyModeParam compares a
     * reply's seq against them to tell which request it answers.
     */
    public static final long SEQ_GET_RUQIN_PATH = AndroidUtil.getSEQ() + (15 * 60 * 1000);
    public static final long SEQ_GET_YUEJIE_PATH = AndroidUtil.getSEQ() + (15 * 60 * 1000);
    public static final long SEQ_SET_YUEJIE_PARAM = AndroidUtil.getSEQ() + (15 * 60 * 1000);
    public static final long SEQ_SET_RUQIN_PARAM = AndroidUtil.getSEQ() + (15 * 60 * 1000);
    private UserInfo mDeviceInfo;
    private IStrategyEditView mStrategyEdit;
    private VideoPlayView mVideoView;

    private String mCurrentType; //模式type
    /**
     * Set while an open or close request is in flight; both beginPlayVideo and doStopPlay refuse
     * to start while either flag is true.
     */
    private volatile boolean mIsOpening = false;
    private volatile boolean mIsClosing = false;

    public StrategyEditPresenter(Context context, IStrategyEditView view) {
        super(context);
        mStrategyEdit = view;
        mVideoView = new VideoPlayView(context);
        mScreenWidth = ScreenUtil.getWidth();
    }

    /**
     * readIntent must succeed first, because initVideoView and initModeParam both read
     * mDeviceInfo, which readIntent sets; with bad extras nothing is initialised.
     */
    public void doInit(Intent intent) {
        if (readIntent(intent)) {
            initVideoView();
            initModeParam();
        }
    }

    //开启视频解码线程
    public void startPlayThread() {
        mVideoView.startPlayThread();
    }

    //读取请求传递过来了的参数
    private boolean readIntent(Intent intent) {
        // A missing extras Bundle, a "deviceinfo" extra that is not a UserInfo, or an empty
        // "strategytype" all return false with mDeviceInfo left unset.
        Bundle b = intent.getExtras();
        if (b == null) {
            return false;
        }
        Parcelable parcelable = b.getParcelable("deviceinfo");
        mCurrentType = b.getString("strategytype");
        //设备信息不为空且为UserInfo，并且模式类型不为空，数据才算获取正常
        if (parcelable == null
                || (!(parcelable instanceof UserInfo)) || TextUtils.isEmpty(mCurrentType)) {
            return false;
        }

        //初始化数据
        mDeviceInfo = (UserInfo) parcelable;
        LogUtils.e(null, "mCurrentType=" + mCurrentType + "，mDeviceInfo=" + mDeviceInfo.toString());
        mStrategyEdit.setTitle(mDeviceInfo.getNickname());
        // Tells the view which editor to show before any zone data has arrived.
        mStrategyEdit.setRuQinMode(isRuQinMode());
        return true;
    }

    public boolean isOpening() {
        return mIsOpening;
    }

    //获取是否是入侵模式
    public boolean isRuQinMode() {
        // Only the exact string "type_ruqin" selects RuQin mode; any other non-empty type is
        // handled as YueJie mode everywhere in this class.
        return "type_ruqin".equals(mCurrentType);
    }

    private void initVideoView() {
        // The device uid and the current user's uid identify the stream, and frames are drawn onto
        // the view's surface.
        mVideoView.mDeviceId = mDeviceInfo.getUid();
        mVideoView.mUserId = CommonUtil.getUid(mContext);
        mVideoView.mSurfaceView = mStrategyEdit.getSurfaceView();
    }

    //初始化页面模式参数
    private void initModeParam() {
        // The dialog stays up after a successful send; it is dismissed by isResultError when the
        // reply arrives, or below if the send itself fails.
        mStrategyEdit.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(@NonNull Integer integer) throws Exception {
                        // The query carries an empty JSON object, so params is "{}".
                        HashMap<String, Object> map = new HashMap<>();
                        String params = new JSONObject(map).toString();
                        Settings settings = new Settings();
                        settings.setParams(params);
                        settings.setUid(mDeviceInfo.getUid());
                        settings.setType(isRuQinMode() ? TYPE_GET_RUQIN_PATH : TYPE_GET_YUEJIE_PATH);
                        // A return of 0 means the command was sent; the zone data arrives later
                        // through solveStrategyModeParam, matched by the SEQ_GET value given here.
                        return NetApi.getInstance().onSendSettingCMD(settings,
                                isRuQinMode() ? SEQ_GET_RUQIN_PATH : SEQ_GET_YUEJIE_PATH);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            mStrategyEdit.dismissDialog();
                            ToastUtil.show(mContext, mContext.getString(isRuQinMode() ?
                                    R.string.query_intrude_path_error : R.string.query_cross_path_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                })
        );
    }

    //打开视频
    public void beginPlayVideo() {
        LogUtils.e(null, "==========beginPlayVideo");
        // Pending delayed view callbacks are cleared before a new open attempt starts.
        mStrategyEdit.removeDelayCallBacks();
        // Only the check is synchronized; if an open or close is already running, this call is
        // dropped without retrying.
        synchronized (object) {
            if (mIsOpening || mIsClosing) {
                LogUtils.e(null, "正在执行打开或关闭操作，无法再次打开");
                return;//不能同时执行打开或关闭操作
            }
            mIsOpening = true;
        }
        onLoadingAnimation();

        mDisposable.add(Flowable.just(1).map(new Function<Integer, VideoHandle>() {
            @Override
            public VideoHandle apply(@NonNull Integer integer) throws Exception {
                // Reopening with an existing handle whose reason code is 0 first closes the
                // earlier stream on the device.
                if (mVideoView.mVideoHandle != null && mVideoView.mVideoHandle.getReasonCode() == 0) {
                    //关闭上一次的视频
                    NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
                }
                mVideoView.mIsVideoOpen = false;

                VideoInfo info = new VideoInfo();
                info.setChannel(0);
                info.setType(1);
                info.setStreamContents(1);
                info.setDev_id(mDeviceInfo.getUid());

                // A null return from onOpenVideo is replaced below by a handle whose reason code
                // is Integer.MIN_VALUE, so the subscriber always receives a handle and shows the
                // error state.
                mVideoView.mVideoHandle = NetApi.getInstance().onOpenVideo(info);
                LogUtils.e(null, "mVideoView.mVideoHandle=" + (mVideoView.mVideoHandle == null ? null : mVideoView.mVideoHandle.toString()));
                if (mVideoView.mVideoHandle == null) {//打开失败时生成带错误码的句柄
                    mVideoView.mVideoHandle = new VideoHandle();
                    mVideoView.mVideoHandle.setReasonCode(Integer.MIN_VALUE);
                }

                return mVideoView.mVideoHandle;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoHandle>() {
                    @Override
                    public void accept(@NonNull VideoHandle videoHandle) throws Exception {
                        // The flag is cleared before the destroy check, so a later open or the
                        // close issued by isDestory is not blocked by this finished open.
                        mIsOpening = false;
                        if (isDestory()) {
                            return;
                        }

                        // Success needs reason code 0 and a type other than Integer.MIN_VALUE; the
                        // surface is made visible and kept on for the life of the stream.
                        if (videoHandle.getReasonCode() == 0 && videoHandle.getType() != Integer.MIN_VALUE) {// 请求视频资源成功
                            if (mVideoView.mSurfaceView.getVisibility() == View.INVISIBLE) {
                                mVideoView.mSurfaceView.setVisibility(View.VISIBLE);
                            }
                            if (!mVideoView.mSurfaceView.getKeepScreenOn()) {//设置屏幕长亮
                                mVideoView.mSurfaceView.setKeepScreenOn(true);
                            }
                        } else {// 请求视频失败,显示失败原因
                            // Integer.MIN_VALUE is passed on when the handle type is MIN_VALUE;
                            // onLoadErrorAnimation then shows empty text instead of a looked-up
                            // message.
                            openVideoError(videoHandle.getType() != Integer.MIN_VALUE ? videoHandle.getReasonCode() : Integer.MIN_VALUE);//显示错误信息
                        }
                    }
                })
        );
    }

    //因退出页面，不必执行后续操作
    private boolean isDestory() {
        //关闭页面、界面已经退出，不执行后续的解码操作
        if (mStrategyEdit == null || mStrategyEdit.isPaused()
                || mContext == null || ((Activity) mContext).isFinishing()
                || ((Activity) mContext).isDestroyed()) {
            // setStop flags the decode thread first, then stopPlay closes the stream on a worker
            // thread; any exception is only printed, and the method still returns true.
            try {
                if (mVideoView != null && mVideoView.mVideoHandle != null) {//通知线程停止直接分析编码的线程
                    setStop();
                    stopPlay();//通知关闭视频
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    //显示失败动画
    private void openVideoError(int reasonCode) {
        //播放失败动画
        onLoadErrorAnimation(reasonCode);
        // After the error state is shown, the view's waitForLoading is called.
        mStrategyEdit.waitForLoading();
    }

    //显示打开时的动画
    public void onLoadingAnimation() {
        // The loading image is set to bg_video_loading before its drawable is cast to
        // AnimationDrawable, so that resource must be an animation-list or the cast fails.
        mStrategyEdit.getSurfaceView().setBackgroundResource(R.color.colorWhite);//surfaceview背景设为白色
        mStrategyEdit.getLoadingLayout().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingImage().setImageResource(R.drawable.bg_video_loading);
        mStrategyEdit.getLoadingImage().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingText().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingText().setTextSize(13);
        mStrategyEdit.getLoadingText().setText(mContext.getString(R.string.connecting));

        mStrategyEdit.getLoadingImage().clearAnimation();
        ((AnimationDrawable) mStrategyEdit.getLoadingImage().getDrawable()).start();
    }

    //显示错误动画
    public void onLoadErrorAnimation(int reasonCode) {
        mStrategyEdit.getLoadingLayout().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingText().setVisibility(View.VISIBLE);
        // The spinner is hidden and the text grows from 13 to 17 sp, so the error message replaces
        // the "connecting" state.
        mStrategyEdit.getLoadingImage().setVisibility(View.GONE);
        mStrategyEdit.getLoadingText().setText(reasonCode == Integer.MIN_VALUE ?
                "" : ErrorMsgManager.getString(mContext, reasonCode));
        mStrategyEdit.getLoadingText().setTextSize(17);
    }

    //获取byte数据进行解码、存储文件
    public void solveByteDataFromNet(int mediaType, byte[] data, int startPos,
                                     int dataLength, int keyFrameFlag, int size,
                                     int protocolVersion) {
        // Network media frames are passed straight to VideoPlayView with all arguments unchanged.
        mVideoView.receiveByteData(mediaType, data, startPos, dataLength, keyFrameFlag, size, protocolVersion);
    }

    //设置视频状态监听
    public void setVideoStateListener(VideoStateListener listener) {
        mVideoView.mListener = listener;
    }

    /**
     * Lock shared by beginPlayVideo and doStopPlay for checking the open and close flags.
     */
    private Object object = new Object();

    //设置关闭标志，通知线程关闭
    public void setStop() {
        // Only raises the stop flag that the decode thread reads; the stream is closed separately
        // by stopPlay.
        mVideoView.mStop = true;
    }

    //关闭视频
    public void stopPlay() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(@NonNull Integer integer) throws Exception {
                return doStopPlay();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer result) throws Exception {
                        // Keep-screen-on is turned off only when the device close call returned 0;
                        // a refused close (-1) leaves it on.
                        if (result == 0 && mVideoView.mSurfaceView != null) {
                            if (mVideoView.mSurfaceView.getKeepScreenOn()) {
                                mVideoView.mSurfaceView.setKeepScreenOn(false);
                            }
                        }
                    }
                })
        );
    }

    //停止播放
    private int doStopPlay() {
        // Returns -1 at once if an open or close is running, so a close issued during an open is
        // dropped, not queued.
        synchronized (object) {//同步关闭与打开请求
            if (mIsOpening || mIsClosing) {
                LogUtils.e(null, "正在执行打开或关闭操作，无法再次关闭");
                return -1;
            }
            mIsClosing = true;
        }

        // Stays -1 when no open handle exists, i.e. the handle is null or its reason code is not
        // 0.
        int result = -1;
        if (mVideoView.mVideoHandle != null && mVideoView.mVideoHandle.getReasonCode() == 0) {
            result = NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
            LogUtils.e(null, "==========close stopPlay result=" + result + " handle=" + mVideoView.mVideoHandle.getHandle());
        }

        try {
            // The optional recording file is closed and cleared; a close failure is only printed.
            if (mVideoView.mRandomAccessFile != null) {
                mVideoView.mRandomAccessFile.close();
                mVideoView.mRandomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The handle is dropped only when the close call returned something other than -1, so a
        // close that returned -1 leaves the handle in place.
        if (result != -1) {
            mVideoView.mVideoHandle = null;
        }

        mVideoView.mIsVideoOpen = false;
        // Buffered audio and video frames are discarded so a later open does not replay stale
        // data.
        mVideoView.mAudioList.clear();
        mVideoView.mVideoList.clear();
        mIsClosing = false;
        return result;
    }

    //触摸画布事件，将值传给编辑界面
    public void touchEditView(MotionEvent event) {
        // Only down, move and up reach the RuQin editor; other actions such as cancel are ignored,
        // and touches are always sent to the RuQin editor whatever the mode.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://坐标为点击事件位置
                mStrategyEdit.getRuQinEditView().onDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE://坐标为移动位置
                mStrategyEdit.getRuQinEditView().onMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mStrategyEdit.getRuQinEditView().onUp();
                break;
        }
    }

    /**
     * Replies whose seq matches none of the four request numbers are ignored, so responses meant
     * for other screens fall through here.
     */
    public void solveStrategyModeParam(JniResponse response) {
        if (response.getSeq() == SEQ_GET_RUQIN_PATH) {
            solveRuQinGetParam(response);
        } else if (response.getSeq() == SEQ_GET_YUEJIE_PATH) {
            solveYueJieGetparam(response);
        } else if (response.getSeq() == SEQ_SET_RUQIN_PARAM) {
            solveRuQinSetParam(response);
        } else if (response.getSeq() == SEQ_SET_YUEJIE_PARAM) {
            solveYueJieSetParam(response);
        }
    }

    //设置入侵模式参数后，当前参数返回
    private void solveRuQinSetParam(JniResponse response) {
        // On failure isResultError has already shown a toast and the page stays open for another
        // try.
        if (isResultError(response, true)) return;

        ToastUtil.show(mContext, mContext.getString(R.string.set_account_info_success));
        //返回结果并关闭页面
        Intent intent = new Intent();
        // The caller reads the "type" extra to learn which mode was saved.
        intent.putExtra("type", "type_ruqin");
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
    }

    //设置越界模式参数后，当前参数返回
    private void solveYueJieSetParam(JniResponse response) {
        if (isResultError(response, true)) return;

        ToastUtil.show(mContext, mContext.getString(R.string.set_account_info_success));
        //返回结果并关闭页面
        Intent intent = new Intent();
        intent.putExtra("type", "type_yuejie");
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
    }

    //获取入侵模式参数
    private void solveRuQinGetParam(JniResponse response) {
        // Query replies skip the result-field check that set replies get; only the response code
        // and payload type are checked.
        if (isResultError(response, false)) return;

        String json = ((SettingParams) response.getObj()).getParams();
        //解析入侵模式bean
        try {
            // A degenerate saved zone is replaced by a default one. Values are on a 0–100 scale of
            // the screen size, and the integer division before the float cast gives, for width
            // 1080, 1080/4=270 and 270/1080f*100=25.0, and 1080*3/4=810 giving 75.0, so the
            // default is the centred box from 25 to 75 on both axes.
            DefenceIntrudeBean pathBean = new Gson().fromJson(json, DefenceIntrudeBean.class);
            if (pathBean == null) {
                pathBean = new Gson().fromJson("{}", DefenceIntrudeBean.class);
            }
            if (isOnePoint(pathBean)) {//各点重合
                //使用默认区域
                int width = ScreenUtil.getWidth();
                int height = ScreenUtil.getHeight();
                // A zero screen size would divide by zero, so the view is left without a path in
                // that case.
                if (width == 0 || height == 0) {
                    return;
                }
                pathBean.setLeft_top_x(width/4/(float)width*100);
                pathBean.setLeft_top_y(height/4/(float)height*100);
                pathBean.setRight_top_x(width*3/4/(float)width*100);
                pathBean.setRight_top_y(height/4/(float)height*100);
                pathBean.setRight_bottom_x(width*3/4/(float)width*100);
                pathBean.setRight_bottom_y(height*3/4/(float)height*100);
                pathBean.setLeft_bottom_x(width/4/(float)width*100);
                pathBean.setLeft_bottom_y(height*3/4/(float)height*100);
            }
            mStrategyEdit.setModePath(pathBean);
        } catch (Exception e) {
            // Parse failures, such as malformed JSON, are only printed and the view gets no path.
            e.printStackTrace();
        }
    }

    /**
     * Null counts as degenerate, so an empty reply also triggers the default shape. A four-corner
     * bean counts when all four x values match or all four y values match, e.g. every corner at
     * x=0 as with a bean left at zero. Any other object is cast to DefenceCrossBoundaryBean and
     * counts when start and end are the same point.
     */
    private boolean isOnePoint(Object pathBean) {
        if (pathBean == null) {
            return true;
        } else if (pathBean instanceof DefenceIntrudeBean) {
            DefenceIntrudeBean bean = (DefenceIntrudeBean) pathBean;
            return (bean.getLeft_top_x() == bean.getRight_top_x() && bean.getLeft_top_x() == bean.getRight_bottom_x() && bean.getLeft_top_x() == bean.getLeft_bottom_x())
                    || (bean.getLeft_top_y() == bean.getRight_top_y() && bean.getLeft_top_y() == bean.getRight_bottom_y() && bean.getLeft_top_y() == bean.getLeft_bottom_y());
        } else {
            DefenceCrossBoundaryBean bean = (DefenceCrossBoundaryBean) pathBean;
            return bean.getStart_x() == bean.getEnd_x() && bean.getEnd_y() == bean.getStart_y();
        }
    }

    //获取越界模式参数
    private void solveYueJieGetparam(JniResponse response) {
        if (isResultError(response, false)) return;

        String json = ((SettingParams) response.getObj()).getParams();
        //解析越界模式bean
        try {
            // A line whose two points coincide is replaced by a vertical line through the centre.
            // With height 1920: 1920*1/6=320 gives 16.67 and 1920*5/6=1600 gives 83.33, with x
            // fixed at 50.
            DefenceCrossBoundaryBean pathBean = new Gson().fromJson(json, DefenceCrossBoundaryBean.class);
            if (pathBean == null) {
                pathBean = new Gson().fromJson("{}", DefenceCrossBoundaryBean.class);
            }
            if (isOnePoint(pathBean)) {//两点重合
                //使用默认线段
                int width = ScreenUtil.getWidth();
                int height = ScreenUtil.getHeight();
                if (width == 0 || height == 0) {
                    return;
                }
                pathBean.setStart_x(width / 2 / (float) width * 100);
                pathBean.setStart_y(height*1/6 / (float) height * 100);
                pathBean.setEnd_x(width / 2 / (float) width * 100);
                pathBean.setEnd_y(height*5/6 / (float) height * 100);
            }
            mStrategyEdit.setModePath(pathBean);
            // A stored type of 0 is shown as direction mode 3; any other type is passed through
            // unchanged.
            mStrategyEdit.setCurrentDirectionMode(pathBean.getType() == 0 ? 3 : pathBean.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断模式参数设置的返回结果
    private boolean isResultError(JniResponse response, boolean isSetResult) {
        // The dialog is always dismissed here, whether the reply succeeded or not, so every reply
        // path closes it.
        mStrategyEdit.dismissDialog();
        // Failure means a non-zero response result or a payload that is not SettingParams; the
        // toast text is chosen by mode and by whether this was a set or a query.
        if (response.getResult() != 0 || response.getObj() == null || !(response.getObj() instanceof SettingParams)) {//请求失败
            ToastUtil.show(mContext, mContext.getString(isRuQinMode() ? (isSetResult ? R.string.set_intrude_path_error :
                    R.string.query_intrude_path_error) : (isSetResult ? R.string.set_cross_path_error :
                    R.string.query_cross_path_error)) + "：" + ErrorMsgManager.getString(mContext, response.getResult()));
            return true;
        } else if (isSetResult) {//设置操作
            // Set replies must also carry a JSON "result" equal to 1; optInt gives 0 when the key
            // is missing, so a missing key counts as failure. If the params cannot be parsed as
            // JSON, the exception is printed and the reply is treated as success.
            String params = ((SettingParams) response.getObj()).getParams();
            try {
                JSONObject jsonObject = new JSONObject(params);
                int result = jsonObject.optInt("result");
                if (result != 1) {
                    ToastUtil.show(mContext, mContext.getString(isRuQinMode() ? R.string.set_intrude_path_error :
                            R.string.set_cross_path_error) + "：" + ErrorMsgManager.getString(mContext, result));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //设置入侵模式或者越界模式参数
    public void setModeParam() {
        if (isRuQinMode()) {//入侵模式
            // The point list's element type is not used here, only its size; fewer than four
            // points, or null, stops the save before any dialog is shown.
            List<?> pointFs = mStrategyEdit.getRuQinEditView().getPointList();
            LogUtils.e(null, "ruqin setpath param pointFs.size=" + (pointFs == null ? 0 : pointFs.size()));
            if (pointFs == null || pointFs.size() < 4) {//必须4个点
                ToastUtil.show(mContext, mContext.getString(R.string.must_four_point));
                return;
            }
        } else if (!isYueJieSetSuccess()) {
            return;
        }

        mStrategyEdit.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(@NonNull Integer integer) throws Exception {
                        if (isRuQinMode()) {
                            // The enabled flag is set to 1 on the view's own bean just before
                            // serializing, so the saved zone is always sent as switched on.
                            mStrategyEdit.getRuQinEditView().getPointBean().setInvasion_enabled(1);
                        } else {
                            mStrategyEdit.getYueJieSetting().getPathBean().setBroder_enabled(1);
                        }
                        // The whole bean from the mode's editor is serialized with Gson as the
                        // command params.
                        String params = new Gson().toJson(isRuQinMode() ? (Object) mStrategyEdit.getRuQinEditView().getPointBean() : (Object) mStrategyEdit.getYueJieSetting().getPathBean());
                        Settings settings = new Settings();
                        settings.setParams(params);
                        settings.setUid(mDeviceInfo.getUid());
                        settings.setType(isRuQinMode() ? TYPE_SET_RUQIN_PARAM : TYPE_SET_YUEJIE_PARAM);
                        // Uses the SEQ_SET numbers so the reply routes to solveRuQinSetParam or
                        // solveYueJieSetParam, which finish the page on success.
                        return NetApi.getInstance().onSendSettingCMD(settings,
                                isRuQinMode() ? SEQ_SET_RUQIN_PARAM : SEQ_SET_YUEJIE_PARAM);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            mStrategyEdit.dismissDialog();
                            ToastUtil.show(mContext, mContext.getString(isRuQinMode() ?
                                    R.string.set_intrude_path_error : R.string.set_cross_path_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                })
        );
    }

    /**
     * Checks that the line has at least two points, that a direction is chosen (getYueJieMode not
     * -1), and that the first two points are far enough apart.
     */
    private boolean isYueJieSetSuccess() {
        List<PointF> pointFs = mStrategyEdit.getYueJieSetting().getPathList();
        LogUtils.e(null, "yuejie setpath param pointFs.size=" + (pointFs == null ? 0 : pointFs.size()));
        if (pointFs == null || pointFs.size() < 2) {//必须2个点
            ToastUtil.show(mContext, mContext.getString(R.string.must_two_point));
            return false;
        } else if (mStrategyEdit.getYueJieMode() == -1) {
            ToastUtil.show(mContext, mContext.getString(R.string.please_set_cross_direction));
            return false;
        }

        float w = Math.abs(pointFs.get(0).x - pointFs.get(1).x);
        float h = Math.abs(pointFs.get(0).y - pointFs.get(1).y);
        // The line must be at least one sixth of the screen width. With mScreenWidth 1080 the
        // minimum is 180 px; points (100,100) and (200,150) give w=100, h=50 and a length of about
        // 111.8, so that save is rejected.
        if (Math.sqrt(w * w + h * h) < mScreenWidth / 6d) {
            ToastUtil.show(mContext, mContext.getString(R.string.point_distance_too_short));
            return false;
        }
        return true;
    }
}
