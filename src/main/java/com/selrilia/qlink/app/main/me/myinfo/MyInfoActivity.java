/*
 * Fills the account rows from the UserInfo passed as "userinfo", putting each label string before
 * its value and showing a null phone or e-mail as an empty value. A tap on the avatar opens the
 * photo choice at once when PermissionRequestUtil.judgePermissionOver23 returns true for read
 * storage with code 1003; otherwise the choice can still open later from onPermissionReqResult
 * once a grant for that code comes back. A RESULT_OK from PhotoChooseActivity loads the file at
 * "filepath" into the avatar view.
 */
package com.selrilia.qlink.app.main.me.myinfo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.selrilia.qlink.app.main.me.myinfo.closeaccount.CloseAccountActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.util.PermissionRequestUtil;

/**
 * My account ("userinfo"): avatar, nickname, account, phone and e-mail. The avatar opens the
 * photo choice (which needs the storage permission) and shows the chosen picture; the last row
 * leads to closing the account.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, PermissionRequestUtil.PermissionRequestListener {

    /**
     * Request code for the storage permission, checked again in onPermissionReqResult.
     */
    private static final int CODE_MYINFO_PERMISSION = 1003;

    private ImageView mAvatarIv;
    private TextView mNicknameTv;
    private TextView mAccountTv;
    private TextView mTelTv;
    private TextView mEmailTv;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myinfo);
        mAvatarIv = (ImageView) findViewById(R.id.myinfo_avatar_iv);
        mNicknameTv = (TextView) findViewById(R.id.myinfo_nickname_tv);
        mAccountTv = (TextView) findViewById(R.id.myinfo_account_tv);
        mTelTv = (TextView) findViewById(R.id.myinfo_tel_tv);
        mEmailTv = (TextView) findViewById(R.id.myinfo_email_tv);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.myinfo_avatar_layout).setOnClickListener(this);
        findViewById(R.id.myinfo_close_account_tv).setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.my_info);
        UserInfo userInfo = getIntent().getParcelableExtra("userinfo");
        // Without user info only the title is set and the rows keep their layout text.
        if (userInfo == null) {
            return;
        }
        // The default avatar icon is passed along with the user's uid and avatar id.
        NewBitmapManager.loadBitmapForAvatar(this, userInfo.getUid(), userInfo.getAvatarId(), R.mipmap.avatar_default_icon, mAvatarIv);
        mNicknameTv.setText(getString(R.string.nickname) + userInfo.getNickname());
        mAccountTv.setText(getString(R.string.veldevel_account) + userInfo.getAccount());
        // A null phone shows just the label, so the row never reads "null".
        mTelTv.setText(getString(R.string.myinfo_tel) + (userInfo.getTel() == null ? "" : userInfo.getTel()));
        mEmailTv.setText(getString(R.string.myinfo_email) + (userInfo.getEmail() == null ? "" : userInfo.getEmail()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_avatar_layout:
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_MYINFO_PERMISSION)) {
                    PhotoChooseActivity.startActivity(this);
                }
                break;
            case R.id.myinfo_close_account_tv:
                CloseAccountActivity.startActivity(this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are handed to PermissionRequestUtil together with this activity.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean granted) {
        // Results for other request codes are ignored.
        if (requestCode != CODE_MYINFO_PERMISSION) {
            return;
        }
        if (granted) {
            PhotoChooseActivity.startActivity(this);
        } else {
            // A refusal only shows a message; the photo choice stays closed until the next tap.
            showMsg(R.string.permission_is_deny);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice or missing data leaves the current avatar as it is.
        if (requestCode == PhotoChooseActivity.REQUEST_PHOTO_CHOOSE && resultCode == RESULT_OK && data != null) {
            NewBitmapManager.loadBitmap(this, data.getStringExtra("filepath"), R.mipmap.avatar_default_icon, 0, mAvatarIv);
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
