/*
 * Holds the request for a bind identify code: the account, its type, its password and the phone
 * number to bind. All four fields start as null.
 */
package com.veldevel.net;

/**
 * Request for the identify code that binds a phone number to an account.
 */
public class BindIdentifyInfo {

    /**
     * The existing account that the phone number will be attached to, not the phone number itself.
     */
    private String account;
    private String accountType;
    private String password;
    private String tel;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
