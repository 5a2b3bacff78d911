/*
 * Central static configuration for the app. Two private flags pick the API server URL and the
 * matching HTTP Basic credentials, and a third flag picks each web-page URL. It also holds
 * endpoint paths, retry limits, menu and service codes, key strings and timing values. The flags
 * are set only at their declarations, so every getter returns the same value for the whole run,
 * and switching targets means editing those initializers. With the shown values, getServerUrl
 * returns the production server and the page getters return their release URLs.
 */
package biz.ralnorex.util;

import android.content.Context;
import android.util.Base64;

import java.util.Arrays;
import java.util.List;

public class Constant {
    /**
     * The leading dot hides the folder in ordinary directory listings; getLocalDir and
     * getLocalFilePath both build their paths from it.
     */
    public static final String APP_FOLDER_NAME = ".RALNOREX";
    public static final String BASIC_AUTH_PROD_USER = "app_user";
    public static final String BASIC_AUTH_PROD_PASSWORD = "YOUR_PROD_PASSWORD";
    public static final String BASIC_AUTH_DEV_USER = "admin";
    public static final String BASIC_AUTH_DEV_PASSWORD = "YOUR_DEV_PASSWORD";
    public static final String SERVER_TEST_URL = "https://test.api.travelbus.example/";
    public static final String SERVER_PROD_URL = "https://api.travelbus.example/";
    public static final String SERVER_DEV_TEST_URL = "https://devserver.example/app-staging/";
    public static final String SERVER_DEV_URL = "https://devserver.example/app-staging/";
    /**
     * Selects the release or debug variant for every page URL getter below; it is only read, never
     * reassigned, in this class.
     */
    private static boolean inReleaseMode = true;
    /**
     * Together with inDev, picks one of the four API server URLs in getServerUrl.
     */
    private static boolean inTestSite = false;
    /**
     * Also chooses between the production and dev Basic auth credentials in getBasicAuthString, so
     * the server URL and the credentials stay paired.
     */
    private static boolean inDev = false;

    /**
     * Two-level choice: inDev picks the server family, then inTestSite picks within it, so with
     * both false the result is SERVER_PROD_URL. Both dev entries hold the same URL, so inTestSite
     * changes nothing when inDev is true.
     */
    public static String getServerUrl() {
        if (!inDev) {
            return !inTestSite ? SERVER_PROD_URL : SERVER_TEST_URL;
        } else {
            return !inTestSite ? SERVER_DEV_URL : SERVER_DEV_TEST_URL;
        }
    }

    /**
     * Builds an Authorization header value from user and password joined by a colon,
     * Base64-encoded and prefixed with "Basic ". For example, a pair "user" and "pass" gives
     * "Basic dXNlcjpwYXNz".
     */
    public static String getBasicAuthString() {
        String userName, userPassword;
        if (!inDev) {
            userName = BASIC_AUTH_PROD_USER;
            userPassword = BASIC_AUTH_PROD_PASSWORD;
        } else {
            userName = BASIC_AUTH_DEV_USER;
            userPassword = BASIC_AUTH_DEV_PASSWORD;
        }
        // NO_WRAP keeps the output on one line; the default flags append line breaks that would
        // corrupt a header value. getBytes() uses the platform default charset, which is UTF-8 on
        // Android.
        String encoded = Base64.encodeToString((userName + ":" + userPassword).getBytes(), Base64.NO_WRAP);
        return "Basic " + encoded;
    }

    /**
     * Endpoint paths are relative, with no leading slash, so they can be appended directly to
     * getServerUrl(), whose values all end in "/".
     */
    public static final String WS_AUTH = "api/userApi/GenerateKey";
    public static final String WS_NOTIFICATION = "api/NotificationApi/GetNotification";
    public static final String WS_NOTIFICATION_VIEW = "api/NotificationApi/logView";
    public static final String WS_NOTIFICATION_CLICK = "api/NotificationApi/logClick";
    public static final String WS_CAMPAIGN = "api/campaignApi/campaigns";
    public static final String WS_UPDATE_USER = "api/userApi/updateUser";
    public static final String WS_LIST_DATA = "api/dataAppApi/list";
    public static final String WS_LIST_DATA_ALL_MODEL = "api/dataAppApi/loadAll";
    /**
     * Arrays.asList gives a fixed-size list: contains() works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> ATTEMPT_RETRY_ERRORCODES = Arrays.asList(1004, 1009);
    public static final int RETRY_MAXTRYING = 5;
    public static final int RETRY_TIMEOUT = 0;

    /**
     * Consecutive positions 0 to 5, a separate set from the SERVICE_* codes below; for example,
     * bus is 0 here but 5 there.
     */
    public static final int HOME_GRID_MENU_BUS = 0;
    public static final int HOME_GRID_MENU_LOUNGE = 1;
    public static final int HOME_GRID_MENU_HOTEL = 2;
    public static final int HOME_GRID_MENU_SPACE = 3;
    public static final int HOME_GRID_MENU_MANGA = 4;
    public static final int HOME_GRID_MENU_COLUMN = 5;

