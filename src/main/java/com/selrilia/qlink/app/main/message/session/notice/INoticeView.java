/*
 * View contract for the friend-verification list; the presenter pushes each loaded list of notices
 * through setAdapter.
 */
package com.selrilia.qlink.app.main.message.session.notice;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.Notice;

import java.util.List;

/**
 * 好友验证消息
 */
public interface INoticeView extends IBaseView {

    void setAdapter(List<Notice> list);
}
