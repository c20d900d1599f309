/*
 * Holds one profile, with a getter and setter for each field and a toString for logging. toString
 * prints uid, account, tel, alias, mail, logoUrl, type, accountType and permission, but leaves out
 * sex, birthday, height and weight.
 */
package com.veldevel.net;

/**
 * Base profile of one user or robot as the server keeps it. logoUrl holds the numeric avatar file id;
 * type is "qlink" for people and the model name for robots.
 */
public class BaseInfo {

    private int uid;
    private String account;
    private String tel;
    private String alias;
    /**
     * Numeric profile values default to 0 until set, so an unset value cannot be told apart from a
     * real 0.
     */
    private int sex;
    private String birthday;
    private int height;
    private int weight;
    private String mail;
    /**
     * Kept as a String although the value is a numeric file id; it stays null until set.
     */
    private String logoUrl;
    private String type;
    /**
     * An int here, unlike the String accountType carried by the request classes in this package.
     */
    private int accountType;
    private int permission;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so null strings print as "null" and no exception
        // is thrown.
        return "BaseInfo{uid=" + uid + ", account=" + account + ", tel=" + tel + ", alias=" + alias
                + ", mail=" + mail + ", logoUrl=" + logoUrl + ", type=" + type + ", accountType=" + accountType
                + ", permission=" + permission + "}";
    }
}
