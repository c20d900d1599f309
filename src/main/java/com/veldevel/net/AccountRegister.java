/*
 * Holds a registration request that is filled field by field through setters. Nothing here is
 * required or checked, so the strings stay null and the area code stays 0 until a caller sets
 * them.
 */
package com.veldevel.net;

/**
 * Request to register a new account with the identify code sent to its phone.
 */
public class AccountRegister {

    private String tel;
    private String account;
    private String password;
    private String identify;
    private String accountType;
    /**
     * An int kept apart from tel, so the phone number string carries no area prefix of its own; it
     * defaults to 0 when never set.
     */
    private int areaCode;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    /**
     * Only a setter exists for the account type, so this class never reads it back itself.
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }
}
