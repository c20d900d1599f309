/*
 * Shows the settings screen for one chat room: the member grid, the member count in the title, a
 * mute switch, and clear-history and quit actions. It also has group-only entries for name, QR
 * code, announcement, nickname and management. The room id and type arrive as intent extras. Type
 * 2 is treated as a group, and type 1 hides quit, mute and the group-only entries. User actions
 * log a statistics event and then call ChatDetailPresenter, which reports back through the
 * IChatDetailView setters. A local broadcast receiver, registered in initReceiver and removed in
 * onDestroy, forwards response and update broadcasts to the presenter.
 */
package com.selrilia.qlink.app.main.message.chat.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.app.main.message.chat.detail.manager.GroupManagerActivity;
import com.selrilia.qlink.app.main.message.chat.detail.member.MemberActivity;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.veldevel.lib.view.NoScrollGridView;

import java.util.List;
import java.util.Locale;

/**
 * 聊天信息
 */
public class ChatDetailActivity extends BaseActivity implements IChatDetailView, View.OnClickListener {

    private static final String TAG = ChatDetailActivity.class.getSimpleName();

    /**
     * setCount compares the member count against this value: with 29 members the "more" link
     * appears, with 28 it stays hidden.
     */
    public static final int MAX_SHOW_MEMBER = 28;

    private NoScrollGridView mGridView;
    private TextView mMemberMoreView;

    private RelativeLayout mMuteNotificationLayout;
    private SwitchCompat mMuteNotificationSwitch;

    private TextView mClearTv;

    private TextView mQuitTv;
    private RelativeLayout mGroupNameLayout;
    private TextView mGroupNameTv;
    private RelativeLayout mGroupQRCodeLayout;
    private RelativeLayout mGroupAnnouncementLayout;
    private TextView mGroupAnnouncementTv;
    private RelativeLayout mGroupNicknameLayout;
    private TextView mGroupNicknameTv;
    private RelativeLayout mGroupManagerLayout;

    private ChatDetailFriendAdapter mAdapter;
    private ChatDetailPresenter mPresenter;

    /**
     * Both values default to 0 when the extra is missing. For type 0, initData leaves the layout's
     * default visibility, while showLayout treats it like a group.
     */
    private int mRoomId;
    private int mRoomType;
    /**
     * These fields hold the raw values last passed to the setters, not the display text. onClick
     * hands them to the presenter as the current value when an edit starts.
     */
    private String mGroupName;
    private String mGroupAnnouncement;
    private String mGroupNickname;

