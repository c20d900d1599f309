package com.selrilia.qlink.entity;

/**
 * Outcome of a video operation; reasonCode tells why it failed.
 */
public class OperateResult {
    public boolean isSuccess;
    public int reasonCode;
}
