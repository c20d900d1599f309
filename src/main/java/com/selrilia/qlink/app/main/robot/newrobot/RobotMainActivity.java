/*
 * Drives a robot remote-control screen. An "eye" container holds live video and command fragments,
 * and a second container holds a voice fragment, with most logic delegated to RobotMainPresenter
 * and its video and eye sub-presenters. Video frames from the bound QHService arrive in
 * receiveVideoData and go to the video presenter, and two local broadcasts carry robot status and
 * move status to the presenter. Portrait and landscape each own an array of command fragments, and
 * the voice-command text is copied between the two VoiceCmdFragment copies on rotation, send, and
 * soft-keyboard show or hide. The flags mIsPlaying, mIsPaused and mCurrentFragment gate a retry
 * runnable posted on the static INTERNAL_HANDLER three seconds after a play error.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.app.main.robot.sanboteye.IVeldevelEyeView;
import com.selrilia.qlink.app.main.robot.sanboteye.VeldevelEyePresenter;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdface.FaceCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdfoot.FootCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdhand.HandCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdhead.HeadCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.selrilia.qlink.app.main.robot.sanboteye.videoplay.IVideoPlayView;
import com.selrilia.qlink.app.main.robot.smartvoice.SmartVoiceFragment;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.EyeMenuBean;
import com.selrilia.qlink.entity.FragmentCallBack;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.OnMenuSelectedListener;
import com.selrilia.qlink.entity.OnMenuStatusChangeListener;
import com.selrilia.qlink.entity.OperateResult;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.VideoStateListener;
import com.selrilia.qlink.entity.onGetVideoState;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.selrilia.qlink.util.PermissionRequestUtil;
import com.selrilia.qlink.view.CircleMenu;
import com.selrilia.qlink.view.DeviceListDialog;
import com.selrilia.qlink.view.EyeObsAvoidView;
import com.selrilia.qlink.view.RobotDirectionControllView;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 新版机器人操作界面
 */
