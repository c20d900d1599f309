package com.selrilia.qlink.entity;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.me.mps.main.MPSMainActivity;
import com.selrilia.qlink.app.main.me.mysetting.MySettingActivity;
import com.selrilia.qlink.app.main.me.smartforum.MySmartActivity;
import com.selrilia.qlink.app.main.me.wxpay.OrderListActivity;

/**
 * Values shared by the whole app. The fields that are not final are written at run time: the
 * login state by the login manager, the language switches by QHApplication.onKoChange.
 */
public class Constant {
    /**
     * uid of the logged-in user; -1 until a login gives one (0 after a logout). The database
     * managers read and write nothing while it is 0 or below.
     */
    public static int UID = -1;
    public static String ACCOUNT = "";
    /**
     * Only a logout turns this off; the auto login request is dropped while it is false.
     */
    public static boolean AUTO_LOGIN = true;
    /**
     * 0 none, 1 logging in, 2 logged in, 4 login failed, 8 logged out.
     */
    public static int LOGIN_STATE = 0;
    public static boolean IS_CONNECT = false;
    public static boolean IS_VIDEO_LIVE = false;
    public static boolean IS_RECEPTION_VIDEO_LIVE = false;
    /**
     * Room id of the chat that is open, 0 when none is.
     */
    public static int CHAT_ROOM_ID = 0;
    /**
     * Signature time of the cached avatars, set when an avatar changes.
     */
    public static Long BITMAP_MODIFY_TIME = null;
    public static boolean isKO = false;
    public static boolean isNanoVersion = false;

    /**
     * Quick messages put into the robot message table on the first start, title and content at
     * the same index.
     */
    public static final int[] ROBOT_SMS_INITTITLE = {R.string.robot_sms_title_1, R.string.robot_sms_title_2,
            R.string.robot_sms_title_3};
    public static final int[] ROBOT_SMS_INITCONTENT = {R.string.robot_sms_content_1, R.string.robot_sms_content_2,
            R.string.robot_sms_content_3};

    /**
     * Menu of the robot eye screen, in the order foot, head, hand, face, voice.
     */
    public static final int[] EYE_MENU_IMAGE_SELECTED = {R.mipmap.eye_menu_foot_on, R.mipmap.eye_menu_head_on,
            R.mipmap.land_eye_hand_on, R.mipmap.land_eye_moji_on, R.mipmap.land_eye_voice_on};
    public static final int[] EYE_MENU_IMAGE_UN_SELECT = {R.mipmap.eye_menu_foot_off, R.mipmap.eye_menu_head_off,
            R.mipmap.land_eye_hand_off, R.mipmap.land_eye_moji_off, R.mipmap.land_eye_voice_off};
    public static final int[] EYE_MENU_NAME = {R.string.eye_menu_foot, R.string.eye_menu_head, R.string.eye_menu_hand,
            R.string.eye_menu_face, R.string.eye_menu_voice};

    /**
     * Menu of the "me" page: name, icon, statistics code and screen at the same index.
     */
    public static final int[] MYCENTER_MENU_NAME = {R.string.mycenter_member_center, R.string.center_mps_string,
            R.string.mycenter_my_forum, R.string.settings};
    public static final int[] MYCENTER_MENU_IMAGE = {R.mipmap.member_center, R.mipmap.mycenter_mps,
            R.mipmap.mycenter_forum, R.mipmap.mycenter_settings};
    public static final int[] MYCENTER_MENU_FUNCTION_CODE = {DACode.FUNCTION_WODE_MEMBERCENTER, DACode.FUNCTION_WODE_MPS,
            DACode.FUNCTION_WODE_ZHINENGSHEQU, DACode.FUNCTION_WODE_XITONGSHEZHI};
    public static final Class<?>[] MYCENTER_MENU_TARGET = {OrderListActivity.class, MPSMainActivity.class,
            MySmartActivity.class, MySettingActivity.class};

    /**
     * Labels of a horn task's play mode and repeat, indexed by the 1-based value minus 1.
     */
    public static final int[] TASK_PLAY_MODE = {R.string.task_play_mode_1, R.string.task_play_mode_2,
            R.string.task_play_mode_3};
    public static final int[] TASK_REPEAT_DAYS = {R.string.task_repeat_once, R.string.task_repeat_daily,
            R.string.task_repeat_weekly, R.string.task_repeat_yearly};

    public static class Configure {
        /**
         * Index of the default country in the country list: 217 (China), 76 (Korea) for Korean.
         */
        public static int DEFAULT_COUNTRY = 217;
    }
}
