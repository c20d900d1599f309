package com.veldevel.net;

/**
 * Login or password check request: account string, its type and the password.
 */
public class LoginAccount {

    private String accountType;
    private String account;
    private String password;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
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
}
