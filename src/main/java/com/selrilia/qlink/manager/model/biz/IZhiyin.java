/*
 * Declares the chat calls for one room, which is always named by a roomId together with a
 * roomType. These cover the room's session, builders for text and zhiyin chat entries, storing an
 * entry, and reading entries by count, by id or by chat type. They also cover saving drafts and
 * read flags, and a zhiyin request whose list of ZhiyinResult is handed to a ResponseListener.
 */
package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.HttpResponse;
import com.selrilia.qlink.entity.ResponseListener;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.ZhiyinResult;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.ZhiyinChat;

import java.util.List;

/**
 * The chat with the zhiyin robot; implemented by ZhiyinImp.
 */
public interface IZhiyin {

    Session getSession(int roomId, int roomType);

    TextChat getTextChat(int roomId, int roomType, String text, boolean isSso);

    ZhiyinChat getZhiyinChat(int roomId, int roomType, List<ZhiyinResult> list, String question);

    long update(BaseChat baseChat);

    List<BaseChat> queryByRoomId(int roomId, int roomType, int size);

    List<BaseChat> queryById(int roomId, int roomType, long id, boolean getNext);

    List<BaseChat> queryChatByType(int roomId, int roomType, int chatType);

    boolean updateDrafts(int roomId, int roomType, String text);

    boolean updateAllRead(int roomId, int roomType);

    void zhiyinRequest(TextChat question, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener);
}
