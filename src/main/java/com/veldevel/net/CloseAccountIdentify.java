package com.veldevel.net;

/**
 * Request for the identify code that confirms closing an account.
 */
public class CloseAccountIdentify {

    private String account;
    private String accountType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
