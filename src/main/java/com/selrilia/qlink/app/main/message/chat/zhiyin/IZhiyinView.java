/*
 * View contract the presenter drives, covering room identity, the input text and the chat list,
 * with updates that can scroll to the end or prepend.
 */
package com.selrilia.qlink.app.main.message.chat.zhiyin;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.chat.BaseChat;

import java.util.List;

/**
 * 知音
 */
public interface IZhiyinView extends IBaseView {

    int getRoomId();

    int getRoomType();

    String getContent();

    void setContent(String content);

    List<BaseChat> getList();

    void setAdapter(List<BaseChat> list, boolean moveToLast);

    void addAdapter(List<BaseChat> list, boolean atTop);

    void notifyDataByPosition(int position);
}
