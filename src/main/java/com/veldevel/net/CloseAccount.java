/*
 * Holds a request to close an account: the account string and type, plus the identify code and
 * password that confirm it. Fields stay null until set.
 */
package com.veldevel.net;

/**
 * Closes an account: account string, its type, the identify code and the password.
 */
public class CloseAccount {

    private String account;
    private String accountType;
    /**
     * Sent together with the password, so both checks travel in the same request.
     */
    private String identify;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
