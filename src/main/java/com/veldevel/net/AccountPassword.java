/*
 * Holds one password-reset request that callers fill through setters and read back through
 * getters. Every field stays null until it is set, and the class checks nothing itself.
 */
package com.veldevel.net;

/**
 * Request to reset a password with an identify code.
 */
public class AccountPassword {

    private String account;
    private String accountType;
    private String password;
    private String identify;

    public String getAccount() {
        return account;
    }

    /**
     * Names the account whose password is being reset; pairs with accountType to say how the
     * string should be read.
     */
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

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
