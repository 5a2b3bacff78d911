/*
 * Wraps the app's default SharedPreferences in static getters and setters for per-install state:
 * first-run and first-coupon-request flags, whether coupon settings exist, coupon install time and
 * id, unread news and coupon counts, and whether the service is scheduled. Every setter calls
 * commit, which writes synchronously, so the next read from any component sees the new value.
 */
package biz.ralnorex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class provide method for local info
 */

public class ApplicationState {

    // ST_IS_FIRST_RQ_COUPON => true default
    public static boolean isFirstRequestCoupon(Context context) {
        SharedPreferences prefs = getPreference(context);
        // A missing key reads as true until setFirstRequestCouponState stores false.
        return prefs.getBoolean(Constant.PROPERTY_IS_FIRST_REQUEST_COUPON, true);
    }

    public static void setFirstRequestCouponState(Context context, boolean isFirstRequestCoupon) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(Constant.PROPERTY_IS_FIRST_REQUEST_COUPON, isFirstRequestCoupon);
        editor.commit();
    }

    // ST_IS_SETTING_COUPON_YET => false default
    public static boolean isUserSettingCouponYet(Context context) {
        SharedPreferences prefs = getPreference(context);
        // Defaults to false; NotificationService checks this both to queue the coupon task and to
        // save the coupon client time.
        return prefs.getBoolean(Constant.PROPERTY_IS_SETTING_COUPON_YET, false);
    }

    public static void setUserSettingCouponState(Context context, boolean isSettingYet) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(Constant.PROPERTY_IS_SETTING_COUPON_YET, isSettingYet);
        editor.commit();
    }

    public static long getCouponInstallTime(Context context) {
        // Lazily stamps the install time: 0 means unset, so the first call stores the current time
        // in milliseconds and every later call returns that same stored value.
        long couponInstallTime = getPreference(context).getLong(Constant.PROPERTY_COUPON_INSTALL_TIME, 0);
        if (couponInstallTime == 0) {
            couponInstallTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(Constant.PROPERTY_COUPON_INSTALL_TIME, couponInstallTime);
            editor.commit();
        }
        return couponInstallTime;
    }

    public static int getCouponInstallId(Context context) {
        // Returns 0 when no id has been stored.
        return getPreference(context).getInt(Constant.PROPERTY_COUPON_INSTALL_ID, 0);
    }

    public static void setCouponInstallId(Context context, int installId) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constant.PROPERTY_COUPON_INSTALL_ID, installId);
        editor.commit();
    }

    public static void updateUnreadNews(Context context, int numberNewNews) {
        // Adds to the stored count rather than replacing it: with 3 unread stored and
        // numberNewNews of 2, 5 is written.
        int number = numberNewNews + getUnreadNews(context);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constant.PROPERTY_UNREADNEWS, number);
        editor.commit();
    }

    public static int getUnreadNews(Context context) {
        return getPreference(context).getInt(Constant.PROPERTY_UNREADNEWS, 0);
    }

    public static void updateUnreadCoupon(Context context, int numberNewCoupons) {
        // Same accumulation as updateUnreadNews, kept under a separate key for coupons.
        int number = numberNewCoupons + getUnreadCoupon(context);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(Constant.PROPERTY_UNREADCOUPON, number);
        editor.commit();
    }

    public static int getUnreadCoupon(Context context) {
        return getPreference(context).getInt(Constant.PROPERTY_UNREADCOUPON, 0);
    }

    // ST_IS_FIRST_RUN => true default
    public static boolean isFirstRun(Context context) {
        SharedPreferences prefs = getPreference(context);
        // Same key and default as the check in NotificationService.onHandleWork, which fetches
        // nothing while this reads true.
        return prefs.getBoolean(Constant.PROPERTY_IS_FIRST_RUN, true);
    }

    /**
     * @param context
     * @param scheduled true when the service is scheduled, false otherwise
     */
    public static void setHasScheduleService(Context context, boolean scheduled) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(Constant.PROPERTY_HAS_SCHEDULE_SERVICE, scheduled);
        editor.commit();
    }

    public static boolean hasScheduleService(Context context) {
        SharedPreferences prefs = getPreference(context);
        // Reads false until setHasScheduleService stores true.
        return prefs.getBoolean(Constant.PROPERTY_HAS_SCHEDULE_SERVICE, false);
    }

    private static SharedPreferences getPreference(Context context) {
        // Every accessor here uses the default preferences file, the same one NotificationService
        // reads its flags and client times from.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreference(context).edit();
    }
}