    /**
     * These codes are not consecutive (4 is absent), so they cannot double as array indexes.
     */
    public static final int SERVICE_LOUNGE = 1;
    public static final int SERVICE_RENT = 2;
    public static final int SERVICE_HOUSE = 3;
    public static final int SERVICE_BUS = 5;

    public static final int EXTSERVICE_IMAGEGRID_COLLAPSE_ITEMNUM = 6;

    /**
     * Each URL below comes as a DEBUG/RELEASE pair, and its getter returns RELEASE while
     * inReleaseMode is true. A new page needs both constants plus a getter of the same shape.
     */
    private static final String BUS_SEARCH_URL_DEBUG = "https://stg.travelbus.example/m_index.php";
    private static final String BUS_SEARCH_URL_RELEASE = "http://travelbus.example/m_index.php";

    private static final String BUS_PLACE_URL_DEBUG = "https://stg.travelbus.example/qa/guidance/";
    private static final String BUS_PLACE_URL_RELEASE = "http://travelbus.example/qa/guidance/";

    private static final String COUPON_URL_DEBUG = "https://stg.travelbus.example/coupon/";
    private static final String COUPON_URL_RELEASE = "http://travelbus.example/coupon/";

    private static final String MEMBER_RESERVE_URL_DEBUG = "https://stg.travelbus.example/member/member_reserve.php";
    private static final String MEMBER_RESERVE_URL_RELEASE = "http://travelbus.example/member/member_reserve.php";

    private static final String LOUNGE_MEMBER_RESERVE_URL_DEBUG = "https://stg.travelbus.example/member/member_lounge_reserve.php";
    private static final String LOUNGE_MEMBER_RESERVE_URL_RELEASE = "http://travelbus.example/member/member_lounge_reserve.php";

    private static final String MENU_BUS_5_URL_DEBUG = "https://stg.travelbus.example/plan/";
    private static final String MENU_BUS_5_URL_RELEASE = "http://travelbus.example/plan/";

    private static final String MENU_BUS_6_URL_DEBUG = "https://stg.travelbus.example/reserve/reserve02.php?mode=4";
    private static final String MENU_BUS_6_URL_RELEASE = "https://travelbus.example/reserve/reserve02.php?mode=4";

    private static final String MENU_BUS_7_URL_DEBUG = "https://stg.travelbus.example/apl/bus_menu.php";
    private static final String MENU_BUS_7_URL_RELEASE = "http://travelbus.example/apl/bus_menu.php";
    /**
     * The key strings, not the constant names, identify each entry, so every string here must stay
     * unique. Changing one means anything looked up by the old string is no longer found.
     */
    public static final String PROPERTY_IS_FIRST_RUN = "ST_IS_FIRST_RUN";
    public static final String PROPERTY_IS_FIRST_RUN_ANDROID_11 = "ST_IS_FIRST_RUN_ANDROID_11";
    public static final String PROPERTY_IS_SETTING_COUPON_YET = "ST_IS_SETTING_COUPON_YET";
    public static final String PROPERTY_IS_FIRST_REQUEST_COUPON = "ST_IS_FIRST_RQ_COUPON";
    public static final String PROPERTY_USER_KEY = "USER_KEY";
    public static final String PROPERTY_CLIENTTIMENEWS = "clientTimeNews";
    public static final String PROPERTY_COUPON_INSTALL_TIME = "couponInstallTime";
    public static final String PROPERTY_COUPON_INSTALL_ID = "couponInstallId";
    public static final String PROPERTY_CLIENTTIMECAMPAIGN = "clientTimeCampaign";
    public static final String PROPERTY_CLIENTTIMEMANGA = "clientTimeManga";
    public static final String PROPERTY_CLIENTTIMECOUPON = "clientTimeCoupon";
    public static final String PROPERTY_CLIENTTIMEEXT = "clientTimeExt";
    public static final String PROPERTY_CLIENTTIMEBUS = "clientTimeBus";
    public static final String PROPERTY_CLIENTTIMEBUSFEATURE = "clientTimeBusFeature";
    public static final String PROPERTY_CLIENTTIMEBUSIMAGE = "clientTimeBusImage";
    public static final String PROPERTY_CLIENTTIMEBUSPLACE = "clientTimeBusPlace";
    public static final String PROPERTY_CLIENTTIMEBUSSCHEDULE = "clientTimeBusSchedule";
    public static final String PROPERTY_CLIENTTIMEBUSSEATING = "clientTimeBusSeating";
    public static final String PROPERTY_CLIENTTIMEBUSSERVICE = "clientTimeBusService";
    public static final String PROPERTY_INTERESTSERVICE = "interestService";
    public static final String PROPERTY_INTERESTAREA = "interestArea";
    public static final String PROPERTY_INTERESTSERVICE1 = "interestService1";
    public static final String PROPERTY_INTERESTSERVICE2 = "interestService2";
    public static final String PROPERTY_INTERESTSERVICE3 = "interestService3";
    public static final String PROPERTY_INTERESTSERVICE4 = "interestService4";
    public static final String PROPERTY_INTERESTSERVICE5 = "interestService5";
    public static final String PROPERTY_INTERESTAREA1 = "interestArea1";
    public static final String PROPERTY_INTERESTAREA2 = "interestArea2";
    public static final String PROPERTY_INTERESTAREA3 = "interestArea3";
    public static final String PROPERTY_INTERESTAREA4 = "interestArea4";
    public static final String PROPERTY_INTERESTAREA5 = "interestArea5";
    public static final String PROPERTY_INTERESTAREA6 = "interestArea6";
    public static final String PROPERTY_INTERESTAREA7 = "interestArea7";
    public static final String PROPERTY_INTERESTAREA8 = "interestArea8";
    public static final String PROPERTY_USINGSERVICE = "usingService";
    public static final String PROPERTY_USINGSERVICE1 = "usingService1";
    public static final String PROPERTY_USINGSERVICE2 = "usingService2";
    public static final String PROPERTY_USINGSERVICE3 = "usingService3";
    public static final String PROPERTY_USINGSERVICE4 = "usingService4";
    public static final String PROPERTY_USINGSERVICE5 = "usingService5";
    public static final String PROPERTY_YEAR = "year";
    public static final String PROPERTY_MONTH = "month";
    public static final String PROPERTY_GENDER = "gender";
    public static final String PROPERTY_AREA = "area";
    public static final String PROPERTY_CLIENTTIMEEXTCOMMON = "clientTimeExtCommon";
    public static final String PROPERTY_CLIENTTIMEEXTDETAIL = "clientTimeExtDetail";
    public static final String PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT = "clientTimeExtDetailComponent";
    public static final String PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP = "clientTimeExtDetailFloorMap";
    public static final String PROPERTY_CLIENTTIMEEXTGALLERY = "clientTimeExtGallery";
    public static final String PROPERTY_UNREADNEWS = "unreadNews";
    public static final String PROPERTY_UNREADCOUPON = "unreadCoupon";
    public static final int REFRESH_UI_PERIOD = 1 * 60 * 1000; // 1 minute
    public static final int DOWNLOAD_THREAD_POOL_SIZE = 1;

