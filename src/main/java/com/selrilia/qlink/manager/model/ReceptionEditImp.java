/*
 * Manages reception reply entries on the server: fetch the list, add one with a type and text,
 * edit one by its seq number, or delete several by seq. Each call passes a payload and the
 * caller's message id to the network API.
 */
package com.selrilia.qlink.manager.model;

import android.text.TextUtils;

import com.selrilia.qlink.manager.model.biz.IReceptionEdit;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public class ReceptionEditImp extends Base implements IReceptionEdit {
    @Override
    public int getReceptionReplys(long msgId) {
        return mNetApi.getReceptionReplys(msgId);
    }

    @Override
    public int addReceptionReplyInfo(int type, String text, long msgId) {
        // Null or empty text returns -1 here and in the edit method, so neither one sends a blank
        // reply.
        if (TextUtils.isEmpty(text)) return -1;
        ReceptionReply receptionReply = new ReceptionReply();
        receptionReply.setType(type);
        receptionReply.setText(text);
        return mNetApi.addReceptionReplyInfo(receptionReply, msgId);
    }

    @Override
    public int editReceptionReplyInfo(int type, int seq, String text, long msgId) {
        if (TextUtils.isEmpty(text)) return -1;
        ReceptionReply receptionReply = new ReceptionReply();
        receptionReply.setType(type);
        receptionReply.setText(text);
        receptionReply.setSeq(seq);
        return mNetApi.editReceptionReplyInfo(receptionReply, msgId);
    }

    @Override
    public int deleteReceptionReplyInfo(List<Integer> seqs, long msgId) {
        // A null or empty seq list returns -1 without sending a request.
        if (seqs == null || seqs.isEmpty()) return -1;
        return mNetApi.deleteReceptionReplyInfo(seqs, msgId);
    }
}
