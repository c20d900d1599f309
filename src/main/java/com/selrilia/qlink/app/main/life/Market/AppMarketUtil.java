/*
 * Maps the ten app market categories between their localized names, link strings, local logo
 * images, listing URLs and analytics event codes. The four static arrays are parallel: one index
 * is one category. A lookup matches a name or link against one array and reads the same index from
 * another. Any edit must keep all arrays the same length and order.
 */
package com.selrilia.qlink.app.main.life.Market;

import android.content.Context;
import android.util.Log;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.veldevel.lib.util.AndroidUtil;

public class AppMarketUtil {
    /**
     * Resource ids of the link strings; they are resolved through the context on every lookup, so
     * matching uses the current resource text.
     */
    private static int[] appTypeLogoLink = {
            R.string.app_type_link1,
            R.string.app_type_link2,
            R.string.app_type_link3,
            R.string.app_type_link4,
            R.string.app_type_link5,
            R.string.app_type_link6,
            R.string.app_type_link7,
            R.string.app_type_link8,
            R.string.app_type_link9,
            R.string.app_type_link10
    };

    private static int[] appTypeLogo = {
            R.mipmap.app_type_link1,
            R.mipmap.app_type_link2,
            R.mipmap.app_type_link3,
            R.mipmap.app_type_link4,
            R.mipmap.app_type_link5,
            R.mipmap.app_type_link6,
            R.mipmap.app_type_link7,
            R.mipmap.app_type_link8,
            R.mipmap.app_type_link9,
            R.mipmap.app_type_link10};

    private static String[] appTypeUrl = {
            LifeConstant.APP_NEW_RECOMMAND_URL,
            LifeConstant.APP_SOCIAL_COMMUNICATION_URL,
            LifeConstant.APP_PRACTICAL_LIFE_URL,
            LifeConstant.APP_MEDIA_PLAY_URL,
            LifeConstant.APP_ENTERTAIN_URL,
            LifeConstant.APP_READNEWS_URL,
            LifeConstant.APP_TRIP_URL,
            LifeConstant.APP_STUDY_URL,
            LifeConstant.APP_FINANCE_URL,
            LifeConstant.APP_SYSTEM_URL
    };

    private static int []appTypeName = {
            R.string.app_type_name1,
            R.string.app_type_name2,
            R.string.app_type_name3,
            R.string.app_type_name4,
            R.string.app_type_name5,
            R.string.app_type_name6,
            R.string.app_type_name7,
            R.string.app_type_name8,
            R.string.app_type_name9,
            R.string.app_type_name10,
    };


    /**
     * Linear scan over the resolved link strings. For example, a link equal to the text of
     * app_type_link3 returns mipmap app_type_link3. An unmatched or null link falls back to
     * default_icon.
     */
    public static int getLogoByLink(Context context, String link) {
        for (int i = 0; i < appTypeLogoLink.length; i++) {
            String appTypeLink = context.getString(appTypeLogoLink[i]);
            if (appTypeLink!=null && appTypeLink.equals(link)) {
                return appTypeLogo[i];
            }
        }
        return R.mipmap.default_icon;
    }

    /**
     * Matches appTypeName against each resolved category name. For page 2 on a non-Chinese system,
     * the result is the market path plus the category URL plus "&lang=en&page=2". Returns an empty
     * string when no name matches, so callers must check for it.
     */
    public static String getUrlByAppTypeName(Context context, String appTypeName,int page) {
        for (int i = 0; i < AppMarketUtil.appTypeName.length; i++) {
            String name = context.getString(AppMarketUtil.appTypeName[i]);
            if (name.equals(appTypeName)) {
                String lang = "&lang=zh&page="+page;
                if (!AndroidUtil.isChinese(context)) {
                    lang = "&lang=en&page="+page;
                }
                String typeUrl = LifeUtil.getMarketPath(context) + appTypeUrl[i] + lang;
                Log.i("0504", "typeUrl:" + typeUrl);
                return typeUrl;
            }
        }
        return "";
    }

    /**
     * Event codes rise by one per category in array order, from 12291 for app_type_name1 to 12300
     * for app_type_name10. Each is recorded with 35 and the current time. Only the first matching
     * name is recorded, and an unknown name records nothing.
     */
    public static void recordEventByAppTypeName(Context context, String appTypeName) {
        for (int i = 0; i < AppMarketUtil.appTypeName.length; i++) {
            String name = context.getString(AppMarketUtil.appTypeName[i]);
            if (name.equals(appTypeName)) {
                int appEvent = -1;
                // Switching on R.string ids compiles because they are constants in the app module.
                switch (AppMarketUtil.appTypeName[i]) {
                    case R.string.app_type_name1:
                        appEvent = 12291;
                        break;
                    case R.string.app_type_name2:
                        appEvent = 12292;
                        break;
                    case R.string.app_type_name3:
                        appEvent = 12293;
                        break;
                    case R.string.app_type_name4:
                        appEvent = 12294;
                        break;
                    case R.string.app_type_name5:
                        appEvent = 12295;
                        break;
                    case R.string.app_type_name6:
                        appEvent = 12296;
                        break;
                    case R.string.app_type_name7:
                        appEvent = 12297;
                        break;
                    case R.string.app_type_name8:
                        appEvent = 12298;
                        break;
                    case R.string.app_type_name9:
                        appEvent = 12299;
                        break;
                    case R.string.app_type_name10:
                        appEvent = 12300;
                        break;
                }
                LifeUtil.recordAppEvent(35, appEvent, LifeUtil.getCurrTime(), context);
                break;
            }
        }

    }
}
