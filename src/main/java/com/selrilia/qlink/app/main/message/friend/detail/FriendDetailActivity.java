/*
 * Opens the friend profile screen by reusing MyFriendDetailActivity's screen unchanged;
 * startActivity only packs the given UserInfo into the intent under the "userinfo" extra.
 */
package com.selrilia.qlink.app.main.message.friend.detail;

import android.content.Context;
import android.content.Intent;

import com.selrilia.qlink.app.main.me.myfriends.frienddetail.MyFriendDetailActivity;
import com.selrilia.qlink.entity.UserInfo;

/**
 * 用户资料，与"我的好友"详情同一界面
 */
public class FriendDetailActivity extends MyFriendDetailActivity {

    public static void startActivity(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        intent.putExtra("userinfo", userInfo);
        context.startActivity(intent);
    }
}
