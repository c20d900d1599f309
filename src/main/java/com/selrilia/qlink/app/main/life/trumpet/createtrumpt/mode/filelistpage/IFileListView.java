/*
 * The calls the presenter uses to reach the file list screen: its list and refresh views, the
 * shared Page object, the horn and mode names, the edit flag, and the callback that returns a
 * picked file in edit mode.
 */
package com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

/**
 * 文件列表界面
 */
public interface IFileListView extends IBaseView{

    XRecyclerView getXRecylerView();
    PullRefreshLayout getPullRefreshLayout();
    Page getCurrPage();
    void setPage(Page page);
    String getTrumpetName();
    String getModeName();
    boolean getIsEdit();
    void setResultEdit(String path, String type, int id, String mapFileInfo);

}
