/*
 * Builds the "me" page and leaves loading and navigation to MyCenterPresenter. initData creates
 * the presenter and calls doInit, and reloadData runs each time the page becomes visible, either
 * through onResume while not hidden or through onHiddenChanged to shown. The presenter answers
 * through setMenuList and setUserInfo and fills the nickname, count and avatar views it gets from
 * the getters. The stored user info decides where a tap on the user area goes.
 */
package com.selrilia.qlink.app.main.me;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.entity.MenuItem;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.PermissionRequestUtil;

import java.util.ArrayList;

/**
 * The "me" tab of the main screen: my avatar and nickname, the numbers of my friends and
 * devices, and the menu. The data is read again whenever the tab is shown.
 */
public class MyCenterFragment extends BaseFragment implements IMyCenterView, View.OnClickListener {

    private ImageView mPhotoView;
    private TextView mNickNameTv;
    private TextView mFriendNumTv;
    private TextView mDeviceNumTv;
    private RecyclerView mMenuView;
    private MyCenterPresenter mPresenter;
    /**
     * The last user info from the presenter; null until setUserInfo first runs.
     */
    private UserInfo mUserInfo;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mycenter, container, false);
        mPhotoView = (ImageView) view.findViewById(R.id.mycenter_photo_iv);
        mNickNameTv = (TextView) view.findViewById(R.id.mycenter_nickname_tv);
        mFriendNumTv = (TextView) view.findViewById(R.id.mycenter_friend_num_tv);
        mDeviceNumTv = (TextView) view.findViewById(R.id.mycenter_device_num_tv);
        mMenuView = (RecyclerView) view.findViewById(R.id.mycenter_menu_rv);
        return view;
    }

    @Override
    protected void initListener() {
        mBaseView.findViewById(R.id.mycenter_user_layout).setOnClickListener(this);
        mBaseView.findViewById(R.id.mycenter_friend_layout).setOnClickListener(this);
        mBaseView.findViewById(R.id.mycenter_device_layout).setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.mycenter_title));
        mMenuView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPresenter = new MyCenterPresenter(getActivity(), this);
        mPresenter.doInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is not reloaded on resume; onHiddenChanged reloads it when it is shown
        // again.
        if (!isHidden()) {
            mPresenter.reloadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mPresenter.reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mycenter_user_layout:
                // uid 0: nobody is logged in any more.
                if (mUserInfo != null && mUserInfo.getUid() <= 0) {
                    // Only a known uid of 0 or less goes to login; before any user info arrives
                    // (null), the tap goes to my info.
                    mPresenter.goLogin();
                } else {
                    mPresenter.goMyInfo();
                }
                break;
            case R.id.mycenter_friend_layout:
                mPresenter.goMyFriends();
                break;
            case R.id.mycenter_device_layout:
                mPresenter.goMyDevices();
                break;
        }
    }

    @Override
    public void setMenuList(ArrayList<MenuItem> menuList) {
        // Each menu from the presenter gets a new adapter that replaces the old one.
        MenuAdapter adapter = new MenuAdapter(menuList);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<MenuItem>() {
            @Override
            public void onItemClick(View view, int position, MenuItem item) {
                mPresenter.clickmenuItem(position, item);
            }
        });
        mMenuView.setAdapter(adapter);
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        // mUserInfo is stored first, so getUserInfo already returns the new value when the
        // presenter sets the nickname.
        mPresenter.setUserNickName();
        // The avatar is kept on the external storage.
        if (PermissionRequestUtil.judgePermissionOver23(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MyCenterPresenter.CODE_MYCENTER_PERMISSION)) {
            // When the permission check returns false, the avatar isn't loaded here; the
            // permission answer reaches the presenter through onRequestPermissionsResult.
            mPresenter.loadUserPhoto(userInfo.getUid(), userInfo.getAvatarId());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter gets every request code with its grant results and picks the one it asked
        // for.
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public TextView getFriendNumTv() {
        return mFriendNumTv;
    }

    @Override
    public TextView getDeviceNumTv() {
        return mDeviceNumTv;
    }

    @Override
    public TextView getNickNameTv() {
        return mNickNameTv;
    }

    @Override
    public ImageView getPhotoView() {
        return mPhotoView;
    }

    @Override
    public void show(String msg) {
        showMsg(msg);
    }

    @Override
    public void hideDialog() {
        dismissDialog();
    }

    @Override
    protected void readData(Bundle bundle) {
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPresenter is null only if initData never ran.
        if (mPresenter != null) {
            mPresenter.close();
        }
    }

    /**
     * Rows of the menu: icon and name.
     */
    private class MenuAdapter extends BaseAdapter<MenuItem> {

        MenuAdapter(ArrayList<MenuItem> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(createView(parent, R.layout.item_mycenter_menu)) {
            };
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so a row that moved still maps to its
                    // current item; NO_POSITION, as during a layout change, is ignored.
                    int position = holder.getLayoutPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(v, position, mList.get(position));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row's views are looked up again on each bind, since the holder keeps no
            // references to them.
            MenuItem item = mList.get(position);
            ((ImageView) holder.itemView.findViewById(R.id.menu_logo_iv)).setImageResource(item.menuLogo);
            ((TextView) holder.itemView.findViewById(R.id.menu_name_tv)).setText(item.menuName);
        }
    }
}
