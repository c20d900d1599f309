package com.selrilia.qlink.manager.model.biz;

/**
 * Registers an account and resets a password; implemented by ForgotImp.
 */
public interface IForgot {

    int getSmsCodeByResetPassword(String phone);

    int getSmsCodeByRegister(String account, String phone, int areaCode);

    int resetPassword(String account, String password, String identify, int areaCode);

    int register(String account, String tel, String password, String identify, int areaCode);

    int checkAccount(String account, String accountType);
}
