/*
 * Runs one chat room screen: it reads the room id, room type and optional user from the launching
 * intent, builds the message list, input bar and face and record panels, and hands loading,
 * sending and playback to a ChatPresenter that reads and updates the screen through the IChatView
 * methods here. Room type decides which header icon and input controls are visible, both on
 * creation and when a new intent reuses the activity. Local broadcasts for send results, room and
 * friend updates and file downloads become presenter refreshes or list redraws. Button clicks log
 * a statistics event and then open pickers whose results come back through onActivityResult to the
 * presenter. Listeners and the receiver all call into the presenter, which is created in initData
 * and closed in onDestroy.
 */
package com.selrilia.qlink.app.main.message.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.common.file.FileSystemActivity;
import com.selrilia.qlink.app.common.picture.PictureActivity;
import com.selrilia.qlink.app.common.web.WebViewActivity;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.app.main.message.chat.detail.ChatDetailActivity;
import com.selrilia.qlink.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.selrilia.qlink.app.main.message.chat.filedetail.FileDetailActivity;
import com.selrilia.qlink.app.main.message.chat.shortvideo.RecordActivity;
import com.selrilia.qlink.app.main.message.chat.shortvideo.ShortVideoActivity;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.FileChat;
import com.selrilia.qlink.entity.chat.MpsChat;
import com.selrilia.qlink.entity.chat.VideoChat;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.view.ChatMoreManager;
import com.selrilia.qlink.manager.view.VideoManager;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.FaceUtil;
import com.selrilia.qlink.util.FileUtil;
import com.selrilia.qlink.view.EllipsizeTextView;
import com.selrilia.qlink.view.RecordView;
import com.selrilia.qlink.view.recyclePageView.HorizontalPageLayoutManager;
import com.selrilia.qlink.view.recyclePageView.PagingScrollHelper;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.MediaFileUtil;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.Face;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements IChatView so the presenter can read input and room state and push lists back, and
 * also takes face-touch and face-page callbacks from the face grid.
 */
