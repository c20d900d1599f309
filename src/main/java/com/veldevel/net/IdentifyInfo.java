package com.veldevel.net;

/**
 * Login by identify code: phone number, the code and the area code.
 */
public class IdentifyInfo {

    private int areaCode;
    private String identify;
    private String tel;

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
