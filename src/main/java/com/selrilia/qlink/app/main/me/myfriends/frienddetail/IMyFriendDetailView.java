/*
 * Declares what MyFriendDetailPresenter needs from the friend-detail screen: widget getters it
 * fills directly, a slot holding the shown UserInfo, and toasts from ShowToastImpl.
 */
package com.selrilia.qlink.app.main.me.myfriends.frienddetail;

import android.widget.Button;
import android.widget.TextView;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.ShowToastImpl;
import com.veldevel.lib.view.CircleImageView;

public interface IMyFriendDetailView extends ShowToastImpl{

    TextView  getTitleTv();

    void setUserInfo(UserInfo userInfo);

    UserInfo getUserInfo();

    CircleImageView getPhotoView();

    TextView getRemark();

    TextView getAccount();

    TextView getNickName();

    Button getSendBtn();

    TextView getMoreTv();
}
