/*
 * Reuses the GroupMemberActivity grid to list every member. A tap opens that member's profile
 * instead of returning a pick, and this screen stays open.
 */
package com.selrilia.qlink.app.main.message.chat.detail.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.selrilia.qlink.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.qlink.entity.UserInfo;

/**
 * 全部群成员，点击查看资料
 */
public class MemberActivity extends GroupMemberActivity {

    /**
     * No type extra is sent, so the parent falls back to TYPE_REMIND.
     */
    public static void startActivity(Context context, int roomId) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The parent sets a title first; this call replaces it.
        super.initData(savedInstanceState);
        setTitleText(R.string.qh_group_member);
    }

    @Override
    protected void onSelect(UserInfo userInfo) {
        FriendDetailActivity.startActivity(this, userInfo);
    }
}
