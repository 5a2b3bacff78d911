/*
 * Exercises the background check from end to end. A Backend rule serves the notify data, and an
 * AppDriver launches activities and lets pending work settle. The tests cover the repeating alarm
 * set at launch and on boot, and a job queued only when a network is active. They also cover the
 * notifications the service posts, the tab badges, the first-run and coupon-setting gates, and the
 * install coupon's lifetime and single delivery. runService builds the service and calls
 * onHandleWork directly, standing in for the job scheduler. Before a rerun, the clientTime
 * preferences are set to "0" so that the items arrive again.
 */
package biz.ralnorex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.activity.LoadingActivity;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.Notification;
import biz.ralnorex.receiver.OnAlarmReceiver;
import biz.ralnorex.util.ApplicationState;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The background check every 15 minutes: the alarm, the service, its notifications and the badges. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/notify");
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppDriver app = new AppDriver();
    /**
     * The shadow of the system notification manager; posted() reads notifications from it.
     */
    private final ShadowNotificationManager notifications = Shadows.shadowOf(
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void laterStart() {
        // isRunning is read through the class and keeps its value between tests in the same JVM.
        // Clearing it makes each test start as a fresh process would.
        NotificationService.isRunning = false; // a new process
        AppDriver.laterStart();
    }

    /** What the job scheduler does with the work the alarm queued. */
    private void runService() {
        // create() runs the service's onCreate before onHandleWork is called by hand. settle()
        // then runs the work left pending before assertions read the results.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleWork(new Intent(context, NotificationService.class));
        app.settle();
    }

    /**
     * Each entry is "title / text", and the entries are sorted so the checks do not depend on
     * posting order.
     */
    private List<String> posted() {
        List<String> texts = new ArrayList<>();
        for (android.app.Notification n : notifications.getAllNotifications()) {
            texts.add(n.extras.getString(android.app.Notification.EXTRA_TITLE) + " / "
                    + n.extras.getString(android.app.Notification.EXTRA_TEXT));
        }
        texts.sort(null);
        return texts;
    }

    /**
     * Finds the badge view on the indicator of the tab at that index.
     */
    private TextView badge(MainTabActivity main, int tab) {
        return main.getTabHost().getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tv_tab_badge);
    }

    /**
     * Returns null when no row has that dbId, which the later assertNull relies on.
     */
    private Notification stored(int id) {
        return new Select().from(Notification.class).where("dbId = ?", id).executeSingle();
    }

    @Test
    public void theAlarmIsSetAtStartAndOnBootAndQueuesTheServiceWhenOnline() throws Exception {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        app.launch(MainTabActivity.class, null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 * 60 * 1000 = 900000 ms, a fifteen-minute repeat.
        assertEquals(15 * 60 * 1000, alarm.interval);
        // getNextScheduledAlarm removes the alarm it returns, so null here means the launch set
        // only one alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.settle();
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000, alarm.interval);
        // The alarm's PendingIntent targets OnAlarmReceiver.
        assertEquals(OnAlarmReceiver.class.getName(),
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Firing the alarm while a network is active queues a job for NotificationService.
        alarm.operation.send();
        app.settle();
        assertEquals(NotificationService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        jobs.cancelAll();
        // Pending jobs are cleared first, so with no active network the second firing must queue
        // nothing.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        alarm.operation.send();
        app.settle();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void eachNewItemMarkedForPushIsNotifiedOnceTheBadgesRiseAndANotificationOpensTheApp() throws Exception {
        // Turned on first, because the test without this setting shows that no coupon is fetched
        // then.
        ApplicationState.setUserSettingCouponState(context, true);
        MainTabActivity main = app.launch(MainTabActivity.class, null);
        runService();

        List<String> expected = new ArrayList<>();
        expected.add("RALNOREX - お知らせ / News A");
        expected.add("RALNOREX - お知らせ / News to a coupon");
        expected.add("RALNOREX - クーポン / Install coupon");
        expected.add("RALNOREX - クーポン / Lounge coupon");
        assertEquals(expected, posted());
        assertEquals(1, new Select().from(Campaign.class).count());
        // Tab 1 shows 2, matching the two coupons posted. Tab 2 shows 3, matching unread news of 3
        // below, even though only two news items were posted.
        assertEquals("2", badge(main, 1).getText().toString());
        assertEquals("3", badge(main, 2).getText().toString());
        // Sending the first notification's content intent starts LoadingActivity.
        notifications.getAllNotifications().get(0).contentIntent.send();
        assertEquals(LoadingActivity.class.getName(),
                Shadows.shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        // sent again in full, nothing is notified or counted twice
        notifications.getAllNotifications().clear();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Resetting both clientTime values makes the service receive every item again. No
        // notification is posted and unread news stays at 3, so already stored items are neither
        // posted nor counted twice.
        prefs.edit().putString("clientTimeNews", "0").putString("clientTimeCoupon", "0").commit();
        runService();
        assertTrue(posted().isEmpty());
        assertEquals(3, ApplicationState.getUnreadNews(context));

        // Switching to tab 2 hides its badge, while tab 1 keeps its count of 2.
        main.switchTab(2);
        app.settle();
        assertEquals(View.GONE, badge(main, 2).getVisibility());
        assertEquals("2", badge(main, 1).getText().toString());

        // news that arrive while the news tab is in view are in view, so its badge stays off
        new Delete().from(Notification.class).where("type = ?", 1).execute();
        // Only the news time is reset, and the news rows were deleted, so the news come in as new
        // while tab 2 is shown. Its badge stays hidden and unread news stays 0.
        prefs.edit().putString("clientTimeNews", "0").commit();
        runService();
        assertEquals(View.GONE, badge(main, 2).getVisibility());
        assertEquals(0, ApplicationState.getUnreadNews(context));
    }

    @Test
    public void nothingIsFetchedBeforeTheFirstRunEnds() {
        // With the first-run flag set, the service stores and posts nothing.
        prefs.edit().putBoolean("ST_IS_FIRST_RUN", true).commit();
        runService();
        assertEquals(0, new Select().from(Notification.class).count());
        assertTrue(posted().isEmpty());
    }

    @Test
    public void withoutCouponSettingsNoCouponIsFetchedAndCouponLinkedNewsIsHeldBack() {
        // The coupon setting is left off. No type-2 rows are stored and three news rows are, but
        // only two are counted. Item 12 is stored with isClientPushNotification false.
        runService();
        assertEquals(0, new Select().from(Notification.class).where("type = ?", 2).count());
        assertEquals(3, new Select().from(Notification.class).where("type = ?", 1).count());
        assertEquals(2, ApplicationState.getUnreadNews(context));
        assertFalse(stored(12).isClientPushNotification());
    }

    @Test
    public void theInstallCouponLastsItsDaysFromInstallAndOnlyOneComesPerInstall() throws Exception {
        ApplicationState.setUserSettingCouponState(context, true);
        // 86400000 ms is one day, so the install time is 31 days ago.
        long installed = System.currentTimeMillis() - 31 * 86400000L;
        prefs.edit().putLong("couponInstallTime", installed).commit();
        runService();
        // The delivery end is the install time plus 30 days, which is one day before now, not 30
        // days after this run.
        assertEquals(installed + 30 * 86400000L, stored(22).getDeliveryTimeTo());
        assertEquals(1, ApplicationState.getUnreadCoupon(context));

        // The backend's notifications.json is rewritten in place, so the next run receives a
        // second install coupon.
        Path data = new File(backend.data, "notifications.json").toPath();
        String records = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // The record at split index 5 is copied with its id changed from 22 to 23. It is then
        // appended before the closing bracket.
        String another = records.split("\n")[5].replace("\"notificationId\":22", "\"notificationId\":23");
        Files.write(data, records.replace("\n]", ",\n" + another + "\n]").getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString("clientTimeCoupon", "0").commit();
        runService();
        // Coupon 23 is not stored and the install id stays 22, so only one install coupon comes
        // per install.
        assertNull(stored(23));
        assertEquals(22, ApplicationState.getCouponInstallId(context));
    }
}
