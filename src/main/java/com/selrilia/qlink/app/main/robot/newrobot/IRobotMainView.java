/*
 * View contract for the robot control screen. RobotMainPresenter reads widgets, the current
 * fragment, the user and the device through these accessors. It drives fragment switching and the
 * device picker through the setters and callbacks.
 */
package com.selrilia.qlink.app.main.robot.newrobot;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.DeviceListDialog;
import com.selrilia.qlink.view.ShowToastImpl;

import java.util.ArrayList;

/**
 * 机器人操作界面的View
 */
public interface IRobotMainView extends ShowToastImpl {

    boolean showToast();

    TextView getLeftBtn();

    TextView getRightBtn();

    /**
     * The presenter compares this with RobotMainActivity.EYE_FRAGMENT and VOICE_FRAGMENT.
     */
    int getCurrentFragment();

    void setCurrentFragment(int currentFragment);

    void setUserInfo(UserInfo info);

    UserInfo getUserInfo();

    void setDeviceInfo(UserInfo info);

    /**
     * May be null; the presenter checks before reading its uid.
     */
    UserInfo getDeviceInfo();

    TextView getRobotName();

    void switchToEyeFragment();

    void switchToVoiceFragment();

    int getCmdVersion();

    void setCmdVersion(int version);

    void setDeviceListView(RecyclerView listView);

    RecyclerView getDeviceListView();

    void setDeviceList(ArrayList<UserInfo> infos);

    void setDeviceDialog(DeviceListDialog deviceDialog);

    DeviceListDialog getDeviceDialog();

    TextView getLoadingMessage();

    ImageButton getRetryBtn();

    void onDeviceChange(UserInfo info);

    void onSwitchContainer(boolean isEyeFragment);

    void switchFragment(boolean showEye);

    /**
     * Its layout params are cast to LinearLayout.LayoutParams, so the container must sit inside a
     * LinearLayout.
     */
    FrameLayout getEyeContainer();

    /**
     * The height in its layout params is used as a pixel height when the view is placed above the
     * keyboard.
     */
    View getVoiceInputText();

    View getHeaderLayout();

    EditText getVoiceInputEditText();

    void setInputShowFlag(boolean inputShow);

    VoiceCmdFragment getCurrentVoiceCmdFragment();

    String getCurrentVoiceText();

    DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener();

    View.OnClickListener getOnclickListener();
}
