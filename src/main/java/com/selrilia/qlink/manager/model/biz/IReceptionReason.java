package com.selrilia.qlink.manager.model.biz;

/**
 * The answers to a visitor at a robot; implemented by ReceptionReasonImp.
 */
public interface IReceptionReason {

    int receptionMapListRequest(int uid, long msgId);

    int receptionMapSelecetRequest(int uid, int index, String description, long msgId);

    int receptionRefuseRequest(int uid, String description, long msgId);

    int receptionWaitRequest(int uid, String description, long msgId);
}