    /**
     * Puts the room id and type under the same keys that initData reads back.
     */
    public static void startActivity(Context context, int roomId, int roomType) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat_detail);

        mGridView = (NoScrollGridView) findViewById(R.id.chat_detail_friend_gv);
        mMemberMoreView = (TextView) findViewById(R.id.chat_detail_friend_tv);

        mMuteNotificationLayout = (RelativeLayout) findViewById(R.id.chat_detail_mute_notification_layout);
        mMuteNotificationSwitch = (SwitchCompat) findViewById(R.id.chat_detail_mute_notification_switch);

        mClearTv = (TextView) findViewById(R.id.chat_detail_clear_tv);

        mQuitTv = (TextView) findViewById(R.id.chat_detail_quit_tv);
        mGroupNameLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_name_layout);
        mGroupNameTv = (TextView) findViewById(R.id.chat_detail_group_name_tv);
        mGroupQRCodeLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_qrcode_layout);
        mGroupAnnouncementLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_announcement_layout);
        mGroupAnnouncementTv = (TextView) findViewById(R.id.chat_detail_group_announcement_tv);
        mGroupNicknameLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_nickname_layout);
        mGroupNicknameTv = (TextView) findViewById(R.id.chat_detail_group_nickname_tv);
        mGroupManagerLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_manager_layout);
    }

    @Override
    protected void initListener() {
        mGridView.setOnItemClickListener(mItemListener);
        mMemberMoreView.setOnClickListener(this);

        mClearTv.setOnClickListener(this);
        mMuteNotificationSwitch.setOnClickListener(mMuteNotificationListener);

        mQuitTv.setOnClickListener(this);
        mGroupNameLayout.setOnClickListener(this);
        mGroupQRCodeLayout.setOnClickListener(this);
        mGroupAnnouncementLayout.setOnClickListener(this);
        mGroupNicknameLayout.setOnClickListener(this);
        mGroupManagerLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Two of the actions are decimal strings of numeric codes. onReceive compares against the
        // same strings, so both places must change together.
        intentFilter.addAction(String.valueOf(75));
        intentFilter.addAction("com.selrilia.qlink.get.group.info.response");
        intentFilter.addAction("com.selrilia.qlink.chat.info.update");
        intentFilter.addAction("com.selrilia.qlink.friend.update");
        intentFilter.addAction(String.valueOf(102));
        // Only broadcasts sent through LocalBroadcastManager in this process reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mChatDetailReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_details);

        Intent intent = getIntent();
        mRoomId = intent.getIntExtra("room_id", 0);
        mRoomType = intent.getIntExtra("room_type", 0);

        // Type 1 hides quit and mute, type 2 shows them, and any other value keeps the layout's
        // defaults. This code uses mQuitTv, so initView must have run first.
        if (mRoomType == 1) {
            mQuitTv.setVisibility(View.GONE);
            mMuteNotificationLayout.setVisibility(View.GONE);
        } else if (mRoomType == 2) {
            mQuitTv.setVisibility(View.VISIBLE);
            mMuteNotificationLayout.setVisibility(View.VISIBLE);
        }

        // onResume calls onRefresh on the presenter, so it must exist before the first resume.
        mPresenter = new ChatDetailPresenter(this, this);
    }


    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes on every resume, including when the user comes back from the member, manager
        // or other screens started from here.
        mPresenter.onRefresh();
    }

    @Override
    public void onClick(View v) {
        // Only type 2 counts as a group here. The flag decides which statistics page the clear
        // action is logged under.
        boolean isGroup = mRoomType == 2;
        switch (v.getId()) {
            case R.id.chat_detail_clear_tv:
                // 清空聊天记录
                if (isGroup) {
                    DataStatisticsUtil.writeFunctionToDB(
                            DACode.PAGE_QUNLIAO,
                            DACode.FUNCTION_QUNLIAO_QINGCHULIAOTIANJILU,
                            this
                    );
                } else {
                    DataStatisticsUtil.writeFunctionToDB(
                            DACode.PAGE_DANLIAO,
                            DACode.FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU,
                            this
                    );
                }

                // History is cleared only after the user confirms in the dialog. Cancel does
                // nothing.
                CustomDialogFragment.Builder(
                        getString(R.string.qh_clean_chat_),
                        new CustomDialogFragment.DialogListener() {
                            @Override
                            public void onConfirm(View view) {
                                mPresenter.clear();
                            }

                            @Override
                            public void onCancel(View view) {

                            }
                        }
                ).showDialog(getSupportFragmentManager());
                break;
            case R.id.chat_detail_friend_tv:
                // 通过查看更多按钮进入
                MemberActivity.startActivity(this, mRoomId);
                break;

            // Logs the event and then asks for confirmation. The quit request goes out only on
            // confirm, and its result comes back through the broadcast for the first numeric code.
            case R.id.chat_detail_quit_tv:
                DataStatisticsUtil.writeFunctionToDB(
                        DACode.PAGE_QUNLIAO,
                        DACode.FUNCTION_QUNLIAO_TUIQUN,
                        this
                );

                CustomDialogFragment.Builder(
                        getString(R.string.qh_quit_group_chat_),
                        new CustomDialogFragment.DialogListener() {
                            @Override
                            public void onConfirm(View view) {
                                mPresenter.quitRequest();
                            }

                            @Override
                            public void onCancel(View view) {

                            }
                        }
                ).showDialog(getSupportFragmentManager());
                break;
            case R.id.chat_detail_group_name_layout:
                // 修改群名称
                DataStatisticsUtil.writeFunctionToDB(
                        DACode.PAGE_QUNLIAO,
                        DACode.FUNCTION_QUNLIAO_QUNMINGCHENG,
                        this
                );
                // Passes the stored raw value and a field code to the presenter: 1 for the name, 2
                // for the announcement and 3 for the nickname, matching the calls below.
                mPresenter.updateGroupInfo(getGroupName(), 1);
                break;
            case R.id.chat_detail_group_qrcode_layout:
                // 二维码
                DataStatisticsUtil.writeFunctionToDB(
                        DACode.PAGE_QUNLIAO,
                        DACode.FUNCTION_QUNLIAO_QUNERWEIMA,
                        this
                );
                mPresenter.openGroupQRCode();
                break;
            case R.id.chat_detail_group_announcement_layout:
                // 群公告
                DataStatisticsUtil.writeFunctionToDB(
                        DACode.PAGE_QUNLIAO,
                        DACode.FUNCTION_QUNLIAO_QUNGONGGAO,
                        this
                );
                mPresenter.updateGroupInfo(getGroupAnnouncement(), 2);
                break;
            case R.id.chat_detail_group_nickname_layout:
                // 我的昵称
                DataStatisticsUtil.writeFunctionToDB(
                        DACode.PAGE_QUNLIAO,
                        DACode.FUNCTION_QUNLIAO_QUNNICHENG,
                        this
                );
                mPresenter.updateGroupInfo(getGroupNickname(), 3);
                break;
            case R.id.chat_detail_group_manager_layout:
                // 群管理
                DataStatisticsUtil.writeFunctionToDB(
                        DACode.PAGE_QUNLIAO,
                        DACode.FUNCTION_QUNLIAO_QUNGUANLI,
                        this
                );
                GroupManagerActivity.startActivity(this, mRoomId);
                break;

        }
    }

    /**
     * 默认好友图片点击
     */
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid items are either UserInfo members or the marker strings "add" and "del" that
            // draw the action tiles. Any other object, including null, is ignored.
            Object object = mAdapter.getItem(position);
            if (object instanceof UserInfo) {
                // 查看好友
                FriendDetailActivity.startActivity(ChatDetailActivity.this, (UserInfo) object);
            } else if (object instanceof String) {
                String action = (String) object;
                if ("add".equals(action)) {
                    // In a type 1 room the add tile calls joinSelectFriend with code 1; otherwise
                    // it uses code 2. The del tile uses code 3.
                    if (mRoomType == 1) {
                        // 创建群聊
                        mPresenter.joinSelectFriend(1);
                    } else {
                        // 邀请好友
                        DataStatisticsUtil.writeFunctionToDB(
                                DACode.PAGE_QUNLIAO,
                                DACode.FUNCTION_QUNLIAO_YAOQINGXINCHENGYUAN,
                                ChatDetailActivity.this
                        );
                        mPresenter.joinSelectFriend(2);
                    }
                } else if ("del".equals(action)) {
                    // 踢出好友
                    DataStatisticsUtil.writeFunctionToDB(
                            DACode.PAGE_QUNLIAO,
                            DACode.FUNCTION_QUNLIAO_YICHUQUNCHENGYUAN,
                            ChatDetailActivity.this
                    );
                    mPresenter.joinSelectFriend(3);
                }
            }
        }
    };


    @Override
    public void showLayout(int uid) {
        if (mRoomType == 1) {
            mGroupNameLayout.setVisibility(View.GONE);
            mGroupQRCodeLayout.setVisibility(View.GONE);
            mGroupAnnouncementLayout.setVisibility(View.GONE);
            mGroupNicknameLayout.setVisibility(View.GONE);
            mGroupManagerLayout.setVisibility(View.GONE);
        } else {
            mGroupNameLayout.setVisibility(View.VISIBLE);
            mGroupQRCodeLayout.setVisibility(View.VISIBLE);
            mGroupAnnouncementLayout.setVisibility(View.VISIBLE);
            mGroupNicknameLayout.setVisibility(View.VISIBLE);
            if (uid == Constant.UID) {
                mGroupManagerLayout.setVisibility(View.VISIBLE);
            } else {
                mGroupManagerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public void setGroupName(String groupName) {
        mGroupName = groupName;
        String displayText;
        if (TextUtils.isEmpty(groupName)) {
            displayText = getString(R.string.qh_not_set);
        } else {
            displayText = groupName;
        }
        mGroupNameTv.setText(displayText);
    }

    @Override
    public String getGroupAnnouncement() {
        return mGroupAnnouncement;
    }

    @Override
    public void setGroupAnnouncement(String groupAnnouncement) {
        mGroupAnnouncement = groupAnnouncement;
        String displayText;
        if (TextUtils.isEmpty(groupAnnouncement)) {
            displayText = getString(R.string.qh_not_set);
        } else {
            displayText = groupAnnouncement;
        }
        mGroupAnnouncementTv.setText(displayText);
    }

    @Override
    public String getGroupNickname() {
        return mGroupNickname;
    }

    @Override
    public void setGroupNickname(String groupNickname) {
        mGroupNickname = groupNickname;
        String displayText;
        if (TextUtils.isEmpty(groupNickname)) {
            displayText = getString(R.string.qh_not_set);
        } else {
            displayText = groupNickname;
        }
        mGroupNicknameTv.setText(displayText);

    }

    @Override
    public void setCount(int count) {
        // The title becomes the details label followed by the count in parentheses; for example, a
        // count of 5 appends "(5)".
        setTitleText(String.format(Locale.getDefault(), "%s(%d)",
                getString(R.string.qh_details), count));

        if (count > MAX_SHOW_MEMBER) {
            // 成员数量大于28时显示查看更多
            mMemberMoreView.setVisibility(View.VISIBLE);
        } else {
            mMemberMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMuteNotification(boolean muteNotification) {
        // Each call logs the mute statistics event and then sets the switch. setChecked does not
        // fire the switch's click listener, so updating it here sends no new request.
        DataStatisticsUtil.writeFunctionToDB(
                DACode.PAGE_QUNLIAO,
                DACode.FUNCTION_QUNLIAO_MIANDARAO,
                this
        );
        mMuteNotificationSwitch.setChecked(muteNotification);
    }

    @Override
    public boolean getMuteNotification() {
        return mMuteNotificationSwitch.isChecked();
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
    public void setAdapter(List<Object> list) {
        if (mAdapter == null) {
            mAdapter = new ChatDetailFriendAdapter(this, list);
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 消息免打扰
     */
    private View.OnClickListener mMuteNotificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A switch toggles itself before its click listener runs, so isChecked already gives
            // the state the user just chose.
            mPresenter.setDisturbRequest(mMuteNotificationSwitch.isChecked());
        }
    };

    private BroadcastReceiver mChatDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The parcelable response is read for every action but used only by the two
            // numeric-code actions, which are skipped when it is missing.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(75).equals(action) && response != null) {
                mPresenter.quitResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.qlink.get.group.info.response".equals(action)) {
                // The group-info action carries its result and seq as plain extras instead. A
                // missing result reads as -1 and a missing seq as 0.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.onRefreshResponse(result, seq);
            } else if (String.valueOf(102).equals(action) && response != null) {
                mPresenter.setDisturbResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.qlink.chat.info.update".equals(action) ||
                    "com.selrilia.qlink.friend.update".equals(action)) {
                // Chat-info and friend update broadcasts both call init on the presenter and
                // ignore any extras.
                mPresenter.init();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The presenter is closed before the receiver is removed. The null check covers a destroy
        // that happens before initData has assigned the presenter.
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChatDetailReceiver);
        super.onDestroy();
    }


}
