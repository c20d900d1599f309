/*
 * Lets MyCenterPresenter hand menu rows and user info to the page, read the user info back, fill
 * the nickname, count and avatar views directly, and show or hide a progress dialog.
 */
package com.selrilia.qlink.app.main.me;

import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.MenuItem;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.ShowToastImpl;

import java.util.ArrayList;

/**
 * View of the "me" page, driven by MyCenterPresenter.
 */
public interface IMyCenterView extends IBaseView, ShowToastImpl {

    void setMenuList(ArrayList<MenuItem> menuList);

    void setUserInfo(UserInfo userInfo);

    UserInfo getUserInfo();

    TextView getFriendNumTv();

    TextView getDeviceNumTv();

    TextView getNickNameTv();

    ImageView getPhotoView();

    void showDialog();

    void hideDialog();
}
