package com.selrilia.qlink.manager.model.biz;

import java.util.List;

/**
 * The reply texts a robot gives its visitors; implemented by ReceptionEditImp.
 */
public interface IReceptionEdit {

    int getReceptionReplys(long msgId);

    int addReceptionReplyInfo(int type, String text, long msgId);

    int editReceptionReplyInfo(int type, int seq, String text, long msgId);

    int deleteReceptionReplyInfo(List<Integer> seqs, long msgId);
}
