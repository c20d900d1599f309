/*
 * Plain holder for one order. OrderPresenter fills it from each JSON entry of the order query, and
 * OrderAdapter and OrderDetailActivity read it. Every member is a plain getter or setter with no
 * checks.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import com.selrilia.qlink.entity.UserInfo;

import java.math.BigInteger;

public class OrderItem {
    /**
     * Numeric id taken from the "did" field. OrderPresenter compares it with UserInfo.getUid when
     * it fills in user data later.
     */
    private int did;
    private String goods;
    /**
     * Order total in cents, taken from "order_amount".
     */
    private int feed;
    /**
     * Payment time in seconds, taken from "pay_time"; OrderDetailActivity multiplies it by 1000
     * before passing it to DateUtil.
     */
    private int payTime;
    private String payName;
    private String payNameEN;
    private String end;
    /**
     * Set by OrderAdapter at each bind to the row's adapter position.
     */
    private int position;
    private String devId;
    /**
     * Parsed from "order_sn" as a BigInteger, so order numbers beyond the range of long still fit.
     */
    private BigInteger orderNo;
    /**
     * OrderAdapter shows status 1 as paid and every other value as unpaid.
     */
    private int orderStatus;
    private int payStatus;
    /**
     * Stays null until it is found in the friend database or filled in by
     * OrderPresenter.updateUserInfo.
     */
    private UserInfo userInfo;

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public int getFeed() {
        return feed;
    }

    public void setFeed(int feed) {
        this.feed = feed;
    }

    public int getPayTime() {
        return payTime;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getPosition() {
        return position;
    }

    public String getDevId() {

        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public BigInteger getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(BigInteger orderNo) {
        this.orderNo = orderNo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPayNameEN() {
        return payNameEN;
    }

    public void setPayNameEN(String payNameEN) {
        this.payNameEN = payNameEN;
    }
}
