/*
 * Contract for the nearby-people screen: the presenter hands it a list to show and asks it to
 * redraw.
 */
package com.selrilia.qlink.app.main.message.chat.near;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.Near;

import java.util.List;

/**
 * 附近的人
 */
public interface INearView extends IBaseView {

    /**
     * @param list 列表对象，之后会被排序
     */
    void setAdapter(List<Near> list);

    void notifyData();
}
