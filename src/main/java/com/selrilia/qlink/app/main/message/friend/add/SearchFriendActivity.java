/*
 * Sends a friend request for an entered account. addFriend first looks the account up to a user
 * id, then shows a progress dialog and broadcasts an add request tagged with a new sequence
 * number. The receiver accepts only the reply carrying that number, closes the dialog and shows
 * either the success text or the mapped error.
 */
package com.selrilia.qlink.app.main.message.friend.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.SearchFriendImp;
import com.selrilia.qlink.manager.model.biz.ISearchFriend;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.GetUID;

/**
 * 按账号添加好友
 */
public class SearchFriendActivity extends BaseActivity {
    private static final String TAG = "SearchFriendActivity";

    private EditText mAccountEt;
    private ISearchFriend mISearchFriend;
    /**
     * Holds -1 until a request is sent; a reply missing its seq extra reads 0 and does not match
     * it.
     */
    private long mSeq = -1;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SearchFriendActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_friend);
        mAccountEt = (EditText) findViewById(R.id.search_friend_et);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.search_friend_add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so an account of only spaces counts as empty.
                addFriend(mAccountEt.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter("com.selrilia.qlink.add.be.friend.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_add_friend);
        mISearchFriend = new SearchFriendImp(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private void addFriend(String account) {
        if (TextUtils.isEmpty(account)) {
            showMsg(R.string.qh_account_not_empty);
            return;
        }
        // Account type is derived from the entered text, and the lookup returns its result
        // directly before any dialog is shown.
        GetUID getUID = mISearchFriend.getUidByAccount(account, AndroidUtil.getAccountType(account));
        // A non-zero lookup result stops here with the mapped message and leaves mSeq unchanged.
        if (getUID.getResult() != 0) {
            showMsg(ErrorMsgManager.getString(this, getUID.getResult()));
            return;
        }
        // The new sequence number is stored before the broadcast so its reply can be recognized.
        mSeq = AndroidUtil.getSEQ();
        showDialog();
        BroadcastManager.addBeFriendRequest(this, getUID.getUid(), mSeq);
    }

    private BroadcastReceiver mSearchFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies to other requests are ignored and leave the dialog showing.
            if (intent.getLongExtra("seq", 0) != mSeq) {
                return;
            }
            dismissDialog();
            int result = intent.getIntExtra("result", -1);
            // 0 shows the success text; any other code is turned into its error message.
            showMsg(result == 0 ? getString(R.string.add_req_send_success) : ErrorMsgManager.getString(SearchFriendActivity.this, result));
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is removed before the base class finishes destroying the screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchFriendReceiver);
        super.onDestroy();
    }
}