@SuppressWarnings("ConstantConditions")
public class RobotMainActivity extends BaseActivity implements IRobotMainView, IVideoPlayView, IVeldevelEyeView, View.OnClickListener, AdapterView.OnItemClickListener, FragmentCallBack,
        QHService.VideoDataUpdateListener, VideoStateListener, PermissionRequestUtil.PermissionRequestListener
        , View.OnTouchListener, OnMenuSelectedListener, OnMenuStatusChangeListener, onGetVideoState,
        ViewTreeObserver.OnGlobalLayoutListener, DeviceListAdapter.OnDeviceItemclickListener {
    
    /*透明菜单项下标*/
    public static final int VOLUMN_REDUCE = 0;
    /**
     * These are the positions onMenuSelected receives from the circle menu, and they must follow
     * the order of addSubMenu calls in initCircleMenu (reduce, add, light, capture, record), so
     * reordering one side requires reordering the other.
     */
    public static final int VOLUMN_ADD = 1;
    public static final int LIGHT_SWITCH = 2;
    public static final int CAPTURE_VIDEO = 3;
    public static final int RECORD_VIDEO = 4;
    
    /*横屏子菜单对应的下标*/
    public static final int FACE_CMD_MENU_INDEX = 0;
    /**
     * These are positions in mLandMenuFragment (face 0, voice 1, hand 2); HAND_CMD_MENU_INDEX is
     * also passed to the portrait menu click, where index 2 is the portrait HandCmdFragment too.
     */
    public static final int HAND_CMD_MENU_INDEX = 2;
    public static final int VOICE_CMD_MENU_INDEX = 1;
    /**
     * Matches the -1 that mLandMenuIndex and mPortMenuIndex start with, meaning no command
     * fragment chosen yet.
     */
    public static final int DEFAULT_MENU_INDEX = -1;

    /*权限请求code*/
    public static final int CODE_VIDEOPLAY_CAPTURE_PERMISSION = 1008;
    /**
     * These codes come back through onPermissionReqResult for the landscape record and capture
     * buttons; the circle menu uses VeldevelEyePresenter's own codes instead, so its results are
     * handled by that presenter.
     */
    public static final int CODE_VIDEOPLAY_RECORD_PERMISSION = 1009;

    /*保存当前fragment的标志*/
    private int mCurrentFragment = EYE_FRAGMENT;//默认eye cmd fragment
    /*两种显示Fragment的标志*/
    public static final int EYE_FRAGMENT = 0;
    /**
     * VOICE_FRAGMENT (1) doubles as the index of the landscape VoiceCmdFragment in
     * mLandMenuFragment, where it coincides with VOICE_CMD_MENU_INDEX.
     */
    public static final int VOICE_FRAGMENT = 1;
    
    //普通版本的tab切换栏
    private LinearLayout mTabLayout;
    //tab栏左边按钮
    private TextView mEyeTv;
    //tab栏右边按钮
    private TextView mVoiceTv;
    /**
     * Hidden by hideTitle in landscape and shown again by showTitle in portrait.
     */
    private View mHeaderLayout;//tab栏布局
    //返回按钮
    private ImageView mBackImage;
    /**
     * Clicking the name opens the device dialog, and onVideoStart recolours it according to the
     * connection type.
     */
    private TextView mRobotName;
    /**
     * Only one of the voice and eye containers is visible at a time; the eye container's layout
     * changes also drive soft-keyboard detection in onGlobalLayout.
     */
    private LinearLayout mVoiceContainer;
    private FrameLayout mEyeContainer;
    /******************************cmd******************************************/
    //菜单布局
    private View mEyeCmdMenuLayout;
    //fragment显示布局
    private LinearLayout mEyeCmdFragmentLayout;
    /**
     * Semi-transparent overlay shown while the circle menu is open; touching it closes the menu
     * through onTouch.
     */
    private View mCircleMenuMask;
    private com.selrilia.qlink.view.CircleMenu mCircleMenu;
    /**
     * The five bottom icons map to indices 0 to 4 (foot, head, hand, face, voice), the same order
     * used by the portrait fragment array and notifyMenuData.
     */
    private ImageView mFootMenuIv;
    private ImageView mHeadMenuIv;
    private ImageView mHandMenuIv;
    private ImageView mFaceMenuIv;
    private ImageView mVoiceMenuIv;
    
    /****************************voice******************************************/
    private View mRobotCmdVoiceText;
    private ImageView mEyeKeyBoardBtn;
    private EditText mEyeInputVoiceEt;
    private Button mEyeSendBtn;
    /*****************************video*******************************************/
    private SurfaceView mSurfaceView;//视频播放面板
    //重连布局
    private LinearLayout mRetryLayout;
    private ImageButton mRetryBtn;
    private TextView mRetryMessage;
    //loading布局
    private LinearLayout mLoadingLayout;
    //loading动画
    private ImageView mLoadingImage;
    private TextView mLoadingMessage;
    /*************************function********************************************/
    private ImageView mSlienceBtn;//静音按钮
    private TextView mRecordTimeTv;//录像时间显示
    /*************************横屏操作界面************************************/
    private ImageView mLandBackImage;//回退按钮
    /**
     * These landscape-only views are switched on and off together by onChangeOrientation.
     */
    private LinearLayout mLandMenuLayout;//横屏显示子命令Fragment布局
    private LinearLayout mLandFunctionBar;//横屏界面下的功能菜单
    private View mLandLeftMargin;
    private View mLandRightMargin;
    //超清模式下的表情动作按钮
    private ImageButton mLandFaceBtn;
    //超清模式下的语音动作按钮
    private ImageButton mLandVoiceBtn;
    //超清模式下的手部动作按钮
    private ImageButton mLandHandBtn;
    //超清模式下的录像按钮
    private ImageButton mLandRecordBtn;
    //超清模式下的拍照按钮
    private ImageButton mLandCaptureBtn;
    //超清模式下的开关灯按钮
    private ImageButton mLandLightBtn;
    //超清模式下的静音按钮
    private ImageButton mLandSlienceBtn;
    /**
     * Reset to GONE on every orientation change.
     */
    private LinearLayout mLandCmdLayout;//横屏界面下的命令fragment移动按钮
    private LinearLayout mLandHeadLayout;
    /**
     * Foot movement arrows, hidden by default after each rotation and set through
     * showLandFootDirection.
     */
    private ImageView mLandFootLeftDirection;
    private ImageView mLandFootRightDirection;
    private ImageView mLandFootUpDirection;
    /**
     * Its internal handler is released in onDestroy and its obstacle view stopped there too.
     */
    private RobotDirectionControllView mRotationView;//机器人方向控制view
    
    /**************************others********************************************/
    private RobotMainPresenter mPresenter;
    /*当前使用用户信息*/
    private UserInfo mUserinfo;
    /*当前使用设备信息*/
    private UserInfo mDeviceInfo;
    /*设备命令版本号*/
    private int mCmdVersion;
    /*设备列表view*/
    private RecyclerView mDeviceListView;
    /*设备列表*/
    private ArrayList<UserInfo> mDeviceList;
    /*设备列表适配器*/
    private DeviceListAdapter mDeviceAdapter;
    /*设备列表弹窗*/
    private DeviceListDialog mDeviceDialog;
    /*是否正在播放*/
    private boolean mIsPlaying;
    /*是否正在点击播放*/
    private boolean mIsAutoPlay;

    /*语音fragment*/
    private SmartVoiceFragment mVoiceFragment;
    
    /*进入EyeCmdFragment标志*/
    private int mIsFirst = 0;
    /*Qhcloud服务实例*/
    private QHService mQHService;
    /*当前横屏界面显示的fragment下标*/
    private int mLandMenuIndex = -1;
    /*当前竖屏界面显示的fragment下标*/
    private int mPortMenuIndex = -1;
    /*是否切换到横屏界面标志*/
    private boolean mLandScape = false;
    /*机器人灯光开关*/
    private boolean mIsLightOn = false;
    /*横屏界面用于显示的fragment集合*/
    private Fragment[] mLandMenuFragment;
    /*竖屏界面用于显示的fragment集合*/
    private Fragment[] mPortMenuFragment;
    /*是否显示语音输入框*/
    private boolean mInputShow = false;
    /*是否处于后台*/
    private boolean mIsPaused = false;
    /*横屏下遮罩*/
    private ImageView mLandMask;
    /*普通版本的顶部布局*/
    private LinearLayout mNoramlHeaderLayout;

    /**
     * 清空语音输入框
     */
    public void clearVoiceInputText() {
        // Only the floating field is cleared; the VoiceCmdFragment copies keep their text until
        // the next sync.
        mEyeInputVoiceEt.setText(null);
    }
    
    @Override
    protected void initView() {
        // The layout must be set first because both helpers look up their views in it.
        setContentView(R.layout.activity_robot_main);
        initContainerView();
        initVideoPlayView();
    }
    
    /**
     * Looks up the header, containers, bottom menu and voice input views, then configures the
     * circle menu.
     */
    private void initContainerView() {
        mRobotName = (TextView) findViewById(R.id.header_robot_name);
        mEyeTv = (TextView) findViewById(R.id.left_btn);
        mVoiceTv = (TextView) findViewById(R.id.right_btn);
        mBackImage = (ImageView) findViewById(R.id.header_back_iv);
        mHeaderLayout = findViewById(R.id.header_layout);
        mVoiceContainer = (LinearLayout) findViewById(R.id.voice_container);
        mEyeContainer = (FrameLayout) findViewById(R.id.eye_container);
        mEyeCmdMenuLayout = findViewById(R.id.eye_menu_layout);
        mEyeCmdFragmentLayout = (LinearLayout) findViewById(R.id.menu_fragment_layout);
        mCircleMenuMask = findViewById(R.id.circle_menu_mask);
        mCircleMenu = (CircleMenu) findViewById(R.id.circle_menu);
        // Alpha 0.3 keeps the video visible through the mask.
        mCircleMenuMask.setAlpha(0.3F);
        // Must run after mCircleMenu has been found, since it configures that view.
        initCircleMenu();
        mFootMenuIv = (ImageView) findViewById(R.id.foot_image_id);
        mHeadMenuIv = (ImageView) findViewById(R.id.head_image_id);
        mHandMenuIv = (ImageView) findViewById(R.id.hand_image_id);
        mFaceMenuIv = (ImageView) findViewById(R.id.face_image_id);
        mVoiceMenuIv = (ImageView) findViewById(R.id.voice_image_id);
        mRobotCmdVoiceText = findViewById(R.id.robot_voicecmd_input);
        mRobotCmdVoiceText.setBackgroundColor(getResources().getColor(R.color.white));
        mEyeKeyBoardBtn = (ImageView) findViewById(R.id.eye_keyboard_id);
        mEyeInputVoiceEt = (EditText) findViewById(R.id.send_text);
        mEyeSendBtn = (Button) findViewById(R.id.send_text_btn);
        mLandMask = (ImageView) findViewById(R.id.land_introduce_mask);
        mTabLayout = (LinearLayout) findViewById(R.id.header_tab_layout);
        mNoramlHeaderLayout = (LinearLayout) findViewById(R.id.normal_header_layout);
        // In this build variant the tab bar is replaced by the plain header; the null checks let
        // the code run if the layout lacks either view.
        if (Constant.isNanoVersion) {
            if (mTabLayout != null) {
                mTabLayout.setVisibility(View.GONE);
            }
            if (mNoramlHeaderLayout != null) {
                mNoramlHeaderLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Looks up the video surface, retry and loading overlays, and every landscape-only control.
     */
    private void initVideoPlayView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mRetryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        mRetryBtn = (ImageButton) findViewById(R.id.retry_btn);
        mRetryMessage = (TextView) findViewById(R.id.retry_message);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);
        mLoadingMessage = (TextView) findViewById(R.id.loading_message);
        mSlienceBtn = (ImageView) findViewById(R.id.slience_btn);
        mRecordTimeTv = (TextView) findViewById(R.id.record_time_text);
        mLandBackImage = (ImageView) findViewById(R.id.land_back_image);
        mLandMenuLayout = (LinearLayout) findViewById(R.id.land_menu_bar);
        mLandFunctionBar = (LinearLayout) findViewById(R.id.land_function_bar);
        mLandLeftMargin = findViewById(R.id.left_margin_view);
        mLandRightMargin = findViewById(R.id.right_margin_view);
        mLandFaceBtn = (ImageButton) findViewById(R.id.land_face_cmd);
        mLandVoiceBtn = (ImageButton) findViewById(R.id.land_voice_cmd);
        mLandHandBtn = (ImageButton) findViewById(R.id.land_hand_cmd);
        mLandRecordBtn = (ImageButton) findViewById(R.id.land_record_bar);
        mLandCaptureBtn = (ImageButton) findViewById(R.id.land_capture_bar);
        mLandLightBtn = (ImageButton) findViewById(R.id.land_light_bar);
        mLandSlienceBtn = (ImageButton) findViewById(R.id.land_slience_bar);
        mLandCmdLayout = (LinearLayout) findViewById(R.id.land_cmd_layout);
        mLandHeadLayout = (LinearLayout) findViewById(R.id.land_head_layout);
        mLandFootLeftDirection = (ImageView) findViewById(R.id.land_foot_left_direction);
        mLandFootRightDirection = (ImageView) findViewById(R.id.land_foot_right_direction);
        mLandFootUpDirection = (ImageView) findViewById(R.id.land_foot_up_direction);
        // The control view takes the five direction and rotation animation images plus the
        // obstacle-avoid view, in that order.
        mRotationView = new RobotDirectionControllView((ImageView) findViewById(R.id.direction_up_anim),
                (ImageView) findViewById(R.id.direction_left_anim), (ImageView) findViewById(R.id.direction_right_anim),
                (ImageView) findViewById(R.id.rotate_left_anim), (ImageView) findViewById(R.id.rotate_right_anim),
                (EyeObsAvoidView) findViewById(R.id.eye_obs_avoid));
    }

    /**
     * Builds the three landscape fragments in the slots named by FACE_CMD_MENU_INDEX,
     * VOICE_CMD_MENU_INDEX and HAND_CMD_MENU_INDEX, each reporting back through this activity as
     * FragmentCallBack.
     */
    private void initLandCmdFragment() {
        mLandMenuFragment = new Fragment[3];
        mLandMenuFragment[0] = new FaceCmdFragment();
        ((FaceCmdFragment) mLandMenuFragment[0]).setCallBack(this);
        mLandMenuFragment[1] = new VoiceCmdFragment();
        ((VoiceCmdFragment) mLandMenuFragment[1]).setCallBack(this);
        ((VoiceCmdFragment) mLandMenuFragment[1]).setLandScape(true);
        mLandMenuFragment[2] = new HandCmdFragment();
        ((HandCmdFragment) mLandMenuFragment[2]).setCallBack(this);
    }

    /**
     * Builds the five portrait fragments in bottom-icon order, so the literal indices in onClick
     * and notifyMenuData line up with these slots.
     */
    private void initPortCmdFragment() {
        mPortMenuFragment = new Fragment[5];
        mPortMenuFragment[0] = new FootCmdFragment();
        ((FootCmdFragment) mPortMenuFragment[0]).setCallBack(this);
        mPortMenuFragment[1] = new HeadCmdFragment();
        ((HeadCmdFragment) mPortMenuFragment[1]).setCallBack(this);
        ((HeadCmdFragment) mPortMenuFragment[1]).setLandScapeMode(false);
        mPortMenuFragment[2] = new HandCmdFragment();
        ((HandCmdFragment) mPortMenuFragment[2]).setCallBack(this);
        mPortMenuFragment[3] = new FaceCmdFragment();
        ((FaceCmdFragment) mPortMenuFragment[3]).setCallBack(this);
        // Slot 4 is the portrait VoiceCmdFragment, which the activity reaches by the literal index
        // 4 in many places.
        mPortMenuFragment[4] = new VoiceCmdFragment();
        ((VoiceCmdFragment) mPortMenuFragment[4]).setCallBack(this);
        ((VoiceCmdFragment) mPortMenuFragment[4]).setLandScape(false);
    }

    /**
     * 初始化CircleMenu
     */
    private void initCircleMenu() {
        // Sets the main button colour and its open and close icons, then five sub-items whose
        // order defines the indices VOLUMN_REDUCE to RECORD_VIDEO.
        mCircleMenu.setMainMenu(Color.parseColor("#CDCDCD"), R.mipmap.eye_menu_open, R.mipmap.eye_menu_close)
                .addSubMenu(Color.parseColor("#FF6A00"), R.mipmap.eye_menu_vol_sub)
                .addSubMenu(Color.parseColor("#8A39FF"), R.mipmap.eye_menu_vol_add)
                .addSubMenu(Color.parseColor("#FF4B32"), R.mipmap.eye_menu_light)
                .addSubMenu(Color.parseColor("#30A400"), R.mipmap.eye_menu_capture)
                .addSubMenu(Color.parseColor("#258CFF"), R.mipmap.eye_menu_record);
    }

    @Override
    protected void initListener() {
        // The activity is the single click handler and onClick dispatches by view id, so any new
        // button needs both a registration here and a case there.
        mEyeTv.setOnClickListener(this);
        mVoiceTv.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mRobotName.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        mSlienceBtn.setOnClickListener(this);
        mLandBackImage.setOnClickListener(this);
        mLandFaceBtn.setOnClickListener(this);
        mLandVoiceBtn.setOnClickListener(this);
        mLandHandBtn.setOnClickListener(this);
        mLandRecordBtn.setOnClickListener(this);
        mLandCaptureBtn.setOnClickListener(this);
        mLandLightBtn.setOnClickListener(this);
        mLandSlienceBtn.setOnClickListener(this);
        // Surface touches are forwarded to the video presenter, whose return value decides whether
        // the touch is consumed.
        mSurfaceView.setOnTouchListener(this);
        mCircleMenu.setOnMenuSelectedListener(this);
        mCircleMenu.setOnMenuStatusChangeListener(this);
        mCircleMenuMask.setOnTouchListener(this);
        mFootMenuIv.setOnClickListener(this);
        mHeadMenuIv.setOnClickListener(this);
        mHandMenuIv.setOnClickListener(this);
        mFaceMenuIv.setOnClickListener(this);
        mVoiceMenuIv.setOnClickListener(this);
        // Every layout pass of the eye container calls onGlobalLayout, which is how keyboard show
        // and hide are detected.
        mEyeContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mEyeKeyBoardBtn.setOnClickListener(this);
        mEyeSendBtn.setOnClickListener(this);
        mLandMask.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // The two actions are compared as the same stringified numbers in onReceive, so both
        // places must change together.
        IntentFilter filter = new IntentFilter(String.valueOf(26));
        filter.addAction(String.valueOf(2170884));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }
    
    /**
     * Both actions carry a JniResponse under the "response" extra; an intent without it is
     * ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) return;
            if (String.valueOf(26).equals(intent.getAction())) {
                // Robot status responses go to the main presenter.
                mPresenter.solveRobotStatus(response);
            } else if (String.valueOf(2170884).equals(intent.getAction())) {
                // Move status responses go to the video presenter.
                mPresenter.getVideoPresenter().solveRobotMoveStatus(response);
            }
        }
    };
    
    /*视频出错三秒后尝试重新打开*/
    private Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // State may change during the three-second delay, so this re-checks it and skips the
            // retry when paused, already playing, opening, on the voice tab, or when the activity
            // is finishing or destroyed.
            if (mIsPaused || mIsPlaying || mPresenter.getVideoPresenter().isOpening() || mCurrentFragment == VOICE_FRAGMENT || isFinishing() || isDestroyed()) {
                return;
            }
            LogUtils.e(null, "loading动画三秒后 重新打开视频");
            // Passes (true, true); onResume and onSwitchContainer pass (true, false) and the retry
            // button passes (false, true).
            mPresenter.getVideoPresenter().autoPlay(true, true);
        }
    };

    
    @Override
    public void show(String msg) {
        // Delegates to the BaseActivity message display.
        super.showMsg(msg);
    }

    @Override
    public boolean showToast() {
        // Reports the BaseActivity visibility state, letting callers skip toasts when the screen
        // is not visible.
        return super.isVisible();
    }

    /*显示标题栏，退出全屏*/
    public void showTitle() {
        // Clears FLAG_FULLSCREEN through the attribute bits and removes FLAG_LAYOUT_NO_LIMITS,
        // reversing hideTitle.
        mHeaderLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /*隐藏标题栏，进入全屏*/
    public void hideTitle() {
        // Sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the video can fill the screen in
        // landscape.
        mHeaderLayout.setVisibility(View.GONE);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment arrays and voice fragment are created before the presenter, so the getters
        // it reaches through this activity already return filled arrays.
        initLandCmdFragment();
        initPortCmdFragment();
        mVoiceFragment = new SmartVoiceFragment();
        mVoiceFragment.setCallBack(this);
        /*Presenter层初始化*/
        mPresenter = new RobotMainPresenter(this, this, this, this);//初始化Presenter，进行一些必要初始化
        // Routes onVideoStart and onVideoPlayError from the video presenter back to this activity.
        mPresenter.getVideoPresenter().setVideoStateListener(this);
        mPresenter.doInit();

        // Frames only start reaching receiveVideoData after mConnection has registered this
        // activity with the bound service.
        bindService(new Intent(this, QHService.class), mConnection, BIND_AUTO_CREATE);
        // Lets toasts show on this operating screen.
        setCanCancelToast(true);//在操作界面显示toast
    }

    @Override
    public void onGlobalLayout() {
        // The floating input bar is only used in portrait on the eye tab, so detection is skipped
        // on the voice tab and in landscape.
        if (mCurrentFragment == VOICE_FRAGMENT || mLandScape) return;
        /*获取窗口可见区域*/
        Rect rect = new Rect();
        // The visible frame shrinks by the keyboard's height when the keyboard is up.
        mEyeContainer.getWindowVisibleDisplayFrame(rect);
        /*可见区域底部的位置*/
        int visibility = rect.top + rect.height();
        /*被键盘遮挡的高度*/
        int softKeyBoardHeight = mPresenter.getScreenHeight() - visibility;
        // Worked example: screen height 1920 with the frame at top 0 and height 1100 gives a
        // bottom of 1100, so 820 px is covered, and with a voice bar height of 150 the keyboard
        // counts as shown; with the keyboard gone, 1920 - 1920 = 0 is not above 150.
        int voiceTextHeight = mPresenter.getVoiceTextHeight();
        /*根据被遮挡的高度判断键盘是否弹出*/
        if (softKeyBoardHeight > voiceTextHeight && !mInputShow) {//键盘弹出
            // mInputShow makes each transition run once, because global layout callbacks fire
            // repeatedly.
            mInputShow = true;
            /*计算EditText的位置*/
            mPresenter.caculateVoiceInputView(visibility);
            // Brought to front so the bar draws above the video and menus.
            mRobotCmdVoiceText.setVisibility(View.VISIBLE);
            mRobotCmdVoiceText.bringToFront();
            mEyeInputVoiceEt.requestFocus();
            // The portrait text is preferred; when it is empty the landscape copy is used, which
            // covers text typed before rotating to portrait.
            String initText = ((VoiceCmdFragment) mPortMenuFragment[4]).getVoiceChangeText();
            if (TextUtils.isEmpty(initText)) {//从横屏切换到竖屏界面的时候，需要同步横屏的语音指令
                initText = ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).getVoiceChangeText();
            }
            mEyeInputVoiceEt.setText(initText);
            // Places the cursor at the end of the text, or at 0 when there is none.
            mEyeInputVoiceEt.setSelection(!TextUtils.isEmpty(initText) ? initText.length() : 0);
            // Hidden while typing and restored when the keyboard goes away.
            mCircleMenu.setVisibility(View.GONE);
            LogUtils.e(null, "语音悬浮输入框 出现 initText=" + initText);
            return;
        }
        if (softKeyBoardHeight <= voiceTextHeight && mInputShow) {//键盘去除
            // When the portrait fragment's setVoiceChangeText returns false, the text is written
            // to the landscape copy instead, so it lands in one of the two.
            mInputShow = false;
            mRobotCmdVoiceText.setVisibility(View.GONE);
            /*同步两方的输入框*/
            if (!((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString())) {
                ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString());
            }
            // Restores the circle menu hidden when the keyboard appeared.
            mCircleMenu.setVisibility(View.VISIBLE);
            LogUtils.e(null, "语音悬浮输入框 隐藏");
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**************************横屏首次弹出的说明信息遮罩*******************/
            case R.id.land_introduce_mask:
                // onOritationChange shows this mask only while the "first_mask" preference reads
                // true.
                mLandMask.setVisibility(View.GONE);
                mPresenter.saveMaskFlag();
                break;
            /********************************** 头部tab栏**************************************/
            case R.id.left_btn:
                // Tab switching is left to the presenter, which calls back into
                // switchToEyeFragment, switchToVoiceFragment or setCurrentFragment.
                mPresenter.clickEyeBtn();
                break;
            case R.id.right_btn:
                mPresenter.clickVoiceBtn();
                break;
            /*********************************头部定制**************************/
            case R.id.header_robot_name:
                mPresenter.showDeviceDialog();
                break;
            case R.id.header_back_iv:
                // The header back button goes through the presenter, while the landscape back
                // button finishes directly.
                mPresenter.doBack(this);
                break;
            // No view in initListener uses this id; it is handled for any view given this activity
            // as its click listener, which getOnclickListener returns.
            case R.id.cancel_image:
                mPresenter.dismissDeviceDialog();
                break;
            /*********************************video操作**************************/
            case R.id.retry_btn:
                // Manual retry from the error overlay.
                mPresenter.getVideoPresenter().autoPlay(false, true);
                break;
            // The portrait and landscape mute buttons share one handler that toggles mute in the
            // video presenter.
            case R.id.slience_btn://竖屏界面的静音按钮
            case R.id.land_slience_bar:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_SHENGYINKAIGUAN, this);
                mPresenter.getVideoPresenter().switchSlience();
                break;
            /***********************************cmd操作************************/
            case R.id.face_image_id:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_BIAOQING, this);
                // The literal indices follow the portrait fragment order: foot 0, head 1, hand 2,
                // face 3, voice 4.
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(3);
                break;
            case R.id.voice_image_id:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN, this);
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(4);
                break;
            case R.id.head_image_id:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_TOU, this);
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(1);
                break;
            case R.id.hand_image_id:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_SHOU, this);
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(HAND_CMD_MENU_INDEX);
                break;

            case R.id.foot_image_id:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_JIAO, this);
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(0);
                break;
            /*************************超清横屏界面操作*********************************************/
            case R.id.land_back_image:
                // Finishes without going through presenter.doBack, unlike the header back button.
                finish();
                break;
            case R.id.land_voice_cmd:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN, this);
                // The presenter receives both the current landscape index and the target so it can
                // swap the shown fragment.
                mPresenter.getVideoPresenter().switchLandMenuFragment(mLandMenuIndex, VOICE_CMD_MENU_INDEX);
                break;
            case R.id.land_face_cmd:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_BIAOQING, this);
                mPresenter.getVideoPresenter().switchLandMenuFragment(mLandMenuIndex, FACE_CMD_MENU_INDEX);
                break;
            case R.id.land_hand_cmd:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_SHOU, this);
                mPresenter.getVideoPresenter().switchLandMenuFragment(mLandMenuIndex, HAND_CMD_MENU_INDEX);
                break;
            case R.id.land_record_bar:
                // Recording starts here only when the check returns true; otherwise the result
                // arrives later in onPermissionReqResult under CODE_VIDEOPLAY_RECORD_PERMISSION
                // and recording starts if granted.
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_VIDEOPLAY_RECORD_PERMISSION)) {
                    mPresenter.getVeldevelEyePresenter().recordVideo();
                }
                break;
            case R.id.land_capture_bar:
                // Same pattern as recording, with CODE_VIDEOPLAY_CAPTURE_PERMISSION.
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_VIDEOPLAY_CAPTURE_PERMISSION)) {
                    mPresenter.getVeldevelEyePresenter().captureImage();
                }
                break;
            case R.id.land_light_bar:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_DENGGUANG, this);
                // Passes the current light state; mIsLightOn changes only through setLightOpen.
                mPresenter.getVeldevelEyePresenter().lightSwitch(mIsLightOn);
                break;
            /********************************语音操作***************************************/
            case R.id.send_text_btn:
                // If the portrait fragment rejects the text, it is set and sent through the
                // landscape fragment and the method returns; otherwise the portrait fragment sends
                // it.
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_FASONGWENZI, this);
                /*将输入框的内容显示到界面*/
                if (!((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString())) {
                    ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString());
                    ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).onclickSendVoice();
                    return;
                }
                ((VoiceCmdFragment) mPortMenuFragment[4]).onclickSendVoice();
                break;
            case R.id.eye_keyboard_id://切换软键盘
                //同步两方的输入框
                if (!((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString())) {
                    ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString());
                }
                // The text is synced before the keyboard toggles, so neither fragment loses what
                // was typed in the floating field.
                mPresenter.toggleSoftKeyBoard();
                break;
    
        }
    
    }
    
    @Override
    public void onRecordCheck() {
        // Acts only when storage has become unavailable while a recording is running; in every
        // other case nothing happens.
        if (!AndroidUtil.isStorageAvailable() && isRecordingVideo()) {//录像中 SD卡被移除时候 停止录像
            mPresenter.getVeldevelEyePresenter().recordVideo();
        }
    }

    @Override
    public TextView getLeftBtn() {
        return mEyeTv;
    }

    @Override
    public TextView getRightBtn() {
        return mVoiceTv;
    }

    @Override
    public int getCurrentFragment() {
        // mCurrentFragment gates auto-play in onResume, the retry runnable, onDeviceChange and
        // onGlobalLayout.
        return mCurrentFragment;
    }

    @Override
    public void setCurrentFragment(int currentFragment) {
        mCurrentFragment = currentFragment;
    }

    @Override
    public void setUserInfo(UserInfo info) {
        mUserinfo = info;
    }
    
    @Override
    public UserInfo getUserInfo() {
        return mUserinfo;
    }

    @Override
    public void setDeviceInfo(UserInfo info) {
        mDeviceInfo = info;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }
    
    @Override
    public TextView getRobotName() {
        return mRobotName;
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {
        // Only stored here and read back through getIsAutoPlay.
        mIsAutoPlay = isAutoPlay;
    }

    @Override
    public boolean getIsAutoPlay() {
        return mIsAutoPlay;
    }
    
    @Override
    public void switchToEyeFragment() {
        // Only visibility changes here; mCurrentFragment is left as it is, unlike
        // switchToVoiceFragment, so setCurrentFragment is how the eye tab gets marked.
        mVoiceContainer.setVisibility(View.GONE);
        mEyeContainer.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void switchToVoiceFragment() {
        mVoiceContainer.setVisibility(View.VISIBLE);
        mEyeContainer.setVisibility(View.GONE);
        mCurrentFragment = VOICE_FRAGMENT;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added once under its class's simple name as tag and only shown
        // afterwards, since adding an already-added fragment throws IllegalStateException.
        if (!mVoiceFragment.isAdded()) {
            // 先判断是否被add过
            transaction.add(R.id.voice_container, mVoiceFragment,
                    mVoiceFragment.getClass().getSimpleName()).show(mVoiceFragment).commit(); // add到Activity中并显示
        } else {
            transaction.show(mVoiceFragment).commit(); // 已add过，直接显示
        }
    }

    @Override
    public int getCmdVersion() {
        return mCmdVersion;
    }

    @Override
    public void setCmdVersion(int version) {
        mCmdVersion = version;
    }
    
    @Override
    public void setDeviceListView(final RecyclerView listView) {
        // Each call creates a fresh list and adapter; setDeviceList later refills this same list
        // object in place so the adapter sees the change.
        mDeviceListView = listView;
        mDeviceList = new ArrayList<>();
        mDeviceAdapter = new DeviceListAdapter(this, mDeviceList, true);
        mDeviceAdapter.setClickListener(this);
        mDeviceListView.setAdapter(mDeviceAdapter);
    }
    
    @Override
    public RecyclerView getDeviceListView() {
        return mDeviceListView;
    }
    
    /*将从服务服务器获取到的设备列表，显示到设备列表界面*/
    @Override
    public synchronized void setDeviceList(ArrayList<UserInfo> infos) {
        // A null list is ignored and the current entries stay; if this runs before
        // setDeviceListView, that later call replaces the filled list with an empty one.
        if (infos == null) return;
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        mDeviceList.clear();
        mDeviceList.addAll(infos);
        if (mDeviceAdapter != null) {
            // -9999 is passed as the current device id when no device is set.
            mDeviceAdapter.setCurrentDeviceId(mDeviceInfo == null ? -9999 : mDeviceInfo.getUid());
            mDeviceAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }
    
    @Override
    public void setDeviceDialog(DeviceListDialog deviceDialog) {
        mDeviceDialog = deviceDialog;
    }
    
    @Override
    public DeviceListDialog getDeviceDialog() {
        return mDeviceDialog;
    }
    
    @Override
    public void onResume() {
        // Clearing mIsPaused lets the pending retry runnable act again.
        super.onResume();
        mIsPaused = false;
        // mIsFirst is 0 only on the first resume after creation, so that resume never auto-plays;
        // later resumes auto-play only on the eye tab.
        if (mCurrentFragment == EYE_FRAGMENT && mIsFirst != 0) {//用于首次和切换到语音模式的时候不主动播放
            mPresenter.getVideoPresenter().autoPlay(true, false);
        }
        mIsFirst = 1;//已经从onCreate切换到了onResume
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Set before the stop calls so a retry runnable firing meanwhile returns early.
        mIsPaused = true;
        // Recording stops before playback stops, then every running command is stopped.
        mPresenter.getVeldevelEyePresenter().stopRecordVideo();
        mPresenter.getVideoPresenter().stopPlay(false);//准备退到后台，停止视频播放
        mPresenter.getVideoPresenter().stopCmdRunning();//所有动作停止运行
    }
    
    @Override
    public ImageView getLoadingImage() {
        return mLoadingImage;
    }
    
    @Override
    public TextView getLoadingMessage() {
        return mLoadingMessage;
    }
    
    @Override
    public LinearLayout getLoadingLayout() {
        return mLoadingLayout;
    }
    
    @Override
    public LinearLayout getRetryLayout() {
        return mRetryLayout;
    }

    @Override
    public ImageButton getRetryBtn() {
        return mRetryBtn;
    }

    @Override
    public TextView getRetryMessage() {
        return mRetryMessage;
    }
    
    @Override
    public void receiveVideoData(int shareID, byte[] data, int dataType, int length, int envType, int videoWidth, int videoHeight) {
        // Passes every frame argument straight to the video presenter.
        mPresenter.getVideoPresenter().solveByteDataFromNet(shareID, data, dataType, length, envType, videoWidth, videoHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before unbinding; mQHService is null when the service never
        // connected or has disconnected.
        if (mQHService != null)
            mQHService.removeVideoDataListener(this);
        unbindService(mConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mPresenter.getVideoPresenter().setStop();
        mPresenter.getVideoPresenter().stopPlay(false);
        // INTERNAL_HANDLER is static, so this drops every pending runnable on it, including the
        // retry and any toast or UI posts.
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);
        mRotationView.destroyHandler();//机器人遥控view释放相应的Handler
        if (mDeviceList != null)
            mDeviceList.clear();
        // After this the fragment getters return null.
        if (mPortMenuFragment != null) {
            for (int i = 0; i < mPortMenuFragment.length; i++) {
                mPortMenuFragment[i] = null;
            }
            mPortMenuFragment = null;
        }
        if (mLandMenuFragment != null) {
            for (int i = 0; i < mLandMenuFragment.length; i++) {
                mLandMenuFragment[i] = null;
            }
            mLandMenuFragment = null;
        }
        // Stops the obstacle-avoid view owned by the direction control view.
        mRotationView.getmAvoidView().stop();
        System.gc();
    }
    
    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
    /*************************** 录像、录音、拍照权限请求 ***************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to both handlers, which pick it by request code: this activity's codes
        // reach onPermissionReqResult, the eye presenter's codes its own handler.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
        mPresenter.getVeldevelEyePresenter().solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public void onVideoStart() {
        // The flag is set at once on the calling thread, while view changes are posted to
        // INTERNAL_HANDLER.
        mIsPlaying = true;
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setBackgroundResource(R.color.colorTransparent);
                mLoadingLayout.setVisibility(View.INVISIBLE);
                mRetryLayout.setVisibility(View.INVISIBLE);
                mRotationView.setVisiable(View.VISIBLE);
                // Connect type 1 gives a white robot name; any other type gives dark grey.
                mRobotName.setTextColor(mPresenter.getVideoPresenter().getConnectType() == 1 ? Color.WHITE : Color.DKGRAY);
                mRotationView.getmAvoidView().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onVideoPlayError() {
        LogUtils.e(null, "onVideoPlayError");
        // Clearing mIsPlaying lets the retry runnable pass its playing check.
        mIsPlaying = false;
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setBackgroundResource(R.color.colorWhite);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mRotationView.setVisiable(View.INVISIBLE);
                mRotationView.getmAvoidView().setVisibility(View.INVISIBLE);
            }
        });
        // Removing before posting keeps at most one retry pending, 3 * 1000 = 3000 ms after the
        // latest error.
        INTERNAL_HANDLER.removeCallbacks(mAutoPlayRunnable);
        INTERNAL_HANDLER.postDelayed(mAutoPlayRunnable, 3 * 1000);//三秒后 尝试重连
    }

    @Override
    public void onVideoPause() {

    }
    
    @Override
    public void onVideoRestart() {

    }
    
    @Override
    public void onVideoEnd() {

    }
    
    @Override
    public void onDeviceChange(UserInfo info) {
        LogUtils.e(null, "设备信息改变");
        // On the voice tab no video is playing, so nothing is stopped.
        if (mCurrentFragment == VOICE_FRAGMENT) return;
        // Passes true here, whereas onPause, onDestroy and onSwitchContainer pass false.
        mPresenter.getVideoPresenter().stopPlay(true);//停止播放
    }
    
    @Override
    public ImageView getSlienceImage() {
        return mSlienceBtn;
    }
    
    @Override
    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    @Override
    public void setVideoPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }
    
    @Override
    public boolean doRecordImage() {
        LogUtils.e(null, "doRecordImage");
        // No toast here; capture results are announced through onCaptureFinish.
        return mPresenter.getVideoPresenter().doRecordImage().isSuccess;
    }
    
    @Override
    public boolean doRecordVideo() {
        LogUtils.e(null, "doRecordVideo");
        final OperateResult result = mPresenter.getVideoPresenter().doRecordVideo();
        // With dismiss false, a successful start shows no toast and only a failure message
        // appears.
        showToastInUI(false, result.isSuccess, getString(R.string.record_success), getString(R.string.record_failed));
        return result.isSuccess;
    }
    
    @Override
    public void onCaptureFinish(boolean isSuccess) {
        // dismiss true, so both the success and the failure message are shown.
        showToastInUI(true, isSuccess, getString(R.string.capture_success), getString(R.string.capture_fail));
    }
    
    @Override
    public boolean isRecordingVideo() {
        return mPresenter.getVideoPresenter().isRecordingVideo();
    }
    
    @Override
    public boolean stopRecordVideo() {
        final OperateResult result = mPresenter.getVideoPresenter().stopRecordVideo();
        // A failure with a recorded time of 5 or less, for example 3, shows the too-short message;
        // at, say, 12 it shows the failure text with the reason code appended. Success always
        // shows the success message.
        showToastInUI(true, result.isSuccess, getString(R.string.record_success), mPresenter.getVideoPresenter().getRecordTime() <= 5 ? getString(R.string.record_time_too_short) : getString(R.string.record_failed) + result.reasonCode);
        return result.isSuccess;
    }
    
    @Override
    public TextView getRecordTimeTv() {
        return mRecordTimeTv;
    }
    
    /**
     * All toasts are posted to INTERNAL_HANDLER; with dismiss false a success is silent, and with
     * dismiss true either outcome is shown.
     */
    private void showToastInUI(final boolean dismiss, final boolean isSuccess, final String successMsg, final String failMsg) {
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // A null presenter skips the toast entirely.
                if (mPresenter == null) return;
                if (!dismiss && isSuccess) return;
                show(isSuccess ? successMsg : failMsg);
            }
        });
    }

    @Override
    public Handler getHandler() {
        // Exposes the shared static handler so the presenter posts UI work on the same queue that
        // onDestroy clears.
        return INTERNAL_HANDLER;
    }
    
    @Override
    public RobotDirectionControllView getRobotControllView() {
        return mRotationView;
    }
    

    /*****************************************横屏切换************************************/
    public void onOritationChange(boolean isLand) {
        // Every rotation resets the landscape command state: the command layout is hidden, the
        // three landscape command icons go back to their off images, and the foot arrows are
        // hidden.
        LogUtils.e(null, "isLandScape=" + isLand);
        mLandScape = isLand;
        onChangeOrientation(isLand ? View.VISIBLE : View.GONE);
        mSlienceBtn.setVisibility(isLand ? View.INVISIBLE : View.VISIBLE);
        mLandCmdLayout.setVisibility(View.GONE);
        mLandFaceBtn.setImageResource(R.mipmap.land_eye_moji_off);
        mLandVoiceBtn.setImageResource(R.mipmap.land_eye_voice_off);
        mLandHandBtn.setImageResource(R.mipmap.land_eye_hand_off);
        // The mask shows only in landscape and only while "first_mask" is true, which is also its
        // default.
        boolean isFirst = SharedPreferencesUtil.getInstance().getValue("first_mask", true);
        if (mLandMask != null && isFirst)
            mLandMask.setVisibility(isLand ? View.VISIBLE : View.GONE);
        showLandFootDirection(View.GONE, View.GONE, View.GONE);//默认不显示特定移动指令按钮
    }
    
    private void onChangeOrientation(int visibility) {
        // Six landscape-only views share a single visibility value.
        mLandBackImage.setVisibility(visibility);
        mLandMenuLayout.setVisibility(visibility);
        mLandFunctionBar.setVisibility(visibility);
        mLandLeftMargin.setVisibility(visibility);
        mLandRightMargin.setVisibility(visibility);
        mLandHeadLayout.setVisibility(visibility);
    }
    
    @Override
    public void showLandFootDirection(int leftVisibility, int rightVisibility, int upVisibility) {
        // Each arrow takes its own visibility value, for example GONE for all three after a
        // rotation.
        mLandFootLeftDirection.setVisibility(leftVisibility);
        mLandFootRightDirection.setVisibility(rightVisibility);
        mLandFootUpDirection.setVisibility(upVisibility);
    }
    
    /***************************横屏超清界面使用******************************************/
    @Override
    public ImageButton getLandSlienceBtn() {
        return mLandSlienceBtn;
    }
    
    @Override
    public ImageButton getLandRecordBtn() {
        return mLandRecordBtn;
    }
    
    @Override
    public ImageButton getLandLightBtn() {
        return mLandLightBtn;
    }
    
    @Override
    public Fragment[] getLandMenuFragment() {
        return mLandMenuFragment;
    }
    
    @Override
    public void setLandMenuIndex(int index) {
        // Kept so onClick can pass the current landscape index to switchLandMenuFragment.
        mLandMenuIndex = index;
    }
    
    @Override
    public void setPortMenuIndex(int index) {
        // Read back by the presenter through getPortMenuIndex.
        mPortMenuIndex = index;
    }
    
    @Override
    public ImageButton getFaceCmdBtn() {
        return mLandFaceBtn;
    }
    
    @Override
    public ImageButton getVoiceCmdBtn() {
        return mLandVoiceBtn;
    }
    
    @Override
    public ImageButton getHandCmdBtn() {
        return mLandHandBtn;
    }

    @Override
    public LinearLayout getLandCmdLayout() {
        return mLandCmdLayout;
    }

    /**************************** touch ******************************************/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Surface touches return whatever the video presenter decides.
        if (v.getId() == R.id.video_surface) {
            return mPresenter.getVideoPresenter().touchSurfaceView(event);
        }
        if (v.getId() == R.id.circle_menu_mask) {
            // A touch on the mask closes the menu and is consumed; touches on any other view are
            // not.
            mCircleMenu.closeMenu();
            return true;
        }
        return false;
    }
    
    /*切换监控界面与语音界面*/
    @Override
    public void onSwitchContainer(boolean isEyeFragment) {
        // Returning to the eye tab starts playback again.
        if (isEyeFragment) {//监控界面
            mPresenter.getVideoPresenter().autoPlay(true, false);
        } else {//语音界面
            // Leaving for the voice tab stops recording, video data and running commands.
            mIsPlaying = false;
            mPresenter.getVeldevelEyePresenter().stopRecordVideo();
            mPresenter.getVideoPresenter().stopPlay(false);//停止视频流数据
            mPresenter.getVideoPresenter().stopCmdRunning();//所有动作停止运行
        }
    }
    
    @Override
    public boolean isLandScape() {
        return mLandScape;
    }
    
    @Override
    public void onPermissionReqResult(int permissionCode, boolean grant) {
        // Only the two activity request codes are handled; any other code is ignored.
        if (permissionCode == CODE_VIDEOPLAY_CAPTURE_PERMISSION) {//拍照
            if (grant) {
                mPresenter.getVeldevelEyePresenter().captureImage();
            } else {
                show(getString(R.string.permission_is_deny));//权限拒绝
            }
        } else if (permissionCode == CODE_VIDEOPLAY_RECORD_PERMISSION) {//录像
            if (grant) {
                mPresenter.getVeldevelEyePresenter().recordVideo();
            } else {
                show(getString(R.string.permission_is_deny));//权限拒绝
            }
        }
    }
    
    private void doPortrait() {
        /*进入竖屏*/
        mPresenter.caculateEyeContainer(false);
        /*检查横屏界面是否需要同步文字到竖屏下*/
        String currentText = ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).getVoiceChangeText();
        if (currentText != null) {
            ((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(currentText);
            mEyeInputVoiceEt.setText(currentText);
        }
        showTitle();
        mEyeCmdMenuLayout.setVisibility(View.VISIBLE);//显示出命令控制按钮
        // The mask comes back only if the circle menu was left open.
        if (mCircleMenu.isOpened())
            mCircleMenuMask.setVisibility(View.VISIBLE);//如果父菜单在展开的情况下 将蒙层显示出来
        mCircleMenu.setVisibility(View.VISIBLE);//显示透明菜单设置
        mEyeCmdFragmentLayout.setVisibility(View.VISIBLE);
        // Re-shows the floating bar if the keyboard was flagged as shown.
        if (mInputShow)
            mRobotCmdVoiceText.setVisibility(View.VISIBLE);//语音输入框处于显示状态 单独显示出来
        // Common orientation reset, run last with false.
        onOritationChange(false);
    }
    
    private void doLandScape() {
        // The portrait voice text is copied to the landscape fragment before the portrait controls
        // are hidden.
        mPresenter.caculateEyeContainer(true);
        /*检查竖屏界面是否需要同步文字到横屏*/
        String currentText = ((VoiceCmdFragment) mPortMenuFragment[4]).getVoiceChangeText();
        if (currentText != null) {
            ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).setVoiceChangeText(currentText);
            mEyeInputVoiceEt.setText(currentText);
        }
        hideTitle();
        mEyeCmdMenuLayout.setVisibility(View.GONE);
        mCircleMenuMask.setVisibility(View.GONE);
        mCircleMenu.setVisibility(View.GONE);
        mEyeCmdFragmentLayout.setVisibility(View.GONE);
        // An open keyboard is toggled closed, since the floating bar is not used in landscape.
        if (mInputShow)
            mPresenter.toggleSoftKeyBoard();//收起键盘
        onOritationChange(true);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.e(null, "横竖屏切换");
        // Orientation values other than portrait and landscape are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            LogUtils.e(null, "竖屏");
            doPortrait();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            LogUtils.e(null, "横屏");
            doLandScape();
        }
    }
    
    /**************************************** 透明菜单栏回调 *******************************************/
    @Override
    public void onMenuSelected(int index) {
        // The index follows the addSubMenu order; capture and record use the eye presenter's
        // request codes, so their permission results go through that presenter.
        switch (index) {
            case VOLUMN_ADD:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_YINLIANGJIA, this);
                // true raises the volume, false in the VOLUMN_REDUCE case lowers it.
                mPresenter.getVeldevelEyePresenter().getRobotVolumn(true);
                break;
            case VOLUMN_REDUCE:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_YINLIANGJIAN, this);
                mPresenter.getVeldevelEyePresenter().getRobotVolumn(false);
                break;
            case LIGHT_SWITCH:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_DENGGUANG, this);
                mPresenter.getVeldevelEyePresenter().lightSwitch(mIsLightOn);
                break;
            case CAPTURE_VIDEO:
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, VeldevelEyePresenter.CODE_EYE_CAPTURE_PERMISSION_REQUEST)) {
                    mPresenter.getVeldevelEyePresenter().captureImage();
                }
                break;
            case RECORD_VIDEO:
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, VeldevelEyePresenter.CODE_EYE_RECORDVIDEO_PERMISSION_REQUEST)) {
                    mPresenter.getVeldevelEyePresenter().recordVideo();
                }
                break;
            
        }
    }
    
    @Override
    public void onMenuOpenedStart() {
        
    }
    
    @Override
    public void onMenuOpenedEnd() {
        // The mask is shown only once the open animation ends and hidden again in onMenuClosed.
        mCircleMenuMask.setVisibility(View.VISIBLE);//展现出蒙罩
    }
    
    @Override
    public void onMenuClosed() {
        mCircleMenuMask.setVisibility(View.GONE);//隐藏蒙罩
    }
    
    /*按照当前选择下标对底部菜单进行设置*/
    @Override
    public void notifyMenuData(int selectedIndex) {
        // Each icon shows its selected image only when selectedIndex equals its position; for
        // example 2 highlights the hand icon, and -1 leaves all five unselected.
        mFootMenuIv.setImageResource(selectedIndex == 0 ? Constant.EYE_MENU_IMAGE_SELECTED[0] : Constant.EYE_MENU_IMAGE_UN_SELECT[0]);
        mHeadMenuIv.setImageResource(selectedIndex == 1 ? Constant.EYE_MENU_IMAGE_SELECTED[1] : Constant.EYE_MENU_IMAGE_UN_SELECT[1]);
        mHandMenuIv.setImageResource(selectedIndex == 2 ? Constant.EYE_MENU_IMAGE_SELECTED[2] : Constant.EYE_MENU_IMAGE_UN_SELECT[2]);
        mFaceMenuIv.setImageResource(selectedIndex == 3 ? Constant.EYE_MENU_IMAGE_SELECTED[3] : Constant.EYE_MENU_IMAGE_UN_SELECT[3]);
        mVoiceMenuIv.setImageResource(selectedIndex == 4 ? Constant.EYE_MENU_IMAGE_SELECTED[4] : Constant.EYE_MENU_IMAGE_UN_SELECT[4]);
    }
    
    /*竖屏下当前显示的fragment 为了重新显示fragment的状态，以及管理fragment的生命周期*/
    @Override
    public int getPortMenuIndex() {
        return mPortMenuIndex;
    }

    /*竖屏下cmd 集合fragment*/
    @Override
    public Fragment[] getMenuFragList() {
        // Shares the live portrait array, which is null after onDestroy.
        return mPortMenuFragment;
    }
    
    @Override
    public void switchFragment(boolean showEye) {
    
    }
    
    @Override
    public void setLightOpen(boolean isLightOpen) {
        // The light buttons pass this value to lightSwitch.
        mIsLightOn = isLightOpen;
    }
    
    @Override
    public boolean getLightOpen() {
        return mIsLightOn;
    }
    
    @Override
    public CircleMenu getCircleMenu() {
        return mCircleMenu;
    }
    
    @Override
    public FrameLayout getEyeContainer() {
        return mEyeContainer;
    }
    
    @Override
    public View getVoiceInputText() {
        return mRobotCmdVoiceText;
    }
    
    @Override
    public View getHeaderLayout() {
        return mHeaderLayout;
    }
    
    @Override
    public EditText getVoiceInputEditText() {
        return mEyeInputVoiceEt;
    }
    
    @Override
    public void setInputShowFlag(boolean inputShow) {
        // Lets the presenter set the keyboard flag that onGlobalLayout and the orientation
        // handlers read.
        mInputShow = inputShow;
    }
    
    @Override
    public VoiceCmdFragment getCurrentVoiceCmdFragment() {
        // In landscape this returns the landscape copy at index 1, otherwise the portrait copy at
        // index 4.
        return mLandScape ? (VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT] : (VoiceCmdFragment) mPortMenuFragment[4];
    }
    
    @Override
    public String getCurrentVoiceText() {
        // Returns the text of the opposite orientation's copy: the portrait text while landscape,
        // the landscape text while portrait.
        return mLandScape ? ((VoiceCmdFragment) mPortMenuFragment[4]).getVoiceChangeText() : ((VoiceCmdFragment) mLandMenuFragment[VOICE_FRAGMENT]).getVoiceChangeText();
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public void removeDelayCallBacks() {
        // Cancels only the pending auto-retry, leaving other posts on the handler.
        INTERNAL_HANDLER.removeCallbacks(mAutoPlayRunnable);
    }

    /**
     * The binder is cast to QHService.VideoBinder on connect to register this activity for frames;
     * on disconnect the reference is dropped so onDestroy skips the removal.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            mQHService = ((QHService.VideoBinder) service).getQhService();
            mQHService.setVideoDataUpdateListener(RobotMainActivity.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            mQHService = null;
        }
    };

    @Override
    protected void saveData(Bundle outState) {

    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the play thread runs only while the activity is started.
        mPresenter.getVideoPresenter().startPlayThread();//打开线程
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the play thread whenever the activity leaves the foreground, and again in
        // onDestroy.
        mPresenter.getVideoPresenter().setStop();//关闭屏幕后，直接将线程关闭
    }
    
    /**
     * One static handler shared by every instance; it has no handleMessage override, so it only
     * runs posted Runnables.
     */
    public static final InternalHandler INTERNAL_HANDLER = new InternalHandler();

    private static class InternalHandler extends Handler {
    }
    
    @Override
    public void onClickDeviceItem(int position) {
        // The position indexes mDeviceList, the same list object the adapter displays.
        mPresenter.deviceListItemClick(mDeviceList.get(position));
    }
    
    @Override
    public void onLongClickDeviceItem(int position) {
    
    }

    @Override
    public FragmentCallBack getCallBack() {
        // These getters hand this activity out as the interfaces the presenter wires into
        // fragments, dialogs and adapters.
        return this;
    }

    @Override
    public DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener() {
        return this;
    }

    @Override
    public View.OnClickListener getOnclickListener() {
        return this;
    }

    @Override
    public onGetVideoState getVideoState() {
        return this;
    }

    @Override
    public void onPlayPosition(int position) {

    }

    @Override
    public ArrayList<EyeMenuBean> getMenuList() {
        return null;
    }

    @Override
    public void setMenuList(ArrayList<EyeMenuBean> list) {

    }

}
