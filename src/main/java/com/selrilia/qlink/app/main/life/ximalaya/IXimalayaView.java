/*
 * Gives the presenter the activity's list view and loading-dialog controls.
 */
package com.selrilia.qlink.app.main.life.ximalaya;

import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public interface IXimalayaView {
    XRecyclerView getRecycleView();

    void showXimaDialog();

    void closeXimaDialog();
}
