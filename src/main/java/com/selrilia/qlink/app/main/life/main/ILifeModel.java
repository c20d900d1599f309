package com.selrilia.qlink.app.main.life.main;

import android.app.Activity;

import com.selrilia.qlink.app.main.life.util.BasicAppParcel;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data of the life page: the robots and the app grids.
 */
public interface ILifeModel {
    List<UserInfo> getRobotList();

    ArrayList<BasicAppParcel> initRecentData1(Activity activity);

    ArrayList<BasicAppParcel> initRecentData2(Activity activity);

    List<Map<String, Object>> getAllDataFromLocal();
}
