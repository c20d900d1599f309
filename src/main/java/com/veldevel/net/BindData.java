package com.veldevel.net;

/**
 * Replaces the bound phone number (or mail) of the logged-in account, checked by an identify code.
 */
public class BindData {

    private int type;
    private String value;
    private String identifyCode;

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }
}
