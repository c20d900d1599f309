package com.selrilia.qlink.app.main.me.wxpay;

/**
 * WeChat pay settings and the pay server's addresses.
 */
public class WXConstants {
    /**
     * App id of the last pay request, set by PayActivity from the server's answer.
     */
    public static String APP_ID = "";

    public static final String BASE_PAY_URL_ONLINE = "http://pay.example/";
    public static final String BASE_PAY_URL_TEST = "http://pay-test.example/";
    /**
     * Orders of a user: POST form uid, lang.
     */
    public static final String QUERY_ALL_ORDER = "order/queryAllOrder";
}
