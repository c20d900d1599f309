/*
 * Builds and caches a list of Country entries from two parallel tables, one of region codes and
 * one of dialing codes, and localizes the names through Locale. The list is built once, on the
 * first getList call, using the locale current at that moment, and the same list is returned after
 * that. get looks entries up by position, so the order of both tables is part of what callers
 * store, and new entries only keep old indexes valid if they are appended at the end of both
 * tables.
 */
package com.selrilia.qlink.util;

import android.content.Context;

import com.selrilia.qlink.QHApplication;
import com.selrilia.qlink.entity.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 国家/地区列表（按中文拼音排序，顺序固定：保存的是列表下标，如217为中国，76为韩国）
 */
public class CountryUtil {

    /**
     * This public static cache stays null until getList runs; once it is set it is never rebuilt,
     * so a later language change does not rename the entries.
     */
    public static List<Country> mCountryList;

    /**
     * 国家/地区代码，名称按当前语言生成
     */
    private static final String[] REGIONS = {
            "AL", "DZ", "AF", "AR", "AE", "AW", "OM", "AZ", "EG", "ET", "IE", "EE",
            "AD", "AO", "AG", "AT", "AU", "BB", "PG", "BS", "PK", "PY", "PS", "BH",
            "PA", "BR", "BY", "BG", "MK", "BJ", "BE", "IS", "PR", "PL", "BA", "BO",
            "BZ", "BW", "BT", "BF", "BI", "KP", "GQ", "DK", "DE", "TL", "TG", "DO",
            "DM", "RU", "EC", "ER", "FR", "FO", "PF", "GF", "VA", "PH", "FJ", "FI",
            "CV", "FK", "GM", "CG", "CD", "CO", "CR", "GD", "GL", "GE", "CU", "GP",
            "GU", "GY", "KZ", "HT", "KR", "NL", "ME", "HN", "KI", "DJ", "KG", "GN",
            "GW", "CA", "GH", "GA", "KH", "CZ", "ZW", "CM", "QA", "KM", "CI", "KW",
            "HR", "KE", "CK", "CW", "LV", "LS", "LA", "LB", "LT", "LR", "LY", "LI",
            "RE", "LU", "RW", "RO", "MG", "MV", "MT", "MW", "MY", "ML", "MH", "MQ",
            "MU", "MR", "US", "MN", "BD", "PE", "FM", "MM", "MD", "MA", "MC", "MZ",
            "MX", "NA", "ZA", "SS", "NR", "NI", "NP", "NE", "NG", "NU", "NO", "NF",
            "PW", "PT", "JP", "SE", "CH", "SV", "WS", "RS", "SL", "SN", "CY", "SC",
            "SA", "ST", "SH", "KN", "LC", "SM", "PM", "VC", "LK", "SK", "SI", "SZ",
            "SD", "SR", "SB", "SO", "TJ", "TW", "TH", "TZ", "TO", "TT", "TN", "TV",
            "TR", "TM", "TK", "WF", "VU", "GT", "VE", "BN", "UG", "UA", "UY", "UZ",
            "ES", "GR", "SG", "NC", "NZ", "HU", "SY", "JM", "AM", "YE", "IQ", "IR",
            "IL", "IT", "IN", "ID", "GB", "IO", "JO", "VN", "ZM", "TD", "GI", "CL",
            "CF", "CN", "MO", "HK",
    };

    /**
     * 电话区号，与REGIONS一一对应
     */
    private static final int[] CODES = {
            355, 213, 93, 54, 971, 297, 968, 994, 20, 251, 353, 372, 376, 244, 1, 43,
            61, 1, 675, 1, 92, 595, 970, 973, 507, 55, 375, 359, 389, 229, 32, 354,
            1, 48, 387, 591, 501, 267, 975, 226, 257, 850, 240, 45, 49, 670, 228, 1,
            1, 7, 593, 291, 33, 298, 689, 594, 39, 63, 679, 358, 238, 500, 220, 242,
            243, 57, 506, 1, 299, 995, 53, 590, 1, 592, 7, 509, 82, 31, 382, 504,
            686, 253, 996, 224, 245, 1, 233, 241, 855, 420, 263, 237, 974, 269, 225, 965,
            385, 254, 682, 599, 371, 266, 856, 961, 370, 231, 218, 423, 262, 352, 250, 40,
            261, 960, 356, 265, 60, 223, 692, 596, 230, 222, 1, 976, 880, 51, 691, 95,
            373, 212, 377, 258, 52, 264, 27, 211, 674, 505, 977, 227, 234, 683, 47, 672,
            680, 351, 81, 46, 41, 503, 685, 381, 232, 221, 357, 248, 966, 239, 290, 1,
            1, 378, 508, 1, 94, 421, 386, 268, 249, 597, 677, 252, 992, 886, 66, 255,
            676, 1, 216, 688, 90, 993, 690, 681, 678, 502, 58, 673, 256, 380, 598, 998,
            34, 30, 65, 687, 64, 36, 963, 1, 374, 967, 964, 98, 972, 39, 91, 62,
            44, 246, 962, 84, 260, 235, 350, 56, 236, 86, 853, 852,
    };

    /**
     * 获取国家列表，名称使用当前语言
     */
    public static synchronized List<Country> getList(Context context) {
        // The method is synchronized, so two threads cannot both build the list; after the first
        // build, every call returns the cached instance.
        if (mCountryList == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            List<Country> list = new ArrayList<>();
            // The loop runs to REGIONS.length and reads CODES[i], so CODES must be at least as
            // long and aligned by index. Codes repeat (1, 7 and 39 each belong to several
            // regions), so a code does not identify a region.
            for (int i = 0; i < REGIONS.length; i++) {
                Country country = new Country();
                // A Locale with an empty language and just the region code lets getDisplayCountry
                // name the region in the UI language; for example, "CN" under an English locale
                // gives "China".
                country.setName(new Locale("", REGIONS[i]).getDisplayCountry(locale));
                country.setCode(CODES[i]);
                list.add(country);
            }
            mCountryList = list;
        }
        return mCountryList;
    }

    /**
     * 按下标获取国家，下标无效时返回null
     */
    public static Country get(int index) {
        // Uses the application context, so it works from anywhere once the application object
        // exists; any negative index or one past the end returns null instead of throwing.
        List<Country> list = getList(QHApplication.getApplication());
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
