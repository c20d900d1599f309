/*
 * Holds the host and port of four servers, plus a user id, as plain fields with a getter and
 * setter each. Nothing links the fields, so they can be set in any order and left partly empty.
 */
package com.veldevel.net;

/**
 * Addresses of the servers behind the network library. An instance with nothing set is legal.
 */
public class ServerInfo {

    /**
     * An unset host reads back as null, and an unset port or userId reads back as 0, Java's field
     * defaults. The setters store any value as given.
     */
    private String smsServer;
    private int smsServerPort;
    private String p2pServer;
    private int p2pServerPort;
    private String mpsServer;
    private int mpsServerPort;
    /**
     * The getter and setter names keep this field's leading capitals, as getFAQServer and
     * setFAQServerPort.
     */
    private String FAQServer;
    private int FAQServerPort;
    /**
     * The user id travels with the addresses in the same object and is 0 until it is set.
     */
    private int userId;

    public String getSmsServer() {
        return smsServer;
    }

    public void setSmsServer(String smsServer) {
        this.smsServer = smsServer;
    }

    public int getSmsServerPort() {
        return smsServerPort;
    }

    public void setSmsServerPort(int smsServerPort) {
        this.smsServerPort = smsServerPort;
    }

    public String getP2pServer() {
        return p2pServer;
    }

    public void setP2pServer(String p2pServer) {
        this.p2pServer = p2pServer;
    }

    public int getP2pServerPort() {
        return p2pServerPort;
    }

    public void setP2pServerPort(int p2pServerPort) {
        this.p2pServerPort = p2pServerPort;
    }

    public String getMpsServer() {
        return mpsServer;
    }

    public void setMpsServer(String mpsServer) {
        this.mpsServer = mpsServer;
    }

    public int getMpsServerPort() {
        return mpsServerPort;
    }

    public void setMpsServerPort(int mpsServerPort) {
        this.mpsServerPort = mpsServerPort;
    }

    public String getFAQServer() {
        return FAQServer;
    }

    public void setFAQServer(String FAQServer) {
        this.FAQServer = FAQServer;
    }

    public int getFAQServerPort() {
        return FAQServerPort;
    }

    public void setFAQServerPort(int FAQServerPort) {
        this.FAQServerPort = FAQServerPort;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
