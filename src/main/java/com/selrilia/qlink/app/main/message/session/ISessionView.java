/*
 * The view SessionPresenter fills with finished, date-sorted session rows on the main thread.
 */
package com.selrilia.qlink.app.main.message.session;

import com.selrilia.qlink.app.base.IBaseView;

import java.util.List;

/**
 * 会话列表
 */
public interface ISessionView extends IBaseView {

    void setAdapter(List<SessionAdapter.Item> list);
}
