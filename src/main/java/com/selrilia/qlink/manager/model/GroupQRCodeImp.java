/*
 * Sends a QR code request for the given group id and message id through the network API and
 * returns its int result.
 */
package com.selrilia.qlink.manager.model;

import com.selrilia.qlink.manager.model.biz.IGroupQRCode;

public class GroupQRCodeImp extends Base implements IGroupQRCode {

    @Override
    public int createGroupQRCode(int groupId, long msgId) {
        return mNetApi.createGroupQRCode(groupId, msgId);
    }
}
