/*
 * Serves sign-in lookups. It finds a locally stored contact by account string through the friend
 * database singleton, and asks the shared network API for a login SMS code for a phone number,
 * with no checks on either input.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.model.biz.IAuth;

public class AuthImp extends Base implements IAuth {

    private FriendDBManager mFriendDBManager;

    public AuthImp(Context context) {
        mFriendDBManager = FriendDBManager.getInstance(context);
    }

    @Override
    public UserInfo getUserInfo(String account) {
        return mFriendDBManager.queryByAccount(account);
    }

    @Override
    public int getSmsCode(String phone) {
        return mNetApi.onGetLoginIdentify(phone);
    }
}
