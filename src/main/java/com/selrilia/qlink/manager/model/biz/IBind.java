package com.selrilia.qlink.manager.model.biz;

/**
 * Binds a phone number, or a new account value, to the account; implemented by BindPhoneImp.
 */
public interface IBind {

    int getSmsCodeByBindPhone(String phone, String account, String accountType, String password);

    int bindPhone(String account, String accountType, String phone, String msg_code);

    int checkAccountPassword(String account, String accountType, String password, long SEQ);

    int getNewPhoneIndetify(String phone, long seq);

    int bindNewData(int newType, String newValue, String msgCode, long SEQ);
}
