package com.veldevel.net;

/**
 * Request for a registration identify code: the account to create, its phone number and the area code.
 */
public class AccountIdentify {

    private String account;
    private String tel;
    private int areaCode;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }
}
