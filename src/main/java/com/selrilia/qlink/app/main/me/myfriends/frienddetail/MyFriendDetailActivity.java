/*
 * Shows one friend's profile and hands user actions to MyFriendDetailPresenter, serving as the
 * view the presenter reads and writes. initView finds the widgets, and initListener routes back,
 * send-message and more-setting taps to this class's onClick. initData creates the presenter and
 * has it fill the widgets from the launching intent. The presenter keeps the shown UserInfo here
 * through setUserInfo. Results from screens it starts return via onActivityResult and are passed
 * on to it.
 */
package com.selrilia.qlink.app.main.me.myfriends.frienddetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.lib.view.CircleImageView;

public class MyFriendDetailActivity extends BaseActivity implements IMyFriendDetailView, View.OnClickListener
{
    private MyFriendDetailPresenter mPresenter;

    // (请求头、返回、标题)
    private ImageView mBackView;
    private TextView mTitleTv;
    /**
     * Friend being shown; stays null until the presenter finds one in the launching intent.
     */
    private UserInfo mUserInfo;

    private CircleImageView mPhotoImage;// 头像
    private TextView mRemark;// 备注
    private TextView mAccount;// 账号
    private TextView mNickName;// 昵称
    private Button mSendMesBtn;// 发消息
    private TextView mMoreTv;

    @Override
    public void show(String msg)
    {
        super.showMsg(msg);
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_frienddetail);

        // mRemark is bound to nickname_id and mNickName to user_alias. The presenter writes remark
        // and nickname text through these getters, so this mapping must stay in step with the
        // layout.
        mRemark = (TextView) findViewById(R.id.nickname_id);
        mAccount = (TextView) findViewById(R.id.account);
        mNickName = (TextView) findViewById(R.id.user_alias);
        mSendMesBtn = (Button) findViewById(R.id.sendmessage_btn);
        mPhotoImage = (CircleImageView) findViewById(R.id.photo_id);


        // The back, title and more-setting controls sit inside the header view, so they are looked
        // up within it.
        View headerView = findViewById(R.id.header_view);
        mBackView = (ImageView) headerView.findViewById(R.id.header_back_iv);
        mTitleTv = (TextView) headerView.findViewById(R.id.header_title_tv);
        // The header's save_btn serves as the more-setting link; the presenter sets its text.
        mMoreTv = (TextView) headerView.findViewById(R.id.save_btn);
    }

    @Override
    protected void initReceiver()
    {

    }

    @Override
    protected void initListener()
    {
        mBackView.setOnClickListener(this);
        mSendMesBtn.setOnClickListener(this);
        mMoreTv.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // The presenter uses the widgets found in initView straight away, so initView must have
        // run before this.
        mPresenter = new MyFriendDetailPresenter(this, this);
        mPresenter.doInit(getIntent());
    }


    @Override
    public TextView getTitleTv()
    {
        return mTitleTv;
    }

    @Override
    public void onClick(View v)
    {
        // Only these three views get this listener; any other id is ignored.
        switch (v.getId())
        {
            case R.id.sendmessage_btn: //发消息
                mPresenter.goSendMessage();
                break;
            case R.id.header_back_iv: //返回

                mPresenter.doBack(this);
                break;

            case R.id.save_btn:
                mPresenter.doMore();

                break;
        }
    }

    @Override
    public TextView getMoreTv()
    {
        return mMoreTv;
    }

    @Override
    public void setUserInfo(UserInfo userInfo)
    {
        this.mUserInfo = userInfo;
    }

    @Override
    public UserInfo getUserInfo()
    {
        return mUserInfo;
    }

    @Override
    public CircleImageView getPhotoView()
    {
        return mPhotoImage;
    }

    @Override
    public TextView getRemark()
    {
        return mRemark;
    }

    @Override
    public TextView getAccount()
    {
        return mAccount;
    }

    @Override
    public TextView getNickName()
    {
        return mNickName;
    }

    @Override
    public Button getSendBtn()
    {
        return mSendMesBtn;
    }

    @Override
    protected void saveData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Arguments go in the presenter's order (data, resultCode, requestCode), which differs
        // from this method's own order.
        mPresenter.onActivityResult(data,resultCode,requestCode);

    }
}
