package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;

/**
 * Looks up a user by account and asks for an SMS code; implemented by AuthImp.
 */
public interface IAuth {

    UserInfo getUserInfo(String account);

    int getSmsCode(String phone);
}
