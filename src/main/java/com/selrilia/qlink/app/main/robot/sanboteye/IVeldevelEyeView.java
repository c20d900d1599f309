package com.selrilia.qlink.app.main.robot.sanboteye;

import android.support.v4.app.Fragment;

import com.selrilia.qlink.entity.EyeMenuBean;
import com.selrilia.qlink.entity.FragmentCallBack;
import com.selrilia.qlink.entity.onGetVideoState;
import com.selrilia.qlink.view.CircleMenu;
import com.selrilia.qlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IVeldevelEyeView extends ShowToastImpl {

    /**
     * The presenter reads VeldevelEyePresenter.DEFAULT_FRAGMENT (-1) here as "no menu fragment shown
     * yet", so it has no previous fragment to hide.
     */
    int getPortMenuIndex();

    void setPortMenuIndex(int portMenuIndex);

    void setMenuList(ArrayList<EyeMenuBean> list);

    void notifyMenuData(int selectIndex);

    Fragment[] getMenuFragList();

    onGetVideoState getVideoState();

    CircleMenu getCircleMenu();

    boolean getLightOpen();

    ArrayList<EyeMenuBean> getMenuList();

    FragmentCallBack getCallBack();

    void setLightOpen(boolean b);
}
