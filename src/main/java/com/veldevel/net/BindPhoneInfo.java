/*
 * Holds a phone-binding request: the phone number, the identify code sent to it, and the account
 * with its type. Fields stay null until set.
 */
package com.veldevel.net;

/**
 * Binds a phone number to an account with the identify code sent to it.
 */
public class BindPhoneInfo {

    private String tel;
    private String accountType;
    private String identify;
    private String account;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * The code the user received on tel; it is sent back together with that same number.
     */
    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
