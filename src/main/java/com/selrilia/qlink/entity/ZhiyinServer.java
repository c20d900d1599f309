/*
 * Holds the host, port, result code and token of the FAQ server. Each is set field by field with
 * no checks, so a port of 0 or a null token is stored as given.
 */
package com.selrilia.qlink.entity;

/**
 * Address and token of the zhiyin (FAQ) server.
 */
public class ZhiyinServer {
    private String ip;
    private int port;
    private int result;
    private String token;

    public ZhiyinServer() {
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
