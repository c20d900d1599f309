package com.selrilia.qlink.app.main.life;

import com.selrilia.qlink.R;

/**
 * Shared state and tables of the life page: the robot chosen on it, the two app grids (icon when
 * operable, grey icon, name and the robot package each cell stands for, all parallel by index) and
 * the app market addresses.
 */
public class LifeConstant {
    /**
     * Uid of the robot chosen on the life page; -1 while none is chosen.
     */
    public static int CURRENT_UID = -1;
    public static String CURRENT_ROBOT_TYPE = "";

    /**
     * "result" value of a robot reply that reports success.
     */
    public static final int CMD_RET_SUCCESS = 1;

    /**
     * Robot package of the Ximalaya app; its tile opens the album screen instead of the robot app.
     */
    public static String XIMALAYA = "com.ximalaya.ting.android";

    // Basic apps: schedule, notepad, horn
    public static int[] icon = {R.mipmap.schedule_icon, R.mipmap.save_icon, R.mipmap.laba_icon};
    public static int[] icon_unoper = {R.mipmap.schedule_unoperate_icon, R.mipmap.save_unoperate_icon, R.mipmap.laba_unoperate_icon};
    public static int[] iconName = {R.string.recent_use_schedule, R.string.life_app_notepad, R.string.recent_use_horn};
    public static String[] basicAppList_1 = {"com.veldevel.schedule", "com.veldevel.notepad", "com.veldevel.horn"};

    // Life apps: film, music, dance, projector, who is undercover, cruise, charge, contact, reception
    public static int[] lifeAppsIcon = {R.mipmap.film_icon, R.mipmap.music_icon, R.mipmap.dance_icon,
            R.mipmap.projector_icon, R.mipmap.duck_icon, R.mipmap.cruise_icon, R.mipmap.charge_icon,
            R.mipmap.contact_icon, R.mipmap.reception_icon};
    public static int[] lifeAppsIconUnOperate = {R.mipmap.film_unoperate_icon, R.mipmap.music_unoperate_icon,
            R.mipmap.dance_unoperate_icon, R.mipmap.projector_unoperate_icon, R.mipmap.duck_unoperate_icon,
            R.mipmap.cruise_unoperate_icon, R.mipmap.charge_unoperate_icon, R.mipmap.contact_unoperate_icon,
            R.mipmap.unreception_icon};
    public static int[] lifeAppsIconName = {R.string.life_app_film, R.string.life_app_music, R.string.life_app_dance,
            R.string.life_app_projector, R.string.life_app_undercover, R.string.recent_use_freewalk,
            R.string.voice_operate_info_23_1, R.string.life_app_contact, R.string.reception};
    public static String[] basicAppList_2 = {"com.veldevel.film", "com.veldevel.music", "com.veldevel.dance",
            "com.veldevel.projector", "com.veldevel.undercover", "com.veldevel.cruise", "com.veldevel.charge",
            "com.veldevel.contact", "com.veldevel.reception"};

    // Life apps of the Nano robot: music, cruise, charge, contact
    public static int[] NanoLifeAppsIcon = {R.mipmap.music_icon, R.mipmap.cruise_icon, R.mipmap.charge_icon, R.mipmap.contact_icon};
    public static int[] NanoLifeAppsIconUnOperate = {R.mipmap.music_unoperate_icon, R.mipmap.cruise_unoperate_icon,
            R.mipmap.charge_unoperate_icon, R.mipmap.contact_unoperate_icon};
    public static int[] NanoLifeAppsIconName = {R.string.life_app_music, R.string.recent_use_freewalk,
            R.string.voice_operate_info_23_1, R.string.life_app_contact};
    public static String[] NanoBasicAppList_2 = {"com.veldevel.music", "com.veldevel.cruise", "com.veldevel.charge",
            "com.veldevel.contact"};

    // App market paths, appended to LifeUtil.getMarketPath; "&lang=..&page=.." is appended to them
    public static final String APP_MARKET_INDEX_URL = "appIndex?client=robot";
    public static final String APP_NEW_RECOMMAND_URL = "appList?typeId=1";
    public static final String APP_SOCIAL_COMMUNICATION_URL = "appList?typeId=2";
    public static final String APP_PRACTICAL_LIFE_URL = "appList?typeId=3";
    public static final String APP_MEDIA_PLAY_URL = "appList?typeId=4";
    public static final String APP_ENTERTAIN_URL = "appList?typeId=5";
    public static final String APP_READNEWS_URL = "appList?typeId=6";
    public static final String APP_TRIP_URL = "appList?typeId=7";
    public static final String APP_STUDY_URL = "appList?typeId=8";
    public static final String APP_FINANCE_URL = "appList?typeId=9";
    public static final String APP_SYSTEM_URL = "appList?typeId=10";
}