    public static String getBusSearchUrl() {
        return inReleaseMode ? BUS_SEARCH_URL_RELEASE : BUS_SEARCH_URL_DEBUG;
    }

    public static String getBusPlaceUrl() {
        return inReleaseMode ? BUS_PLACE_URL_RELEASE : BUS_PLACE_URL_DEBUG;
    }

    public static String getCouponUrl() {
        return inReleaseMode ? COUPON_URL_RELEASE : COUPON_URL_DEBUG;
    }

    public static String getMemberReserveUrl() {
        return inReleaseMode ? MEMBER_RESERVE_URL_RELEASE : MEMBER_RESERVE_URL_DEBUG;
    }

    public static String getLoungeMemberReserveUrl() {
        return inReleaseMode ? LOUNGE_MEMBER_RESERVE_URL_RELEASE : LOUNGE_MEMBER_RESERVE_URL_DEBUG;
    }

    public static String getMenuBus5Url() {
        return inReleaseMode ? MENU_BUS_5_URL_RELEASE : MENU_BUS_5_URL_DEBUG;
    }

    public static String getMenuBus6Url() {
        return inReleaseMode ? MENU_BUS_6_URL_RELEASE : MENU_BUS_6_URL_DEBUG;
    }

    public static String getMenuBus7Url() {
        return inReleaseMode ? MENU_BUS_7_URL_RELEASE : MENU_BUS_7_URL_DEBUG;
    }

    /**
     * All four server URLs end in "/", so appending "uploads/" gives a single slash between them.
     * The result follows the same inDev/inTestSite choice as getServerUrl.
     */
    public static String getServerFileUrl() {
        return getServerUrl() + "uploads/";
    }

    public static String getLocalFilePath(Context context, String fileName) {
        return "file://" + context.getFilesDir() + "/" + APP_FOLDER_NAME + "/" + fileName;
    }

    /**
     * Same directory as getLocalFilePath, but as a plain path with no scheme and no trailing
     * slash, for use with File APIs.
     */
    public static String getLocalDir(Context context) {
        return context.getFilesDir() + "/" + APP_FOLDER_NAME;
    }
    public static final float TEXT_SPACING = 0;
    public static final int CAMPAIGN_BANNER_RATIO = 180;
    public static final String RSS_LINK_1 = "https://travelbus.example/column/feed/atom.xml";
    public static final String RSS_LINK_2 = "http://partner-a.example/column/?feed=rss2";
    public static final String RSS_LINK_3 = "http://partner-b.example/column/?feed=rss2";
    public static final String VIP_LOUNGE_PACKAGE_NAME = "jp.viplounge";
    /**
     * 15 * 60 * 1000 = 900000 ms; scheduleNotificationAlarm uses it both as the first delay and as
     * the repeat interval.
     */
    public static final int NOTIFICATION_SERVICE_PERIOD = 15 * 60 * 1000;
    public static final int CHANGE_CAMPAIGN_PERIOD = 3000;
    public static final String PROPERTY_HAS_SCHEDULE_SERVICE = "hasScheduleSer";
}
