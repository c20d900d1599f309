/*
 * Lets a group admin hand over the group. Tapping the transfer item opens GroupMemberActivity in
 * transfer mode, and the chosen member comes back in onActivityResult. There a confirmation dialog
 * issues the admin change; on a zero result the change is recorded in the chat and the screen
 * closes.
 */
package com.selrilia.qlink.app.main.message.chat.detail.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.dialog.CustomDialogFragment;
import com.selrilia.qlink.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.GroupMemberImp;
import com.selrilia.qlink.manager.model.biz.IGroupMember;
import com.veldevel.lib.util.AndroidUtil;

/**
 * 群管理（群主）：转让群主
 */
public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GroupManagerActivity";

    /**
     * Matched in onActivityResult to pick out the member selection from other results.
     */
    private static final int REQUEST_TRANSFER = 1;

    private IGroupMember mIGroupMember;
    private int mRoomId;

    public static void startActivity(Context context, int roomId) {
        Intent intent = new Intent(context, GroupManagerActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_manager);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.group_manager_transfer_tv).setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_group_manager);
        // A missing extra gives room 0.
        mRoomId = getIntent().getIntExtra("room_id", 0);
        mIGroupMember = new GroupMemberImp(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        // Only the transfer item has this listener, so any click here starts the pick.
        GroupMemberActivity.startActivityForResult(this, mRoomId, GroupMemberActivity.TYPE_TRANSFER, REQUEST_TRANSFER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request or a missing intent ends here without a dialog.
        if (requestCode != REQUEST_TRANSFER || resultCode != RESULT_OK || data == null) {
            return;
        }
        final UserInfo userInfo = data.getParcelableExtra("user_info");
        if (userInfo == null) {
            return;
        }
        CustomDialogFragment.Builder(getString(R.string.qh_transfer_group_), new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                // The seq is not kept, so no reply is matched. The call's own return decides:
                // nonzero shows the mapped error and keeps the screen open.
                int result = mIGroupMember.changeGroupAdmin(mRoomId, userInfo.getUid(), AndroidUtil.getSEQ());
                if (result != 0) {
                    onFailed(ErrorMsgManager.getString(GroupManagerActivity.this, result));
                    return;
                }
                mIGroupMember.saveChat(mRoomId, userInfo.getUid());
                finish();
            }

            @Override
            public void onCancel(View view) {
            }
        }).showDialog(getSupportFragmentManager());
    }
}
