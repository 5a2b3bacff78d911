/*
 * Checks two ApplicationState rules against the default shared preferences. The coupon install
 * time is fixed on its first read, and a stored 0 counts as no value. Unread counts accumulate
 * separately per type through update calls.
 */
package biz.ralnorex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void couponInstallTimeIsSetOnceAndAStoredZeroCountsAsUnset() throws Exception {
        // A stored 0 must not be returned as the install time. The first read yields a time no
        // earlier than before.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("couponInstallTime", 0).commit();
        long before = System.currentTimeMillis();
        long first = ApplicationState.getCouponInstallTime(context);
        assertTrue(first >= before);
        // After 5 ms a freshly taken time would differ, so equality shows the first value was
        // kept.
        Thread.sleep(5);
        assertEquals(first, ApplicationState.getCouponInstallTime(context));
    }

    @Test
    public void unreadCountsAddUpPerType() {
        ApplicationState.updateUnreadNews(context, 3);
        ApplicationState.updateUnreadNews(context, 2);
        // Coupon updates leave the news count alone: news reaches 3 + 2 = 5, while coupons reach
        // 1.
        ApplicationState.updateUnreadCoupon(context, 1);
        assertEquals(5, ApplicationState.getUnreadNews(context));
        assertEquals(1, ApplicationState.getUnreadCoupon(context));
        // update adds a delta, which may be negative: 5 + (-5) gives 0.
        ApplicationState.updateUnreadNews(context, -5);
        assertEquals(0, ApplicationState.getUnreadNews(context));
    }
}
