/*
 * Supplies the life page's data: the robot list from FriendDBManager, two rows of app launchers,
 * and the icon grid. Each launcher is a BasicAppParcel wrapping an Intent whose target getTarget
 * picks from a package name in LifeConstant. The icon grid is a list of maps built from
 * LifeConstant's parallel icon and name arrays.
 */
package com.selrilia.qlink.app.main.life.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifePresenter;
import com.selrilia.qlink.app.main.life.calendar.CalendarActivity;
import com.selrilia.qlink.app.main.life.charge.ChargeActivity;
import com.selrilia.qlink.app.main.life.devicefriends.DevFriendActivity;
import com.selrilia.qlink.app.main.life.moreinstalled.InstalledMoreActivity;
import com.selrilia.qlink.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.selrilia.qlink.app.main.life.trumpet.SmallHornActivity;
import com.selrilia.qlink.app.main.life.util.BasicAppParcel;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robots come from the friend database; each grid cell opens the phone screen of its robot app.
 * Robot apps with no phone screen open the list of the robot's apps, where they can be opened on
 * the robot.
 */
public class LifeModelImpl implements ILifeModel {
    private LifePresenter mPresenter;
    private Context mContext;

    public LifeModelImpl(LifePresenter presenter, Context context) {
        mPresenter = presenter;
        mContext = context;
    }

    @Override
    public List<UserInfo> getRobotList() {
        return FriendDBManager.getInstance(mContext).queryAllRobot(mContext);
    }

    @Override
    public ArrayList<BasicAppParcel> initRecentData1(Activity activity) {
        ArrayList<BasicAppParcel> list = new ArrayList<>();
        // One parcel per package, in the order of the constant list.
        for (String pkg : LifeConstant.basicAppList_1) {
            // Only the target class goes into the Intent; the package name is not added.
            list.add(new BasicAppParcel(new Intent(activity, getTarget(pkg))));
        }
        return list;
    }

    @Override
    public ArrayList<BasicAppParcel> initRecentData2(Activity activity) {
        ArrayList<BasicAppParcel> list = new ArrayList<>();
        for (String pkg : LifeConstant.basicAppList_2) {
            list.add(new BasicAppParcel(new Intent(activity, getTarget(pkg))));
        }
        return list;
    }

    private Class<?> getTarget(String pkg) {
        // The literal is on the left, so a null package falls through to the default instead of
        // throwing.
        if ("com.veldevel.schedule".equals(pkg)) {
            return CalendarActivity.class;
        } else if ("com.veldevel.horn".equals(pkg)) {
            return SmallHornActivity.class;
        } else if ("com.veldevel.charge".equals(pkg)) {
            return ChargeActivity.class;
        } else if ("com.veldevel.contact".equals(pkg)) {
            return DevFriendActivity.class;
        } else if ("com.veldevel.reception".equals(pkg)) {
            return ReceptionVoiceActivity.class;
        }
        // Every package not matched above, including null, opens InstalledMoreActivity.
        return InstalledMoreActivity.class;
    }

    @Override
    public List<Map<String, Object>> getAllDataFromLocal() {
        List<Map<String, Object>> list = new ArrayList<>();
        // icon and iconName are read by the same index, as are lifeAppsIcon and lifeAppsIconName,
        // so a name array shorter than its icon array throws. Example: 3 icons and 2 life apps
        // give 5 maps, with the life apps at 3 and 4.
        for (int i = 0; i < LifeConstant.icon.length; i++) {
            list.add(item(LifeConstant.icon[i], LifeConstant.iconName[i]));
        }
        for (int i = 0; i < LifeConstant.lifeAppsIcon.length; i++) {
            list.add(item(LifeConstant.lifeAppsIcon[i], LifeConstant.lifeAppsIconName[i]));
        }
        return list;
    }

    /**
     * image keeps the resource id as an Integer; text is the name resolved at this point through
     * mContext.
     */
    private Map<String, Object> item(int image, int text) {
        Map<String, Object> map = new HashMap<>();
        map.put("image", image);
        map.put("text", mContext.getString(text));
        return map;
    }
}
