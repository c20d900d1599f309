package com.veldevel.net;

/**
 * An account string and its type ("tel", "mail", "qlink_id"; may be null).
 */
public class BaseAccount {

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