public class ChatActivity extends BaseActivity implements IChatView, View.OnClickListener,
        FaceAdapter.onTouchListener, PagingScrollHelper.onPageChangeListener {
    private static final String TAG = "ChatActivity";
    private static final int REQUEST_PERMISSION_AUDIO = 1;
    private EllipsizeTextView mNameView;
    private TextView mNameCountView;
    private ImageView mChatDetailIv;

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private NewChatAdapter mAdapter;
    private LinearLayoutManager mManager;

    private LinearLayout mContentLayout;
    private ClearEditText mContentEt;
    private LinearLayout mMoreLayout;
    private ImageView mSendIv;
    /**
     * Input-bar buttons by index as assigned in initView: 0 audio, 1 face, 2 picture, 3 short
     * video, 4 video, 5 file; setMoreDetailSelect, setShowLive and the room-type branches rely on
     * these indices.
     */
    private ImageView[] mMoreViews = new ImageView[6];

    private FrameLayout mMoreDetailLayout;
    private RecordView mMoreDetailRecordIv;
    private RecyclerView mMoreDetailFaceRv;
    private FaceAdapter mFaceAdapter;
    private RelativeLayout mFaceIndicatorRv;
    private ImageView mFaceIndicator1;
    private ImageView mFaceIndicator2;
    private ImageView mFaceIndicator3;

    private LinearLayout mBottomLayout;
    private LinearLayout mBottomVideoLayout;
    private Button mButtonVideo;

    private ChatMoreManager<BaseChat> mChatMoreManager;
    /**
     * Snaps the face grid to whole pages and reports each page change to onPageChange.
     */
    PagingScrollHelper scrollHelper = new PagingScrollHelper();
    private VideoManager mVideoManager;
    private ChatPresenter mPresenter;

    private UserInfo mUserInfo;
    /**
     * Id of the open room; startActivity with a UserInfo puts the user's uid here, and it is 0
     * when the intent has no room_id.
     */
    private int mRoomId;
    /**
     * Room type from the intent, 0 when absent; 1, 2 and 7 get their own control layouts, and any
     * other value hides the input bar and the detail button.
     */
    private int mRoomType;
    /**
     * Start offset of the latest text edit, written by mTextWatcher and used as the insertion
     * point for a mention.
     */
    private int mContentStart;

    /**
     * Activity-result request codes; REQUEST_PICTURE shares the value 1 with
     * REQUEST_PERMISSION_AUDIO without clashing, because permission results and activity results
     * arrive through separate callbacks.
     */
    public static final int REQUEST_PICTURE = 1;
    public static final int REQUEST_FILE = 2;
    public static final int REQUEST_REMIND = 4;
    public static final int REQUEST_FILE_DETAIL = 3;
    public static final int REQUEST_SHORT_VIDEO = 5;

    /**
     * Uses the user's uid as the room id and also passes the UserInfo so the title can be set from
     * its remark or nickname at once; a null user opens nothing.
     */
    public static void startActivity(Context context, UserInfo userInfo, int roomType) {
        if (userInfo == null) {
            return;
        }

        Intent intent = getNewIntent(context, userInfo.getUid(), roomType);
        intent.putExtra("user_info", userInfo);
        context.startActivity(intent);
    }

    /**
     * Opens a room by id alone; no UserInfo extra is passed, so the title stays unset until
     * setName is called.
     */
    public static void startActivity(Context _context, int roomId, int roomType) {
        Intent intent = getNewIntent(_context, roomId, roomType);
        _context.startActivity(intent);
    }

    /**
     * Also passes a date extra, which initData forwards to the presenter instead of the default
     * -1.
     */
    public static void startActivity(Context _context, int roomId, int roomType, long date) {
        Intent intent = getNewIntent(_context, roomId, roomType);
        intent.putExtra("date", date);
        _context.startActivity(intent);
    }

    /**
     * Builds the intent with room_id and room_type, the two extras that initData and onNewIntent
     * read back.
     */
    public static Intent getNewIntent(Context _context, int roomId, int roomType) {
        Intent intent = new Intent(_context, ChatActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        return intent;
    }

    /**
     * Reuses this instance for another room: the presenter is closed first so it stops serving the
     * old room, then all room state is read again. Unlike initData, the type 1 and 2 branches
     * re-show the audio and face buttons, because an earlier type 7 room would have hidden them on
     * this same instance. mUserInfo is replaced even when the new intent carries none, which
     * leaves it null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPresenter.close();
        mRoomId = intent.getIntExtra("room_id", 0);
        mRoomType = intent.getIntExtra("room_type", 0);
        mUserInfo = intent.getParcelableExtra("user_info");
        if (mUserInfo != null) {
            String remark = mUserInfo.getRemark();
            String name = TextUtils.isEmpty(remark) ? mUserInfo.getNickname() : remark;
            setName(name, -1);
        }
        if (mRoomType == 1) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);
            mMoreViews[0].setVisibility(View.VISIBLE);
            mMoreViews[1].setVisibility(View.VISIBLE);
            mMoreViews[4].setVisibility(View.VISIBLE);
        } else if (mRoomType == 2) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_group);
            mMoreViews[0].setVisibility(View.VISIBLE);
            mMoreViews[1].setVisibility(View.VISIBLE);
            mMoreViews[4].setVisibility(View.GONE);
        } else if (mRoomType == 7) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);
            mMoreLayout.setVisibility(View.GONE);
            mMoreViews[0].setVisibility(View.GONE);
            mMoreViews[1].setVisibility(View.GONE);
        } else {
            mChatDetailIv.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
        }
        // The video manager was built with the old room id in initData, so it is pointed at the
        // new room before the presenter is re-initialised and reloads with initData(-1).
        mVideoManager.setUid(mRoomId);
        mPresenter.init();
        mPresenter.initData(-1);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initView() {
        // Every view lookup below needs this layout to be set first.
        setContentView(R.layout.activity_chat);

        mNameView = (EllipsizeTextView) findViewById(R.id.chat_name_tv);
        mNameCountView = (TextView) findViewById(R.id.chat_name_count_tv);
        mChatDetailIv = (ImageView) findViewById(R.id.chat_detail_iv);

        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.chat_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.chat_refresh_rv);

        mContentLayout = (LinearLayout) findViewById(R.id.chat_content_layout);
        mContentEt = (ClearEditText) findViewById(R.id.chat_content_et);
        mMoreLayout = (LinearLayout) findViewById(R.id.tab_chat_more_layout);
        mSendIv = (ImageView) findViewById(R.id.chat_send_iv);
        mMoreViews[0] = (ImageView) findViewById(R.id.chat_audio_iv);
        mMoreViews[1] = (ImageView) findViewById(R.id.chat_face_iv);
        mMoreViews[2] = (ImageView) findViewById(R.id.chat_more_picture_iv);
        mMoreViews[3] = (ImageView) findViewById(R.id.chat_more_short_video_iv);
        mMoreViews[4] = (ImageView) findViewById(R.id.chat_more_video_iv);
        mMoreViews[5] = (ImageView) findViewById(R.id.chat_more_file_iv);

        mMoreDetailLayout = (FrameLayout) findViewById(R.id.chat_more_detail_layout);
        mMoreDetailRecordIv = (RecordView) findViewById(R.id.chat_more_detail_record_iv);
        mMoreDetailFaceRv = (RecyclerView) findViewById(R.id.chat_more_detail_face_rv);
        mFaceIndicatorRv = (RelativeLayout) findViewById(R.id.face_indicator_rv);
        mFaceIndicator1 = (ImageView) findViewById(R.id.face_indicator_1);
        mFaceIndicator2 = (ImageView) findViewById(R.id.face_indicator_2);
        mFaceIndicator3 = (ImageView) findViewById(R.id.face_indicator_3);

        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        mBottomVideoLayout = (LinearLayout) findViewById(R.id.ll_bottom_video_layout);
        mButtonVideo = (Button) findViewById(R.id.btn_video);
    }

    /**
     * Lets the presenter supply user data later; judgeIsRobot, run from setName, reads this field.
     */
    @Override
    public void setUsedrInfo(UserInfo userInfo){
        mUserInfo = userInfo;
    }

    @Override
    protected void initListener() {
        mChatDetailIv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadListener);
        mSendIv.setOnClickListener(this);
        mButtonVideo.setOnClickListener(this);
        for (ImageView iv : mMoreViews) {
            iv.setOnClickListener(this);
        }
        // Watches global layout of the whole window to detect the soft keyboard opening; see
        // mOnGlobalLayoutListener.
        mBaseView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mContentEt.addTextChangedListener(mTextWatcher);
        mMoreDetailRecordIv.setOnRecordListener(mRecordListener);
    }

    @Override
    protected void initReceiver() {
        // Registers for five local broadcast actions; mChatReceiver handles each one and is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.send.message.response");
        filter.addAction("com.selrilia.qlink.chat.info.update");
        filter.addAction("com.selrilia.qlink.friend.update");
        filter.addAction("com.selrilia.qlink.chat.update");
        filter.addAction("com.selrilia.qlink.file.download.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mChatReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        mRoomId = intent.getIntExtra("room_id", 0);
        mRoomType = intent.getIntExtra("room_type", 0);
        // -1 when no date extra was given, the same value that onNewIntent and the update
        // broadcasts pass.
        long date = intent.getLongExtra("date", -1);
        mUserInfo = intent.getParcelableExtra("user_info");
        if (mUserInfo != null) {
            String remark = mUserInfo.getRemark();
            String name = TextUtils.isEmpty(remark) ? mUserInfo.getNickname() : remark;
            setName(name, -1);
        }

        if (mRoomType == 1) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);
            mMoreViews[4].setVisibility(View.VISIBLE);
        } else if (mRoomType == 2) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_group);
            mMoreViews[4].setVisibility(View.GONE);
        } else if (mRoomType == 7) {
            mChatDetailIv.setVisibility(View.VISIBLE);
            mChatDetailIv.setImageResource(R.mipmap.icon_chat_single);

            mMoreLayout.setVisibility(View.GONE);
            mMoreViews[0].setVisibility(View.GONE);
            mMoreViews[1].setVisibility(View.GONE);
        } else {
            mChatDetailIv.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
        }

        mRecyclerView.setLoad(true);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);

        // Created here rather than in initView because it needs mRoomId from the intent.
        mVideoManager = new VideoManager(this, mRoomId);
        mChatMoreManager = new ChatMoreManager<>(this);
        mChatMoreManager.setOnMoreLongClickListener(mMoreLongClickListener);

        // The presenter gets this activity both as context and as IChatView; initData(date) starts
        // loading for the room read above.
        mPresenter = new ChatPresenter(this, this);
        mPresenter.initData(date);
        addFace();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //判断键盘是否弹出
    private boolean isKeyboardShown(View rootView) {
        // Treats the keyboard as shown when the visible window frame ends more than 100 dp above
        // the root view's bottom. At density 3.0 the threshold is 300 px: a root bottom of 2000
        // with a frame bottom of 1200 gives 800 and returns true, while a 100 px gap returns
        // false.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * 根据账号长度判断聊天对象是否为机器人，并切换底部布局
     */
    public void judgeIsRobot() {
        if (mUserInfo != null) {
            // Only when Constant.isNanoVersion is set and Constant.isKO is not: a 32-character
            // account swaps the normal bottom bar for the video-button bar, and any other account
            // restores the normal bar. With no user, or outside that condition, neither layout is
            // touched.
            if (Constant.isNanoVersion && !Constant.isKO) {
                if (mUserInfo.getAccount() != null && mUserInfo.getAccount().length() == 32) {
                    mBottomLayout.setVisibility(View.GONE);
                    mBottomVideoLayout.setVisibility(View.VISIBLE);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                    mBottomVideoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * FaceAdapter reports touches here; when isTouch is true the presenter's GIF preview, started
     * through showGif from mFaceLongItemListener, is stopped, and false is ignored.
     */
    @Override
    public void onTouch(boolean isTouch) {
        if (isTouch) {
            mPresenter.stopShowGif();
        }
    }

    /**
     * 跟新房间信息
     */
    private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers these on the main thread, so views and the adapter can be
        // updated directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A nonzero result shows the mapped error message, but any chats in the broadcast are
            // still passed to the presenter one at a time.
            if ("com.selrilia.qlink.send.message.response".equals(action)) {
                int result = intent.getIntExtra("result", 0);
                if (result != 0) {
                    showMsg(ErrorMsgManager.getString(ChatActivity.this, result));
                }
                ArrayList<BaseChat> list = intent.getParcelableArrayListExtra("base_chat");
                if (list != null) {
                    for (BaseChat baseChat : list) {
                        mPresenter.recvMessage(baseChat);
                    }
                }
            } else if ("com.selrilia.qlink.chat.info.update".equals(action)) {
                int roomId = intent.getIntExtra("room_id", 0);
                int roomType = intent.getIntExtra("room_type", 0);
                Log.i(TAG, "roomId=" + roomId + ",roomType=" + roomType);
                // Only broadcasts for this exact room id and type refresh the room info; both
                // extras default to 0.
                if (roomId == mRoomId && roomType == mRoomType) {
                    mPresenter.onRefreshChatInfo();
                }
            } else if ("com.selrilia.qlink.chat.update".equals(action)) {
                int roomId = intent.getIntExtra("room_id", 0);
                int roomType = intent.getIntExtra("room_type", 0);
                Log.i(TAG, "roomId=" + roomId + ",roomType=" + roomType);
                // Same room check, but this action also reloads the messages with initData(-1).
                if (roomId == mRoomId && roomType == mRoomType) {
                    mPresenter.onRefreshChatInfo();
                    mPresenter.initData(-1);
                }
            } else if ("com.selrilia.qlink.friend.update".equals(action)) {
                // Friend updates are not filtered by room, so whichever chat is open refreshes its
                // info and reloads.
                mPresenter.onRefreshChatInfo();
                mPresenter.initData(-1);
            } else if ("com.selrilia.qlink.file.download.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                int type = intent.getIntExtra("file_type", -1);
                Log.i(TAG, "mChatReceiver,result=" + result + ",fileType=" + type);
                // The list is redrawn only for a successful download, result 0 (default -1 when
                // absent), of file_type 2, and only once the adapter exists.
                if (type == 2 && result == 0 && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // showCount mirrors the member-count label, which setName shows only for a real count
        // instead of -1; it picks which statistics page each click is logged under.
        boolean showCount = false;
        if (mNameCountView.getVisibility() == View.VISIBLE) {
            showCount = true;
        }
        switch (v.getId()) {
            case R.id.chat_detail_iv:
                if (showCount) {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_QUNXIANGQING, this);
                } else {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_HAOYOUXIANGQING, this);
                }
                // Room type 7 opens the friend detail for mUserInfo; every other type opens the
                // room detail by id and type.
                if(mRoomType == 7){
                    FriendDetailActivity.startActivity(this,mUserInfo);
                }else {
                    ChatDetailActivity.startActivity(this, mRoomId, mRoomType);
                }

                break;
            case R.id.chat_send_iv:
                if (showCount) {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_WENZILIAOTIAN, this);
                } else {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_WENZILIAOTIAN, this);
                }
                mPresenter.sendText();
                break;
            case R.id.chat_audio_iv:
                if (showCount) {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_YUYINLIAOTIAN, this);
                } else {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_YUYINLIAOTIAN, this);
                }
                // From API 23 the record permission is asked at runtime and the panel is toggled
                // later in requestAudioSuccess; older versions toggle it here directly.
                if (Build.VERSION.SDK_INT >= 23) {//如果 API level 是大于等于 23(Android 6.0) 时
                    //判断是否具有权限
                    MPermissions.requestPermissions(this, REQUEST_PERMISSION_AUDIO
                            , Manifest.permission.RECORD_AUDIO);
                } else {
                    setMoreDetailSelect(0, !v.isSelected());
                }
                break;
            case R.id.chat_face_iv:
                if (showCount) {
                    DataStatisticsUtil.writeFunctionToDB(6, 1538, this);
                } else {
                    DataStatisticsUtil.writeFunctionToDB(5, 1282, this);
                }
                // Passing the opposite of the button's selected state makes a second click close
                // the face panel.
                setMoreDetailSelect(1, !v.isSelected());
                break;
            case R.id.chat_more_picture_iv:
                if (showCount) {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_FASONGTUPIAN, this);
                } else {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_FASONGTUPIAN, this);
                }
                // The chosen path returns in onActivityResult under REQUEST_PICTURE; open panels
                // are closed right away.
                PictureActivity.startActivityForResult(this, null, REQUEST_PICTURE, 1);
                resetMoreView();
                break;
            // The bottom-bar video button and the input-bar video button share this handler,
            // always logged under the single-chat page; the keyboard is hidden before the video
            // popup is anchored to the base view.
            case R.id.btn_video:
            case R.id.chat_more_video_iv:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_YINSHIPINLIAOTIAN, this);
                KeyboardUtil.hideSoftInput(this);
                mVideoManager.showPop(mBaseView);
                resetMoreView();
                break;
            case R.id.chat_more_file_iv:
                if (showCount) {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_QUNLIAO, DACode.FUNCTION_QUNLIAO_FASONGWENJIAN, this);
                } else {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_DANLIAO, DACode.FUNCTION_DANLIAO_FASONGWENJIAN, this);
                }
                FileSystemActivity.startActivityForResult(this, REQUEST_FILE);
                resetMoreView();
                break;
            case R.id.chat_more_short_video_iv:
                // The only launch here without a statistics entry; the recording comes back under
                // REQUEST_SHORT_VIDEO.
                RecordActivity.startActivity(this, REQUEST_SHORT_VIDEO);
                resetMoreView();
                break;
        }
    }


    /**
     * Each touch is passed to the more-actions manager before normal dispatch, so it sees touches
     * even when a child view consumes them; the return value still comes from normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mChatMoreManager.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 还原所有点击状态
     */
    private void resetMoreView() {
        // Deselects all six buttons and hides the detail container, the record view and the face
        // indicator area.
        for (ImageView iv : mMoreViews) {
            iv.setSelected(false);
        }
        mMoreDetailLayout.setVisibility(View.GONE);
        mMoreDetailRecordIv.setVisibility(View.GONE);
        mFaceIndicatorRv.setVisibility(View.GONE);
    }

    /**
     * 设置聊天界面底部部分的点击事件
     *
     * @param item     设置项
     * @param isSelect item是否为点击状态
     */
    private void setMoreDetailSelect(int item, boolean isSelect) {
        // Only item 0, the record panel, and item 1, the face panel, have detail views; other
        // indices are ignored.
        if (item != 0 && item != 1) {
            return;
        }
        // Opening a panel hides the keyboard and scrolls to the newest message so it stays in view
        // above the panel.
        if (isSelect) {
            KeyboardUtil.hideSoftInput(this);
            if (mAdapter != null) {
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
        // Resetting first keeps at most one panel and one button selected: opening faces while
        // recording is open hides the record view and deselects the audio button before the face
        // button is selected.
        resetMoreView();
        mMoreViews[item].setSelected(isSelect);
        mMoreDetailLayout.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        if (item == 0) {
            mMoreDetailRecordIv.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        } else {
            mFaceIndicatorRv.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * memberCount -1 hides the count label, and any other value is shown in brackets, so 12
     * becomes (12). judgeIsRobot runs on each call because user info may have changed since the
     * last one.
     */
    @Override
    public void setName(String name, int memberCount) {
        mNameView.setVisibility(View.VISIBLE);
        if (memberCount == -1) {
            mNameCountView.setVisibility(View.GONE);
        } else {
            mNameCountView.setVisibility(View.VISIBLE);
            mNameCountView.setText(String.format(Locale.getDefault(), "(%d)", memberCount));
        }
        mNameView.setText(name);
        judgeIsRobot();
    }

    @Override
    public void showChatDetail(boolean visible) {
        mChatDetailIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 until the first list has created the adapter.
     */
    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public int getRoomId() {
        return mRoomId;
    }

    @Override
    public int getRoomType() {
        return mRoomType;
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public String getContent() {
        return mContentEt.getText().toString();
    }

    /**
     * null clears the field, and the cursor moves to the end of the new text.
     */
    @Override
    public void setContent(String content) {
        if (content == null) {
            content = "";
        }
        mContentEt.setText(content);
        mContentEt.setSelection(content.length());
    }

    /**
     * Index 4 is the input-bar video button.
     */
    @Override
    public void setShowLive(boolean isShow) {
        mMoreViews[4].setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public List<BaseChat> getList() {
        // null until setAdapter has run once.
        return mAdapter != null ? mAdapter.getList() : null;
    }

    @Override
    public NewChatAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The first call creates the adapter and attaches all item listeners, and later calls only
     * swap its list. It jumps to the last item when moveToLast is set, or when checkIsLast is set
     * and the view cannot scroll further down, so a user already at the bottom follows new
     * messages while one reading history is left in place.
     */
    @Override
    public void setAdapter(List<BaseChat> list, boolean moveToLast, boolean checkIsLast) {
        Log.i(TAG, "setAdapter,move=" + moveToLast + ",check=" + checkIsLast);
        // Any pull-refresh or load indicator is stopped before the data changes.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new NewChatAdapter(this, list, mRoomType);
            mAdapter.setOnItemClickListener(mItemListener);
            mAdapter.setOnLongItemClickListener(mLongItemListener);
            mAdapter.setOnStateClickListener(mStateListener);
            mAdapter.setOnAvatarLongClickListener(mAvatarLongClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        if (moveToLast || (checkIsLast && !mRecyclerView.canScrollVertically(1))) {
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * Without an adapter or list this falls back to setAdapter with no scrolling; a null or empty
     * batch changes nothing. With atTop the batch is prepended and the view scrolls to list.size()
     * with offset 0 so the former first message stays at the top edge: after prepending 20 chats
     * it sits at index 20 and is placed at the top.
     */
    @Override
    public void addAdapter(List<BaseChat> list, boolean atTop) {
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null || mAdapter.getList() == null) {
            setAdapter(list, false, false);
        } else {
            if (list == null || list.isEmpty()) {
                return;
            }
            List<BaseChat> datas = mAdapter.getList();
            if (atTop) {
                // Adds into the adapter's own list, so notifyDataSetChanged below is what makes
                // the view show it.
                datas.addAll(0, list);
            } else {
                datas.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
            if (atTop) {
                mManager.scrollToPositionWithOffset(list.size(), 0);
            }
        }
    }

    /**
     * Both outcomes stop the refresh and load indicators before the base class handles them.
     */
    @Override
    public void onSuccess() {
        mRefreshLayout.stopRefreshAndLoad();
        super.onSuccess();
    }

    @Override
    public void onFailed(String msg) {
        mRefreshLayout.stopRefreshAndLoad();
        super.onFailed(msg);
    }

    /**
     * Redraws all rows and smooth-scrolls toward the end; nothing happens before the adapter
     * exists.
     */
    @Override
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mAdapter.getCount());
        }
    }

    /**
     * Redraws a single row; ignored before the adapter exists.
     */
    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }


    /**
     * Reached through ChatActivity$$PermissionProxy when RECORD_AUDIO is granted; toggles the
     * record panel the same way the pre-API-23 path in onClick does.
     */
    @PermissionGrant(REQUEST_PERMISSION_AUDIO)
    public void requestAudioSuccess() {
        setMoreDetailSelect(0, !mMoreViews[0].isSelected());
    }

    /**
     * On denial the user sees a message and every panel and button state is reset.
     */
    @PermissionDenied(REQUEST_PERMISSION_AUDIO)
    public void requestAudioFailed() {
        showMsg(R.string.qh_no_record_permission);
        resetMoreView();
    }

    /**
     * MPermissions routes the result to the annotated methods above before the base class sees it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICTURE:
                // Only the first selected path is sent, along with the full_image flag, which is
                // false when absent.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectList = data.getStringArrayListExtra("select_list");
                    boolean fullImage = data.getBooleanExtra("full_image", false);
                    if (selectList != null && !selectList.isEmpty()) {
                        String path = selectList.get(0);
                        mPresenter.sendImage(path, fullImage);
                    }
                }
                break;
            case REQUEST_FILE:
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("path");
                    mPresenter.sendFile(path);
                }
                break;
            case REQUEST_FILE_DETAIL:
                if (resultCode == RESULT_OK && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // The mention goes in at mContentStart, the offset where the @ was typed, because
            // mTextWatcher stored it just before opening the member picker.
            case REQUEST_REMIND:
                if (resultCode == RESULT_OK && data != null) {
                    UserInfo userInfo = data.getParcelableExtra("user_info");
                    mPresenter.addRemind(mContentStart, userInfo, true);
                }
                break;
            case REQUEST_SHORT_VIDEO:
                if (resultCode == RESULT_OK) {
                    // Duration is 0 when total_time is missing.
                    String iconPath = data.getStringExtra("iv_path");
                    String path = data.getStringExtra("path");
                    int duration = data.getIntExtra("total_time", 0);
                    mPresenter.sendShotVideo(iconPath, path, duration);
                }
                break;
        }
    }

    /**
     * Stops presenter work while the screen is hidden; the presenter is only closed in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.stop();
    }

    /**
     * Closes the presenter, dismisses both popups and unregisters the receiver before the base
     * class tears down; dropping the adapter makes later callbacks that check mAdapter do nothing.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        mPresenter.close();
        mVideoManager.dismissPop();
        mChatMoreManager.dismissPop();
        mAdapter = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChatReceiver);
        super.onDestroy();
    }

    /**
     * Previous keyboard state, so the layout listener acts only when the keyboard goes from hidden
     * to shown.
     */
    private boolean mKeyboardShown = false;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout passes happen often; comparing with mKeyboardShown closes the panels and
            // scrolls to the end once per keyboard appearance rather than on every pass.
            boolean keyboardShown = isKeyboardShown(mBaseView.getRootView());
            if (keyboardShown && !mKeyboardShown) {
                resetMoreView();
                if (mAdapter != null) {
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
            mKeyboardShown = keyboardShown;
        }
    };
    /**
     * Pull-down goes to the presenter; the indicator is stopped again in setAdapter, addAdapter,
     * onSuccess or onFailed.
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };
    /**
     * Pull-up goes to the presenter and is stopped by the same methods as a refresh.
     */
    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };
    /**
     * Handles a tapped message by its chat type; a null chat, no adapter or a type without a case
     * does nothing.
     */
    private BaseAdapter.OnItemClickListener<BaseChat> mItemListener = new BaseAdapter.OnItemClickListener<BaseChat>() {
        @Override
        public void onItemClick(View view, int position, BaseChat chat) {
            if (mAdapter == null || chat == null) {
                return;
            }
            // Type 2 opens the picture by chat id, 3 and 8 need FileChat and VideoChat instances,
            // 1 and 4 go to openRecord, 10 and 11 show the video popup, and 5 opens an MpsChat
            // link in the web view.
            switch (chat.getType()) {
                case 2:
                    mPresenter.openPicture(chat.getId());
                    break;
                case 3:
                    FileChat file = null;
                    if (chat instanceof FileChat) {
                        file = (FileChat) chat;
                    }
                    if (file == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(file.getPath())) {
                        showMsg(R.string.qh_the_file_path_is_empty);
                        return;
                    }
                    File file_f = new File(file.getPath());
                    // A local copy is used only if it exists, is a regular file, and its size
                    // differs from the recorded size by at most a thousandth of its own length.
                    // For 2,000,000 local bytes against 2,001,500 recorded the gap is 1,500,
                    // within the 2,000 allowed, so it opens; a 500-byte file allows 0, so only an
                    // exact match passes. Otherwise the file detail screen opens and reports back
                    // under REQUEST_FILE_DETAIL.
                    if (file_f.exists() && file_f.isFile() && Math.abs(file_f.length() - file.getFileSize()) <= file_f.length() / 1000) {
                        // Images open in the picture viewer through the presenter, other files
                        // through FileUtil.
                        if (MediaFileUtil.isImageFileType(file.getPath())) {
                            mPresenter.openPicture(file.getPath());
                        } else {
                            FileUtil.openFile(ChatActivity.this, file_f);
                        }

                    } else {
                        FileDetailActivity.startActivityForResult(ChatActivity.this, file.getPath(),
                                file.getFileId(), file.getType(), file.getFileSize(), REQUEST_FILE_DETAIL);
                    }
                    break;
                case 8:
                    VideoChat video = null;
                    if (chat instanceof VideoChat) {
                        video = (VideoChat) chat;
                    }
                    if (video == null) {
                        return;
                    }
                    ShortVideoActivity.startPlayActivity(ChatActivity.this, video, false);
                    break;
                case 1:
                case 4://播放
                    mPresenter.openRecord(view, chat, position);
                    break;
                case 10:
                case 11:
                    mVideoManager.showPop(mBaseView);
                    break;
                case 5:
                    if (chat instanceof MpsChat) {
                        WebViewActivity.startActivity(ChatActivity.this, ((MpsChat) chat).getName(), ((MpsChat) chat).getLink());
                    }
                    break;
            }
        }
    };
    /**
     * Tapping a face sends its name as a text message through the two-argument sendText; faces
     * with no name are ignored.
     */
    private BaseAdapter.OnItemClickListener<Face> mFaceItemListener = new BaseAdapter.OnItemClickListener<Face>() {
        @Override
        public void onItemClick(View view, int position, Face face) {
            if (face != null && !TextUtils.isEmpty(face.getName())) {
                mPresenter.sendText(face.getName(), 24);
            }
        }
    };
    /**
     * Long-pressing a named face asks the presenter for a GIF preview and consumes the press; an
     * unnamed face lets it pass.
     */
    private BaseAdapter.OnLongItemClickListener<Face> mFaceLongItemListener = new BaseAdapter.OnLongItemClickListener<Face>() {
        @Override
        public boolean onLongItemClick(View view, int position, Face face) {
            if (face != null && !TextUtils.isEmpty(face.getName())) {
                mPresenter.showGif(face, position);
                return true;
            }
            return false;
        }
    };
    /**
     * Builds a bit mask for the more-actions popup: bit 1 only for type 0, bit 2 for the listed
     * types when state is 2 or 4, and bit 4 always. A type 0 chat in state 2 gives 7, and a type 3
     * chat in state 3 gives 4.
     */
    private BaseAdapter.OnLongItemClickListener<BaseChat> mLongItemListener = new BaseAdapter.OnLongItemClickListener<BaseChat>() {
        @Override
        public boolean onLongItemClick(View view, int position, BaseChat chat) {
            int action = 0;
            int type = chat.getType();
            if (type == 0) {
                action |= 1;
            }
            if (chat.getState() == 4
                    || chat.getState() == 2) {
                switch (type) {
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 21:
                    case 99:
                        action |= 2;
                        break;
                }
            }
            action |= 4;
            mChatMoreManager.showPop(mBaseView, position, chat, action);
            return true;
        }
    };
    /**
     * Only state 3 reacts: after the user confirms in a dialog, the same chat object goes to the
     * presenter for resending, and cancel does nothing.
     */
    private NewChatAdapter.OnStateClickListener mStateListener = new NewChatAdapter.OnStateClickListener() {
        @Override
        public void onState(View view, final BaseChat baseChat) {
            int state = baseChat.getState();
            switch (state) {
                case 3:
                    CustomDialogFragment.Builder(getString(R.string.qh_retry_message_)
                            , new CustomDialogFragment.DialogListener() {
                        @Override
                        public void onConfirm(View view) {
                            mPresenter.resend(baseChat);
                        }

                        @Override
                        public void onCancel(View view) {
                        }
                    }).showDialog(getSupportFragmentManager());
                    break;
            }
        }
    };
    /**
     * An id of 0 or less, a null chat or a missing adapter is reported as a failure. Otherwise the
     * chat is removed from the adapter's list and its row animated out, and if another row has
     * moved into that position it is rebound as well.
     */
    private ChatMoreManager.OnMoreLongClickListener<BaseChat> mMoreLongClickListener = new ChatMoreManager.OnMoreLongClickListener<BaseChat>() {
        @Override
        public void onDelete(long id, int position, BaseChat baseChat) {
            if (id <= 0 || baseChat == null || mAdapter == null) {
                onFailed(R.string.qh_failed);
                return;
            }
            List<BaseChat> list = mAdapter.getList();
            if (list != null) {
                list.remove(baseChat);
                mAdapter.notifyItemRemoved(position);
                if (mAdapter.getItemCount() > position) {
                    mAdapter.notifyItemRangeChanged(position, 1);
                }
            }
        }
    };
    /**
     * Only room type 2 consumes an avatar long press, inserting a mention of that user at
     * mContentStart with the flag false, while the picker path in onActivityResult passes true.
     */
    private NewChatAdapter.onAvatarLongClickListener mAvatarLongClickListener = new NewChatAdapter.onAvatarLongClickListener() {
        @Override
        public boolean onItemLongClick(View view, UserInfo userInfo) {
            if (mRoomType == 2) {
                mPresenter.addRemind(mContentStart, userInfo, false);
                return true;
            }
            return false;
        }
    };

    /**
     * A finished recording is sent by path and its duration is only logged; a cancelled one shows
     * its message through onFailed.
     */
    private RecordView.OnRecordListener mRecordListener = new RecordView.OnRecordListener() {
        @Override
        public void onRecord(View leftView, String path, long time) {
            Log.i(TAG, "path=" + path + ",time=" + time);
            mPresenter.sendRecord(path);
        }

        @Override
        public void onCancel(View cancelView, String msg) {
            onFailed(msg);
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Stores where the edit started and marks the send button selected whenever the field
        // holds any text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mContentStart = start;
            mSendIv.setSelected(!TextUtils.isEmpty(mContentEt.getText().toString()));
            // In room type 2, an insertion that is exactly one @ opens the member picker; pasting
            // "a@" does not, since the inserted span must equal @ alone.
            if (count > 0 && mRoomType == 2) {
                CharSequence subSequence = s.subSequence(start, start + count);
                Log.i(TAG, "text=" + subSequence);
                if ("@".equals(subSequence.toString())) {
                    GroupMemberActivity.startActivityForResult(ChatActivity.this,
                            mRoomId, 2, REQUEST_REMIND);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sets up the face panel: a paged horizontal grid fed with FaceUtil's face list, the tap,
     * long-press and touch listeners, and the paging helper, which is attached after the adapter
     * so page changes reach onPageChange.
     */
    private void addFace() {
        HorizontalPageLayoutManager pageManager = new HorizontalPageLayoutManager(2, 4);
        mMoreDetailFaceRv.setLayoutManager(pageManager);
        mFaceAdapter = new FaceAdapter(FaceUtil.getInstance(this).getFaceList());
        mMoreDetailFaceRv.setAdapter(mFaceAdapter);
        mFaceAdapter.setOnItemClickListener(mFaceItemListener);
        mFaceAdapter.setOnLongItemClickListener(mFaceLongItemListener);
        mFaceAdapter.setOnTouchListener(this);
        scrollHelper.setUpRecycleView(mMoreDetailFaceRv);
        scrollHelper.setOnPageChangeListener(this);
        scrollHelper.updateLayoutManger();
    }

    /**
     * Highlights one of three indicators: index 0 the first, 1 the second, and any other index,
     * including values past 2, the third.
     */
    @Override
    public void onPageChange(int index) {
        android.util.Log.i(TAG, "onPageChange: " + index);
        if (index == 0) {
            mFaceIndicator1.setBackgroundResource(R.drawable.indicator_face_chosen);
            mFaceIndicator2.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator3.setBackgroundResource(R.drawable.indicator_face_unchosen);
        } else if (index == 1) {
            mFaceIndicator1.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator2.setBackgroundResource(R.drawable.indicator_face_chosen);
            mFaceIndicator3.setBackgroundResource(R.drawable.indicator_face_unchosen);
        } else {
            mFaceIndicator1.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator2.setBackgroundResource(R.drawable.indicator_face_unchosen);
            mFaceIndicator3.setBackgroundResource(R.drawable.indicator_face_chosen);
        }
    }

}
