package com.selrilia.qlink.manager.model.biz;

/**
 * Asks for the QR code of a group; implemented by GroupQRCodeImp.
 */
public interface IGroupQRCode {

    int createGroupQRCode(int groupId, long msgId);
}
