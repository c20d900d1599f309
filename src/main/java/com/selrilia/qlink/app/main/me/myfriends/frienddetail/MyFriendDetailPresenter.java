/*
 * Fills the friend-detail screen from a UserInfo carried in the launching intent and handles its
 * actions: opening a chat, opening the more-setting screen, and taking back an edited remark.
 * doInit sets the header texts, then readIntent stores the UserInfo in the view and fills the
 * avatar, remark, account and nickname widgets. Later calls read the friend back through the
 * view's getUserInfo, so the view holds the only reference. The more-setting screen is started
 * with request code 206, and only that code with RESULT_OK updates the remark.
 */
package com.selrilia.qlink.app.main.me.myfriends.frienddetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.me.myfriends.moresetting.FriendMoreSetActivity;
import com.selrilia.qlink.app.main.message.chat.ChatActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.util.LogUtils;

public class MyFriendDetailPresenter extends BasePresenter
{
    private IMyFriendDetailView mFriendView;

    public MyFriendDetailPresenter(Context context, IMyFriendDetailView friendView)
    {
        super(context);
        mFriendView = friendView;
    }


    /**
     * Header texts are set before the intent is read, so they appear even when no friend arrives.
     */
    public void doInit(Intent intent)
    {
        setTitleText();
        setMoreView();
        readIntent(intent);
    }

    private void readIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // With no extras, the send button keeps its layout state; with extras but no "userinfo"
        // entry, it is disabled.
        if (bundle != null)
        {
            UserInfo userInfo = bundle.getParcelable("userinfo");
            if (userInfo != null)
            {
                mFriendView.setUserInfo(userInfo);
                setPhotoView();
                setRemark();
                setAccount();
                setUserAlias();

            }
            setBtnEnable(userInfo!=null);
        }
    }

    private void setBtnEnable(boolean enable)
    {
        mFriendView.getSendBtn().setEnabled(enable);
        // A disabled button is dimmed to 30% opacity; an enabled one is fully opaque.
        mFriendView.getSendBtn().setAlpha(enable?1f:0.3f);
    }

    private void setRemark()
    {
        String remark = mFriendView.getUserInfo().getRemark();
        LogUtils.e(null,"remark="+remark);
        // An empty remark is replaced in the UserInfo itself by the nickname, so doMore later
        // passes the nickname as the current remark.
        if (TextUtils.isEmpty(remark))
        {
            mFriendView.getUserInfo().setRemark(mFriendView.getUserInfo().getNickname());
        }
        mFriendView.getRemark().setText(mFriendView.getUserInfo().getRemark());

    }

    private void setAccount()
    {
        // The label is a localized prefix followed directly by the account value, with no
        // separator added here.
        mFriendView.getAccount().setText(mContext.getString(R.string.veldevel_account) + mFriendView.getUserInfo().getAccount());
    }

    private void setUserAlias()
    {
        mFriendView.getNickName().setText(mContext.getString(R.string.nickname) + mFriendView.getUserInfo().getNickname());
    }

    private void setPhotoView()
    {
        NewBitmapManager.loadBitmapForAvatar(mContext, mFriendView.getUserInfo().getUid(), mFriendView.getUserInfo().getAvatarId(), R.mipmap.avatar_default_icon, mFriendView.getPhotoView());
    }

    private void setTitleText()
    {
        mFriendView.getTitleTv().setText(mContext.getString(R.string.friend_detail));
        mFriendView.getTitleTv().setVisibility(View.VISIBLE);
    }

    private void setMoreView()
    {
        mFriendView.getMoreTv().setText(mContext.getString(R.string.more_setting));
    }

    /**
     * Casts mContext to Activity, so the presenter must be built with an Activity context, as
     * MyFriendDetailActivity does.
     */
    public void goSendMessage(){
        // 1 opens a single (one-to-one) chat
        ChatActivity.startActivity((Activity) mContext, mFriendView.getUserInfo().getUid(), 1);

    }

    public void doMore(){

        // With no friend loaded there is nothing to edit, so the tap is ignored.
        if (mFriendView.getUserInfo() == null)
        {
            return;
        }
        // Passes the current remark and uid under the keys "remark" and "userid"; the request code
        // 206 used below must match the one checked in onActivityResult.
        Intent intent = new Intent(mContext, FriendMoreSetActivity.class);
        intent.putExtra("remark",mFriendView.getUserInfo().getRemark());
        intent.putExtra("userid",mFriendView.getUserInfo().getUid());

        ((Activity)mContext).startActivityForResult(intent,206);
    }

    public void onActivityResult(Intent data,int resultCode,int requestCode){
        // Results from other requests, or a screen closed without RESULT_OK, leave the remark
        // unchanged.
        if(requestCode==206&&resultCode==Activity.RESULT_OK)
        {
            if (data == null)
            {
                return;
            }
            String newReamrk = data.getStringExtra("newremark");
            LogUtils.e(null,"newRemark="+newReamrk);
            // The label and the stored UserInfo are updated together, so a later doMore opens with
            // the edited remark.
            mFriendView.getRemark().setText(newReamrk);
            mFriendView.getUserInfo().setRemark(newReamrk);
        }

    }
}
