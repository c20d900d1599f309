/*
 * Connects a live robot video stream and the landscape robot controls to the screen behind
 * IVideoPlayView. doInit reads a per-user auto-play preference on a worker thread. It then wires
 * the surface, adds the head fragment and calls autoPlay. Stream open, close, mute switch and
 * robot commands run on new threads, and their results are handled back on the main thread.
 * mIsOpening and mIsClosing are checked and set under a shared lock, so a second open or close is
 * refused while one is pending. Surface touches become a head reset followed by foot moves that
 * repeat while the volatile mIsRunning flag stays set.
 */
package com.selrilia.qlink.app.main.robot.sanboteye.videoplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdhead.HeadCmdFragment;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.OperateResult;
import com.selrilia.qlink.entity.VideoStateListener;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.TimeUtils;
import com.selrilia.qlink.view.VideoPlayView;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.RobotStatus;
import com.veldevel.net.VideoHandle;
import com.veldevel.net.VideoInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayPresenter extends BasePresenter {

    /**
     * Holds the stream handle, surface, mute, draw, stop and recording flags, and the buffers. It
     * is built in the constructor, and every method below reads or writes it.
     */
    private VideoPlayView mVideoView;
    /**
     * Supplies the widgets, the handler and the callback with device and user info, plus screen
     * state such as auto-play, paused, landscape and playing.
     */
    private IVideoPlayView mVideoPlay;

    /**
     * Index into the array from getLandMenuFragment. DEFAULT_MENU_INDEX (-1) means no page was
     * shown before, so switchLandMenuFragment hides nothing.
     */
    public static final int HAND_CMD_MENU_INDEX=2;
    public static final int VOICE_CMD_MENU_INDEX=1;
    public static final int FACE_CMD_MENU_INDEX=0;
    public static final int DEFAULT_MENU_INDEX=-1;
    /**
     * Created by showRecordTime, then cancelled and set to null by stopRecordVideo. mTime counts
     * its one-second ticks.
     */
    private Timer mTimer;
    private long mTime=0;

    /**
     * Last foot_status handled by solveRobotMoveStatus. setRunDirection uses it to skip repeated
     * statuses 3 and 4.
     */
    private int previousAction=0;


    /**
     * Only stores the screen and builds the view. No stream work starts until doInit.
     */
    public VideoPlayPresenter(IVideoPlayView view,Context context)
    {
        super(context);
        mVideoPlay=view;
        mVideoView=new VideoPlayView(context);
    }
    public void setVideoStateListener(VideoStateListener listener)
    {
        mVideoView.mListener=listener;
    }
    /**
     * Single entry point: the surface, head fragment and first playback are all set up after the
     * preference read in initAutoPlay completes.
     */
    public void doInit()
    {
        initAutoPlay();
    }

    /**
     * 暴露调用打开线程
     */
    public void startPlayThread()
    {
        mVideoView.startPlayThread();
    }
    /**
     * 初始化视频播放控件
     */
    private void initVideoView()
    {
        //获取设备的id
        if(mVideoPlay.getCallBack()!=null && mVideoPlay.getCallBack().getDeviceInfo()!=null)
            mVideoView.mDeviceId=mVideoPlay.getCallBack().getDeviceInfo().getUid();
        //获取用户的id
        mVideoView.mUserId=mVideoPlay.getCallBack().getUserInfo().getUid();
        mVideoView.mSurfaceView=mVideoPlay.getSurfaceView();
        initHolderCallBack();

    }

    /**
     * Registers the surface lifecycle with the view. mDraw is written under mVideoView.mLock: true
     * on create, false on destroy. A size change asks the view to draw its bitmap again.
     */
    private void initHolderCallBack()
    {
        SurfaceHolder holder=mVideoView.mSurfaceView.getHolder();
        if(holder==null)
            return;
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized(mVideoView.mLock){
                    mVideoView.mDraw=true;
                }
                LogUtils.e(null,"surfaceCreated ");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.e(null,"surfaceChanged width="+width+"，height="+height);
                if(mVideoView != null)
                {
                    mVideoView.drawVideoBitmap();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized(mVideoView.mLock){
                    mVideoView.mDraw=false;
                }
                LogUtils.e(null,"surfaceDestroyed ");
            }
        });
    }


    /**
     * Runs only after the network switch reports 0, so the mute flag and both icons (portrait and
     * landscape) change together with the stream.
     */
    private void onSlienceClick()
    {
        boolean isChecked=mVideoView.mIsSlience;
        mVideoView.mIsSlience=!isChecked;
        mVideoPlay.getSlienceImage().setImageResource(mVideoView.mIsSlience ? R.mipmap.eye_sound_close : R.mipmap.eye_sound_open);
        mVideoPlay.getLandSlienceBtn().setImageResource(mVideoView.mIsSlience ? R.mipmap.land_eye_sound_close : R.mipmap.land_eye_sound_open);
    }
    /**
     * Needs an open stream, meaning a non-null handle whose value is not 0. It sends the target
     * state. With mIsSlience false it passes 1, and on success the flag becomes true. That matches
     * the 1 that autoPlay passes as stream contents when muted.
     */
    public void switchSlience()
    {
        if(mVideoView==null || mVideoView.mVideoHandle==null || mVideoView.mVideoHandle.getHandle()==0)
        {
            mVideoPlay.show(mContext.getString(R.string.please_start_video_first));
            return;
        }
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        //切换语音的接口
                        return NetApi.getInstance().onChangeVideoStream(mVideoView.mVideoHandle.getHandle(),!mVideoView.mIsSlience?1:0);
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A non-zero result is an error code. It is shown through ErrorMsgManager,
                        // and the mute flag and icons stay as they were.
                        if(integer!=0)
                        {
                            mVideoPlay.show(mContext.getString(R.string.switch_error)+"："+ErrorMsgManager.getString(mContext,integer));
                            return;
                        }
                        onSlienceClick();
                    }
                }));

    }
    public boolean isOpening() {
        return mIsOpening;
    }
    public boolean isClosing() {
        return mIsClosing;
    }
    /**
     * 自动播放视频
     */
    public void autoPlay(boolean fromUser,boolean showRetryMessage)
    {
        mVideoPlay.setVideoPlaying(false);
        mVideoPlay.removeDelayCallBacks();
        LogUtils.e(null,"autoPlay mIsOpening="+mIsOpening+"，mIsClosing="+mIsClosing);
        synchronized (object)
        {
            if(mIsOpening || mIsClosing)
            {
                LogUtils.e(null,"正在执行打开或关闭操作，无法再次打开");
                return;
            }
            mIsOpening=true;
        }
        if(!autoPlayAnimation(fromUser,showRetryMessage))
            return;
        // On the worker thread, a previous handle with reason code 0 is closed before the new
        // open. A null handle from onOpenVideo is replaced by a placeholder with reason code
        // Integer.MIN_VALUE, because an RxJava map must not return null.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, VideoHandle>() {
                    @Override
                    public VideoHandle apply(Integer integer) throws Exception {
                        if(mVideoView.mVideoHandle!=null
                                && mVideoView.mVideoHandle.getReasonCode()==0)
                            NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
                        mVideoView.mIsVideoOpen=false;
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setChannel(0);
                        videoInfo.setType(1);
                        videoInfo.setStreamContents(mVideoView.mIsSlience?1:0);
                        videoInfo.setDev_id(mVideoPlay.getCallBack().getDeviceInfo().getUid());
                        mVideoView.mVideoHandle=NetApi.getInstance().onOpenVideo(videoInfo);
                        LogUtils.e(null,"==========open mVideoView.mVideoHandle="+(mVideoView.mVideoHandle==null?"":mVideoView.mVideoHandle.toString()));
                        if(mVideoView.mVideoHandle==null)
                        {
                            mVideoView.mVideoHandle=new VideoHandle();
                            mVideoView.mVideoHandle.setReasonCode(Integer.MIN_VALUE);
                        }
                        return mVideoView.mVideoHandle;
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoHandle>() {
                    @Override
                    public void accept(VideoHandle videoHandle) throws Exception {
                        // mIsOpening is released before isDestory runs, so the stop that isDestory
                        // may queue is not refused by doStopPlay's guard.
                        mIsOpening=false;
                        if(isDestory())
                        {
                            return;
                        }
                        // Success needs reason code 0 and a type other than Integer.MIN_VALUE.
                        // Otherwise the reason code is shown, unless the type is
                        // Integer.MIN_VALUE, in which case the generic error text is shown.
                        if(videoHandle.getReasonCode()==0
                                && videoHandle.getType()!=Integer.MIN_VALUE)
                        {
                            mVideoPlay.getSurfaceView().setVisibility(View.VISIBLE);
                            if(!mVideoView.mSurfaceView.getKeepScreenOn())
                            {
                                mVideoView.mSurfaceView.setKeepScreenOn(true);
                            }
                        }
                        else
                        {
                            openVideoError(videoHandle.getType()!=Integer.MIN_VALUE?videoHandle.getReasonCode():Integer.MIN_VALUE);
                        }
                    }
                }));

    }
    //打开视频的动画
    private boolean autoPlayAnimation(boolean fromUser,boolean showRetryMessage)
    {
        mIsOpening=true;
        if(mVideoView.mSurfaceView!=null)
        {
            mVideoView.mSurfaceView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        //如果不是自动播放
        if(fromUser && !mVideoPlay.getIsAutoPlay())
        {
            mVideoPlay.getLoadingLayout().setVisibility(View.INVISIBLE);
            mVideoPlay.getRetryLayout().setVisibility(View.VISIBLE);
            if(showRetryMessage)
                mVideoPlay.getRetryMessage().setVisibility(View.VISIBLE);
            else
                mVideoPlay.getRetryMessage().setVisibility(View.INVISIBLE);
            mIsOpening=false;
            return false;
        }
        else
        {
            mVideoPlay.getLoadingLayout().setVisibility(View.VISIBLE);
            mVideoPlay.getRetryLayout().setVisibility(View.INVISIBLE);
            mVideoPlay.getLoadingImage().setImageResource(R.drawable.bg_video_loading);
            // The cast requires bg_video_loading to inflate as an AnimationDrawable, otherwise
            // this throws.
            AnimationDrawable anim = (AnimationDrawable) mVideoPlay.getLoadingImage().getDrawable();
            anim.start();
        }
        if(mVideoPlay.getCallBack()==null || mVideoPlay.getCallBack().getDeviceInfo()==null)
        {
            mIsOpening=false;
            LogUtils.e(null,"未获取到当前设备!! device="+(mVideoPlay.getCallBack()==null?"callback null":"device null"));
            return false;
        }
        return true;

    }
    //开启视频失败，界面的处理
    private void openVideoError(int errorCode)
    {
        String errorContent=mContext.getString(R.string.video_open_error)+(errorCode==Integer.MIN_VALUE?"":"："+ErrorMsgManager.getString(mContext,errorCode));
        mVideoPlay.show(errorContent);
        mVideoPlay.getLoadingLayout().setVisibility(View.INVISIBLE);
        mVideoPlay.getRetryLayout().setVisibility(View.VISIBLE);
    }
    /**
     * 停止播放
     * @param needReplay boolean 是否需要继续播放
     */
    public void stopPlay(final boolean needReplay)
    {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return doStopPlay();
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if(mVideoView.mSurfaceView!=null
                                && mVideoView.mSurfaceView.getKeepScreenOn())
                        {
                            mVideoView.mSurfaceView.setKeepScreenOn(false);
                        }
                        if(needReplay)
                        {
                            autoPlay(true,false);
                        }
                    }
                }));
    }
    /**
     * Values of mDirection for a single-finger swipe; 0 means no direction chosen yet in this
     * gesture.
     */
    public static final int MOVE_LEFT=1;
    public static final int MOVE_RIGHT=2;
    private int mDirection=0;
    /**
     * Start of the current swipe. For one finger these are raw screen coordinates. During a
     * two-finger gesture they hold the first finger's view coordinates, and secDownX/secDownY hold
     * the second finger's.
     */
    private float downX=0;
    private float downY=0;
    private float secDownX=0;
    private float secDownY=0;

    /**
     * Lock for the check-and-set of mIsOpening and mIsClosing. The flags are cleared outside it.
     */
    private Object object=new Object();
    private boolean mIsOpening=false;
    private boolean mIsClosing=false;
    /**
     * Runs on the stopPlay worker thread. It returns -1 when an open or close is in progress or
     * when there is no handle with reason code 0. Otherwise it returns the close result. The
     * handle is kept when that result is -1, and the buffers are emptied and the recording file
     * closed in every non-refused case.
     */
    private int doStopPlay()
    {
        mVideoPlay.setVideoPlaying(false);
        LogUtils.e(null,"stopPlay mIsOpening="+mIsOpening+"，mIsClosing="+mIsClosing);
        synchronized (object)
        {
            if(mIsClosing || mIsOpening)
            {
                LogUtils.e(null,"正在执行打开或关闭操作，无法再次关闭");
                return -1;
            }
            mIsClosing=true;
        }
        int result=-1;
        if(mVideoView.mVideoHandle!=null && mVideoView.mVideoHandle.getReasonCode()==0)
        {
            result=NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
            LogUtils.e(null,"==========close stopPlay result="+result+" handle="+mVideoView.mVideoHandle.getHandle());
        }
        try {
            if(mVideoView.mRandomAccessFile!=null)
            {
                mVideoView.mRandomAccessFile.close();
                mVideoView.mRandomAccessFile=null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(result!=-1)
        {
            mVideoView.mVideoHandle=null;
        }
        mVideoView.mIsVideoOpen=false;
        mVideoView.mAudioList.clear();
        mVideoView.mVideoList.clear();
        mIsClosing=false;
        return result;
    }

    /**
     * 获取连接类型
     * @return int 连接类型
     */
    public int getConnectType() {
        if (mVideoView.mVideoHandle == null) {
            LogUtils.e(null,"mVideoView.mVideoHandle == null");
            return 0;
        }

        return mVideoView.mVideoHandle.getType();
    }
    /**
     * activity是否正常运行
     * @return boolean true:销毁  false：没有销毁
     */
    private boolean isDestory()
    {
        if(mVideoPlay==null || mVideoPlay.isPaused() || mContext==null
                || ((Activity)mContext).isFinishing()
                || ((Activity)mContext).isDestroyed())
        {
            try {
                if(mVideoView!=null && mVideoView.mVideoHandle!=null) {
                    setStop();
                    stopPlay(false);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
        else
            return false;
    }


    /**
     * 初始化是否自动播放
     */
    private void initAutoPlay()
    {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                        return SharedPreferencesUtil.getInstance().getValue("video_auto_play_" + CommonUtil.getUid(mContext), true) ? 1 : 0;
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mVideoPlay.setIsAutoPlay(integer==1);
                        initVideoView();
                        initLandScapeHead();
                        autoPlay(true,mVideoPlay.getIsAutoPlay());
                    }
                }));
    }
    /**
     * Sets the view's stop flag. isDestory sets it before queuing a close.
     */
    public void setStop() {
        mVideoView.mStop=true;
    }

    /**
     * Passes each network frame to the view unchanged, with all of its metadata.
     */
    public void solveByteDataFromNet(int type, byte[] dataBuf, int dataLen, int timestamp, int sequence, int frameID, int param) {
        mVideoView.receiveByteData(type, dataBuf, dataLen, timestamp, sequence, frameID, param);
    }

    public boolean isRecordingVideo() {
        return mVideoView.mIsRecordingVideo;
    }
    /**
     * Must follow a successful doRecordVideo, because mTimer is cancelled without a null check.
     * mTime goes back to 0, so getRecordTime then returns 0. isSuccess is true only when
     * stopRecord returns 0, and that code is kept as reasonCode.
     */
    public OperateResult stopRecordVideo()
    {
        //-1失败，0成功
        mVideoPlay.getRecordTimeTv().setVisibility(View.INVISIBLE);
        mTimer.cancel();
        mTimer.purge();
        mTimer=null;
        mTime=0;
        OperateResult result=new OperateResult();
        int recordResult=NetApi.getInstance().stopRecord();
        result.isSuccess=recordResult==0;
        result.reasonCode=recordResult;
        mVideoView.mIsRecordingVideo=false;
        return result;
    }
    public OperateResult doRecordImage()
    {
        return mVideoView.doRecordImage();
    }
    /**
     * The elapsed-time display starts only when the view reports a successful start.
     */
    public OperateResult doRecordVideo()
    {
        OperateResult result= mVideoView.doRecordVideo();
        if(result.isSuccess)
            showRecordTime();
        return result;
    }

    /**
     * 显示录制视频的时长
     */
    private void showRecordTime()
    {
        mVideoPlay.getRecordTimeTv().setVisibility(View.VISIBLE);
        mTime=0;
        if(mTimer==null)
            mTimer=new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTime++;
                mVideoPlay.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlay.getRecordTimeTv().setText(TimeUtils.getTimeTotalLenthString(mTime));
                    }
                });

            }
        }, 0, 1000);
    }

    public long getRecordTime() {
        return mTime;
    }
    /**
     * 设置行走方向
     * @param status int 方向代码
     */
    private void setRunDirection(int status)
    {
        switch (status) {
            case 0:
            case 5:
                updateAnimation(0);
                break;
            case 1:
                updateAnimation(1);
                break;
            case 3:
                if(previousAction==3)
                {
                    return;
                }
                updateAnimation(3);
                break;
            case 4:
                if(previousAction==4)
                {
                    return;
                }

                updateAnimation(4);
                break;
        }
    }

    /**
     * 设置行走过程中的避障信息
     * @param status RobotStatus 机器人移动的状态信息
     */
    private void setRunAvoidView(RobotStatus status)
    {
        int direction = 0;
        switch (status.getForwardState(status.forwardIr)) {
            case 2://前进视角有障碍物
                direction |= 2;
                break;
            default:

                break;
        }
        switch (status.getState(status.leftIr)) {
            case 2://左避障
                direction |= 1;
                break;
            default:

                break;
        }
        switch (status.getState(status.rightIr)) {
            case 2://右避障
                direction |= 4;
                break;
            default:

                break;
        }
        mVideoPlay.getRobotControllView().getmAvoidView().setDirection(direction);
        mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(0, status.getState(status.leftIr));
        mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(1, status.getForwardState(status.forwardIr));
        mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(2, status.getState(status.rightIr));

        //跌落黑边判断
        if (status.isObsFrontFall() || status.isObsFrontLow()) {
            direction |= 2;
            mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(1, 2);
        }
        mVideoPlay.getRobotControllView().getmAvoidView().setDirection(direction);

    }
    /**
     * 根据行走的方向设置方向箭头
     * @param status int 方向编号
     */
    private void updateAnimation(int status){
        LogUtils.e(null,"isplaying="+ (mVideoPlay.isVideoPlaying()));
        if(!mVideoPlay.isVideoPlaying())
        {
            mVideoPlay.getRobotControllView().getmAvoidView().setVisibility(View.INVISIBLE);
        }
        else
        {
            mVideoPlay.getRobotControllView().getmAvoidView().setVisibility(View.VISIBLE);
        }
        mVideoPlay.getRobotControllView().setDirection(status);

    }

    /**
     * 处理不同机器人状态的返回界面逻辑
     * @param response JniResponse
     */
    public void solveRobotMoveStatus(JniResponse response)
    {
        if(response.getResult()!=0)
            return;
        else
        {
            if(response.getObj()!=null && response.getObj() instanceof RobotStatus)
            {
                RobotStatus status=(RobotStatus)response.getObj();
                int footStatus=status.getFoot_status();
                setRunDirection(footStatus);
                previousAction=footStatus;
                setRunAvoidView(status);
            }
        }
    }

    /**
     * debug页面的子页面切换
     * @param previousIndex int 之前所在页面
     * @param index int 需要切换到的页面
     */
    public void switchLandMenuFragment(int previousIndex,int index)
    {
        LogUtils.e(null,"from="+previousIndex+"，to="+index);
        if(previousIndex==index && mVideoPlay.getLandCmdLayout().getVisibility()== View.GONE)
        {
            mVideoPlay.getLandCmdLayout().setVisibility(View.VISIBLE);
            setCmdBtnImage(index==FACE_CMD_MENU_INDEX
                    , index==VOICE_CMD_MENU_INDEX
                    , index==HAND_CMD_MENU_INDEX);
            return;
        }
        else if(previousIndex==index && mVideoPlay.getLandCmdLayout().getVisibility()== View.VISIBLE)
        {
            mVideoPlay.getLandCmdLayout().setVisibility(View.GONE);
            setCmdBtnImage(false,false,false);
            return;
        }
        setCmdBtnImage(index==FACE_CMD_MENU_INDEX
                , index==VOICE_CMD_MENU_INDEX
                , index==HAND_CMD_MENU_INDEX);
        mVideoPlay.setLandMenuIndex(index);
        LogUtils.e(null,"to="+index);
        Fragment[] fragments=mVideoPlay.getLandMenuFragment();
        FragmentTransaction ft=  ((FragmentActivity)mContext). getSupportFragmentManager().beginTransaction();
            //show，hide，add remove
        //判断是否已经添加过来,如果添加过了
        if(!fragments[index].isAdded())
        {
            //判断fragment是否有界面，有先隐藏，没有不隐藏
            if(previousIndex!=DEFAULT_MENU_INDEX)
                ft.hide(fragments[previousIndex]);
            //没有添加
            ft.add(R.id.land_cmd_layout,fragments[index]).show(fragments[index]);
        }
        else
        {
            if(previousIndex!=DEFAULT_MENU_INDEX)
                ft.hide(fragments[previousIndex]);
            ft.show(fragments[index]);
        }
        ft.commit();
        mVideoPlay.getLandCmdLayout().setVisibility(View.VISIBLE);
    }

    /**
     * 设置调试状态按钮状态
     * @param faceOn boolean face按钮是否显示为选中状态
     * @param voiceOn boolean 语音按钮是否显示为选中状态
     * @param handOn boolean 手势按钮是否显示为选中状态
     */
    private void setCmdBtnImage(boolean faceOn,boolean voiceOn,boolean handOn)
    {
        mVideoPlay.getFaceCmdBtn().setImageResource(faceOn?R.mipmap.land_eye_moji_on:R.mipmap.land_eye_moji_off);
        mVideoPlay.getVoiceCmdBtn().setImageResource(voiceOn?R.mipmap.land_eye_voice_on:R.mipmap.land_eye_voice_off);
        mVideoPlay.getHandCmdBtn().setImageResource(handOn?R.mipmap.land_eye_hand_on:R.mipmap.land_eye_hand_off);
    }
    /**
     * A tap while the command panel is open closes it, clears the buttons and ends any repeating
     * move.
     */
    public void clickSurfaceView()
    {
        if(mVideoPlay.getLandCmdLayout().getVisibility()==View.VISIBLE)
        {
            setmIsRunning(false);
            mVideoPlay.getLandCmdLayout().setVisibility(View.GONE);
            setCmdBtnImage(false,false,false);
        }
    }
    /**
     * The fragment is newly created, so isAdded is false here and it is always added into
     * land_head_layout under the tag "landheadtag".
     */
    private void initLandScapeHead()
    {
        FragmentTransaction ft=  ((FragmentActivity)mContext). getSupportFragmentManager().beginTransaction();
        HeadCmdFragment fragment=new HeadCmdFragment();
        fragment.setLandScapeMode(true);
        fragment.setCallBack(mVideoPlay.getCallBack());
        //show，hide，add remove
        //判断是否已经添加过来,如果添加过了
        if(!fragment.isAdded())
        {
            ft.add(R.id.land_head_layout,fragment,"landheadtag").show(fragment);
        }
        else
        {
            ft.show(fragment);
        }
        ft.commit();
    }
    /**
     * Written from the main thread and read by the worker loop in sendCmdToRobot. Clearing it ends
     * that loop, and resetHead refuses new moves while it is set.
     */
    private volatile boolean mIsRunning;

    public void setmIsRunning(boolean mIsRunning) {
        this.mIsRunning = mIsRunning;
    }
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Gives the label stored for each sent move sequence. Codes outside the five move constants
     * give "".
     */
    private String getCmdZnContent(int cmd)
    {
        String result="";
        switch (cmd)
        {
            case VELDEVEL_CMD_MOVE_UP:
                result=mContext.getString(R.string.go_straight);
                break;
            case VELDEVEL_CMD_MOVE_DOWN:
                result=mContext.getString(R.string.back_off);
                break;
            case VELDEVEL_CMD_MOVE_LEFT:
                result=mContext.getString(R.string.turn_left);
                break;
            case VELDEVEL_CMD_MOVE_RIGHT:
                result=mContext.getString(R.string.turn_right);
                break;
            case VELDEVEL_CMD_MOVE_STOP:
                result=mContext.getString(R.string.go_stop);
                break;
        }
        return result;
    }
    /**
     * Body-part code for foot moves. The five move codes below are passed as the move command.
     */
    public static final int VELDEVEL_CMD_TYPE_FOOT=3001;

    public static final int VELDEVEL_CMD_MOVE_UP=1001;
    public static final int VELDEVEL_CMD_MOVE_DOWN=1002;
    public static final int VELDEVEL_CMD_MOVE_LEFT=1003;
    public static final int VELDEVEL_CMD_MOVE_RIGHT=1004;
    public static final int VELDEVEL_CMD_MOVE_STOP=1005;
    public void stopCmdRunning()
    {
        mIsRunning=false;
    }
    /**
     * Time of the last repeated send, used to space sends at least 400 ms apart.
     */
    private long mExecuteTime=0;


    /**
     * 发送指令到机器人处
     * @param cmd int 机器人动作
     */
    public void sendCmdToRobot(final int cmd)
    {
        mIsRunning=cmd==VELDEVEL_CMD_MOVE_STOP?false:true;
        if(mVideoPlay.getCallBack()==null || mVideoPlay.getCallBack().getDeviceInfo()==null)
        {
            LogUtils.e(null,"未获取到当前设备!! device="+(mVideoPlay.getCallBack()==null?"callback null":"device null"));
            return;
        }
        final RobotCmd robotCmd=new RobotCmd();
        robotCmd.setMoveCmd(cmd);//设置具体指令码
        robotCmd.setBodyPart(VELDEVEL_CMD_TYPE_FOOT);//设置要运动部位
        robotCmd.setDevUid(mVideoPlay.getCallBack().getDeviceInfo().getUid());
        robotCmd.setSendType(mVideoPlay.getCallBack().getCmdVersion()==1?1:0);
        robotCmd.setSpeed(4);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        int result=0;
                        if(cmd==VELDEVEL_CMD_MOVE_STOP)
                        {
                            return   NetApi.getInstance().onRobotMove(robotCmd, AndroidUtil.getSEQ());
                        }
                        //运行期间每隔400ms重复发送一次指令
                        while(mIsRunning)
                        {
                            if(Math.abs(System.currentTimeMillis()-mExecuteTime)<=400)
                                continue;
                            mExecuteTime=System.currentTimeMillis();
                            long seqNum=AndroidUtil.getSEQ();
                            // Each send gets a new sequence number, mapped to its readable label
                            // in SeqManager's move table.
                            SeqManager.getInstance().mMoveCmdSeq.put(seqNum,getCmdZnContent(cmd));
                            result=NetApi.getInstance().onRobotMove(robotCmd, seqNum);
                            if(result!=0)
                                break;
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if(integer!=0)
                        {
                            mVideoPlay.show(ErrorMsgManager.getString(mContext,integer));
                        }
                    }
                }));

    }

    /**
     * 重置机器人的指令方向
     * @param cmd int 需要执行的机器人动作
     */
    public void resetHead(final int cmd)
    {
        if(mIsRunning && cmd!=VELDEVEL_CMD_MOVE_STOP)
        {
            Log.e("heccp","已经在跑");
            return;
        }
        if(cmd!=VELDEVEL_CMD_MOVE_STOP)
            mIsRunning=true;
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        RobotCmd robotCmd=new RobotCmd();
                        robotCmd.setBodyPart(HeadCmdFragment.VELDEVEL_CMD_TYPE_HEAD);//设置要运动部位
                        robotCmd.setMoveCmd(HeadCmdFragment.VELDEVEL_CMD_HEAD_RESET);//设置具体指令码
                        robotCmd.setDevUid(mVideoPlay.getCallBack().getDeviceInfo().getUid());
                        robotCmd.setSendType(mVideoPlay.getCallBack().getCmdVersion()==1?1:0);
                        long seq=AndroidUtil.getSEQ();
                        SeqManager.getInstance().mHeadResetSeq =seq ;
                        return NetApi.getInstance().onRobotMove(robotCmd,seq);
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The foot command follows once the head command returns, whatever that
                        // command's result was, unless the move was stopped meanwhile.
                        if(cmd!=VELDEVEL_CMD_MOVE_STOP && !mIsRunning)
                            return;
                        sendCmdToRobot(cmd);
                    }
                }));
    }

    //单指反向滑动时的起点
    private float mDeviderMoveX=0;
    /**
     * (0,0) means no reversal is being tracked. mTempX/mTempY hold the last point that passed
     * caculateMove.
     */
    private float mDeviderMoveY=0;
    private float mTempX=0;
    private float mTempY=0;

    /**
     * 移动车辆时，移动手指触摸过程中的滑动处理
     * @param event
     * @return
     */
    public boolean touchSurfaceView(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e("heccp","down  count="+event.getPointerCount());
                if(!onFirstTouchDown(event))
                    return false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e("heccp","pointerdown  count="+event.getPointerCount());
                if(event.getPointerCount()==2)
                    onSecondTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount()==2)
                    caculateUpDirectionMove(event.getX(0),event.getY(0),event.getX(1),event.getY(1));
                else if(event.getPointerCount()==1)
                {
                    //同时判断滑动处理是否会改变方向，即向右又往左滑
                    if((mDirection==MOVE_LEFT && event.getRawX()>mTempX) || (mDirection==MOVE_RIGHT && event.getRawX()<mTempX))
                    {
                        // The first reversed event anchors at the last accepted point. Example:
                        // after a right swipe accepted at x=500, moving back to 470 anchors at
                        // 500. At 460 the finger is 40 px away, which is over 30, so downX becomes
                        // 500. caculateMove then measures the left swipe from the turning point.
                        if(mDeviderMoveX==0 && mDeviderMoveY==0)
                        {
                            mDeviderMoveX=mTempX;
                            mDeviderMoveY=mTempY;
                        }
                        else
                        {
                            double distance= Math.sqrt(Math.abs(mDeviderMoveX-event.getRawX())*Math.abs(mDeviderMoveX-event.getRawX())+Math.abs(mDeviderMoveY-event.getRawY())*Math.abs(mDeviderMoveY-event.getRawY()));
                            if(distance>30)
                            {
                                LogUtils.e(null,"方向相反达到阈值");
                                downX=mDeviderMoveX;
                                downY=mDeviderMoveY;
                            }
                        }
                    }
                    else
                    {
                        // The finger is moving with the current direction again, so any reversal
                        // anchor is dropped.
                        mDeviderMoveX=0;
                        mDeviderMoveY=0;
                    }
                    caculateMove(downX,downY,event.getRawX(),event.getRawY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.e(null,"松开");
                mVideoPlay.showLandFootDirection(View.GONE,View.GONE,View.GONE);
                if(isRunning())
                    sendCmdToRobot(VELDEVEL_CMD_MOVE_STOP);
                break;
        }
        return true;
    }

    /**
     * 第一个手指按下
     * @param event
     * @return
     */
    private boolean onFirstTouchDown(MotionEvent event)
    {
        Log.e("heccp","第一个手指按下"+event.getRawX()+"，"+event.getRawY()+" count="+event.getPointerCount());
        if(mVideoPlay.getLandCmdLayout().getVisibility()==View.VISIBLE)
        {
            clickSurfaceView();
            setmIsRunning(false);
            return false;
        }
        if(!mVideoPlay.isLandScape())
        {
            setmIsRunning(false);
            return false;
        }
        downX=event.getRawX();
        downY=event.getRawY();
        mDirection=0;
        mDeviderMoveX=0;
        mDeviderMoveY=0;return true;    }

    /**
     * 多个手指按下
     * @param event
     */
    private void onSecondTouchDown(MotionEvent event)
    {
        setmIsRunning(false);
        downX=event.getX(0);
        downY=event.getY(0);
        secDownX=event.getX(1);
        secDownY=event.getY(1);
        LogUtils.e(null,"两个手指按下 downX="+downX+"，downY="+downY+"，secDownX="+secDownX+"，secDownY="+secDownY);
    }

    /**
     * 双手移动的情况
     * @param firstDownX float 第一个手指点的x
     * @param firstDownY float 第一个手指点的y
     * @param secondDownX float 第二个屏幕点的x
     * @param secondDownY float 第二个屏幕点得y
     */
    private void caculateUpDirectionMove(float firstDownX,float firstDownY,float secondDownX,float secondDownY)
    {
        //先判断两个手指的移动距离和角度是否满足条件，两指都向上滑动时前进
        if(!moveCheck(downX,downY,firstDownX,firstDownY,false)
                || !moveCheck(secDownX,secDownY,secondDownX,secondDownY,false))
            return;
        if(firstDownY<downY && secondDownY<secDownY)
        {
            mVideoPlay.showLandFootDirection(View.GONE,View.GONE,View.VISIBLE);
            resetHead(VELDEVEL_CMD_MOVE_UP);
        }
    }

    /**
     * 行走过程中的移动距离判断
     * @param startX float 手指触摸点的x
     * @param startY float 手指触摸点的y
     * @param endX float 手指移动的x
     * @param endY float 手指移动的y
     */
    private void caculateMove(float startX,float startY,float endX,float endY)
    {
        if(!moveCheck(startX,startY,endX,endY,true))
            return;
        if(endX>startX)
        {
            mTempX=endX;
            mTempY=endY;
            if(mDirection!=MOVE_RIGHT)
                setmIsRunning(false);
            mDirection= MOVE_RIGHT;
            mVideoPlay.showLandFootDirection(View.GONE,View.VISIBLE,View.GONE);
            resetHead(VELDEVEL_CMD_MOVE_RIGHT);
        }
        else if(endX<startX)
        {
            mTempX=endX;
            mTempY=endY;
            if(mDirection!=MOVE_LEFT)
                setmIsRunning(false);
            mDirection= MOVE_LEFT;
            mVideoPlay.showLandFootDirection(View.VISIBLE,View.GONE,View.GONE);
            resetHead(VELDEVEL_CMD_MOVE_LEFT);
        }
    }

    /**
     * MIN_DISTANCE is in dp and converted with ScreenUtil.dip2px. MAX_ANGLE is in degrees.
     */
    public static final int MIN_DISTANCE=80;
    public static final int MAX_ANGLE=30;
    /**
     * 判断移动是否可行，移动距离>80,对边的角度小于30°
     * @param startX float 手指按下的x
     * @param startY float 手指按下的y
     * @param endX float 手指移动后的x
     * @param endY float 手指移动后的y
     * @param sameSide boolean true:按水平滑动判断角度 false:按垂直滑动判断角度
     * @return boolean true:满足条件 false:不满足条件
     */
    private boolean moveCheck(float startX,float startY,float endX,float endY,boolean sameSide)
    {
        float h= Math.abs(endY-startY);
        float w= Math.abs(endX-startX);
        //斜边长度
        double distance= Math.sqrt(h*h+w*w);
        if(distance<ScreenUtil.dip2px(MIN_DISTANCE))
        {
            Log.e("heccp","偏移距离太小 ="+distance);
            setmIsRunning(false);
            mVideoPlay.showLandFootDirection(View.GONE,View.GONE,View.GONE);
            return false;
        }
        //求正弦值
        double degree=Math.toDegrees(Math.asin((sameSide?h:w)/distance));
        if(degree>MAX_ANGLE)
        {
            Log.e("heccp","偏移角度太大 ="+degree);
            setmIsRunning(false);
            mVideoPlay.showLandFootDirection(View.GONE,View.GONE,View.GONE);
            return false;
        }
        Log.e("heccp","偏移量 distance="+distance+"，degree="+degree);
        return true;
    }
}
