/*
 * Stores six type-1 notifications with delivery windows set around the current time, launches the
 * main tab activity, switches to tab 2 and reads the titles off the news list view. The titles are
 * checked first with the coupon setting unset, then again after setting it and switching tabs away
 * and back so the list reloads. With the network then cut, tapping the first row must open a
 * detail fragment for it and leave one action log stored for that notification. The save and
 * titles helpers are shared by the single test.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import biz.ralnorex.AppDriver;
import biz.ralnorex.R;
import biz.ralnorex.frag.NotificationDetailFragment;
import biz.ralnorex.model.Notification;
import biz.ralnorex.model.NotificationActionLog;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.DateTimeHelper;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The news tab (tab 2) on stored news. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    /**
     * One day in milliseconds, used to place delivery windows before and after now.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * Captured once per test instance, so every window shares one reference time; with now at T,
     * "Ending" runs from T - DAY to T + DAY.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Fills every field the list reads with neutral values, so rows differ only in id, title,
     * window, status and link. The assertions treat a to value of 0 as open-ended: "Live" is
     * listed and "Not yet" is kept out only by its future start.
     */
    private static void save(int id, String title, long from, long to, boolean status, String linkTo) {
        Notification news = new Notification();
        news.setDbId(id);
        news.setType(1);
        news.setTitle(title);
        news.setContent("");
        news.setDeliveryTimeFrom(from);
        news.setDeliveryTimeTo(to);
        news.setStatus(status);
        news.setLinkTo(linkTo);
        news.setLabel("");
        news.setCategories("0");
        news.setLogo("");
        news.setLogoThumb("");
        news.setCouponType(1);
        news.save();
    }

    /**
     * Reads only the child views that were laid out, not the adapter's count, so it reflects what
     * the list actually shows.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsTheNewsInTheirDeliveryWindowWithoutAGateAndCouponLinkedOnesOnceSettingsAreMade() {
        save(1, "Live", now - DAY, 0, true, "");
        save(2, "Ending", now - DAY, now + DAY, true, "");
        save(3, "Not yet", now + DAY, 0, true, "");
        save(4, "Ended", now - 2 * DAY, now - DAY, true, "");
        save(5, "Off", now - DAY, 0, false, "");
        save(6, "To a coupon", now - DAY, 0, true, "app:coupon:9");
        // Marks the first run as done so the launch does not stop at FirstInfoActivity, which the
        // assertNull below checks.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ST_IS_FIRST_RUN", false).commit();
        MainTabActivity main = app.launch(MainTabActivity.class, null);
        main.switchTab(2);
        app.settle();

        // The tabs are hosted through a LocalActivityManager, so the news activity is fetched as
        // its current activity after the switch.
        NewsActivity news = (NewsActivity) main.getLocalActivityManager().getCurrentActivity();
        assertNull(app.current(FirstInfoActivity.class));
        ListView list = news.findViewById(R.id.lv_notification);
        // "Not yet", "Ended" and "Off" drop out by window or status, and "To a coupon" by its
        // app:coupon link while the coupon setting is unset; the rest keep save order.
        assertEquals(Arrays.asList("Live", "Ending"), titles(list));
        // The first row's top date is its delivery start, now - DAY, formatted by the same helper
        // the app uses.
        assertEquals(DateTimeHelper.dateTimeToDateStringYYYYMMDD(new Date(now - DAY)),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_date_top)).getText().toString());

        ApplicationState.setUserSettingCouponState(context, true);
        // Switching to tab 0 and back makes the news tab reload, so the changed setting takes
        // effect.
        main.switchTab(0);
        main.switchTab(2);
        app.settle();
        assertEquals(Arrays.asList("Live", "Ending", "To a coupon"), titles(list));

        // offline, the view is kept to be sent later
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(news.getCurrentFragment() instanceof NotificationDetailFragment);
        assertEquals("Live", ((TextView) news.getCurrentFragment().getView().findViewById(R.id.tv_title)).getText().toString());
        // With no network the log stays in the database; type 1 with notification id 1 records the
        // view of "Live".
        NotificationActionLog kept = new Select().from(NotificationActionLog.class).executeSingle();
        assertEquals(1, kept.getType());
        assertEquals(1, kept.getNotificationId());
    }
}
