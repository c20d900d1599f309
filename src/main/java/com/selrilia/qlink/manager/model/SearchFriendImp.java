/*
 * Looks up a uid for an account through the network API and reads a stored friend by uid from the
 * local friend table.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.model.biz.ISearchFriend;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.GetUID;

public class SearchFriendImp extends Base implements ISearchFriend {

    private FriendDBManager mFriendDBManager;

    public SearchFriendImp(Context context) {
        mFriendDBManager = FriendDBManager.getInstance(context);
    }

    @Override
    public GetUID getUidByAccount(String account, String accountType) {
        BaseAccount baseAccount = new BaseAccount();
        baseAccount.setAccountType(accountType);
        baseAccount.setAccount(account);
        // Unlike the request methods elsewhere here, this call takes no message id and returns the
        // GetUID result directly.
        return mNetApi.onGetAccountUId(baseAccount);
    }

    @Override
    public UserInfo queryByUid(int uid) {
        return mFriendDBManager.queryByUid(uid);
    }
}
