/*
 * Drives the coupon tab (tab 1) under Robolectric against a backend served from a copy of
 * src/test/resources/notify, whose store files record the view and click logs the app sends.
 * Without the coupon setting, entering the tab starts FirstInfoActivity; formClosed replays the
 * pause, result delivery and resume around the form that Robolectric does not perform by itself.
 * Tests check the gate, list rows and their styling, unread counters, a sync preference, the logs,
 * links to the web page and the settings tab, and that fragments rebuilt as on a restore show the
 * same content.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.frag.NotificationDetailFragment;
import biz.ralnorex.frag.NotificationFragment;
import biz.ralnorex.frag.UpdateUserInfoFragment;
import biz.ralnorex.frag.WebviewFragment;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.DateTimeHelper;

import com.activeandroid.query.Select;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The coupon tab (tab 1): its gate, its list, a coupon's detail and link, the gear and the banner. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {
    /**
     * Each test gets its own copy, so deleting an upload or reading logs touches only this test.
     */
    @Rule
    public Backend backend = new Backend("src/test/resources/notify");
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    private MainTabActivity main;

    @Before
    public void laterStart() {
        AppDriver.laterStart();
    }

    private CouponActivity couponTab() {
        // Both launch and the settle after switchTab run pending work, so a gate form is already
        // started when this returns.
        main = app.launch(MainTabActivity.class, null);
        main.switchTab(1);
        app.settle();
        return (CouponActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private List<String> log(String name) throws Exception {
        // Reads a log file the server writes into the copied data folder, one entry per line.
        return Files.readAllLines(new File(backend.data, "store/" + name).toPath());
    }

    private TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    /** What Android does around the form over the tabs: they pause, the tab that asked gets its result, they resume. */
    private void formClosed(CouponActivity coupons, FirstInfoActivity form) {
        // Order matters: the tabs pause, the coupon tab receives RESULT_CANCELED for the form's
        // own intent, then the tabs resume; the same result is sent whether the form was skipped
        // or submitted.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(main);
        Shadows.shadowOf(coupons).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        android.callActivityOnResume(main);
        app.settle();
    }

    private FirstInfoActivity submitted() {
        // The selections are spinner positions, not the values they show.
        FirstInfoActivity form = app.current(FirstInfoActivity.class);
        ((RadioButton) form.findViewById(R.id.rb_male)).performClick();
        ((Spinner) form.findViewById(R.id.sp_year)).setSelection(60);
        ((Spinner) form.findViewById(R.id.sp_month)).setSelection(1);
        ((Spinner) form.findViewById(R.id.sp_area)).setSelection(1);
        form.findViewById(R.id.bt_submit).performClick();
        // Settling lets the upload and the following sync finish before the form is handed to
        // formClosed.
        app.settle();
        return form;
    }

    private static boolean bold(TextView title) {
        // A null typeface counts as not bold, and only the exact BOLD style counts, so BOLD_ITALIC
        // does not.
        return title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD;
    }

    @Test
    public void theGateOpensTheFormOnceAndStillUnsetClosesToHome() {
        CouponActivity coupons = couponTab();
        FirstInfoActivity form = app.current(FirstInfoActivity.class);
        form.findViewById(R.id.tv_skip).performClick();
        app.settle();
        assertTrue(form.isFinishing());
        // After a skip no profile file exists in the server's store.
        assertFalse(new File(backend.data, "store/profiles.json").exists());
        formClosed(coupons, form);
        // With the setting still unset, closing the form sends the user to the home tab.
        assertEquals(0, main.getCurrentTabIndex());

        main.switchTab(1);
        app.settle();
        // A second visit in the same tabs does not start the form again.
        assertNull(app.current(FirstInfoActivity.class));
        ((NotificationFragment) coupons.getCurrentFragment()).onRefresh();
        app.settle();
        // A refresh while unset stores no notification rows.
        assertEquals(0, new Select().from(Notification.class).count());

        // the tabs opened again in the same process: the coupon tab asks again
        main.finish();
        // A new MainTabActivity in the same process starts the form again.
        couponTab();
        assertNotNull(app.current(FirstInfoActivity.class));
    }

    @Test
    public void theFormFromTheGateMakesTheSettingsAndReleasesHeldBackNews() throws Exception {
        CouponActivity coupons = couponTab();
        formClosed(coupons, submitted());

        // The submitted form turns the coupon setting on, and the list then shows both coupons.
        assertTrue(ApplicationState.isUserSettingCouponYet(context));
        assertEquals(2, ((ListView) coupons.findViewById(R.id.lv_notification)).getCount());
        // later than the first run, what the form loads counts as unread, the coupon-linked news too,
        // but the coupons are in view on their tab
        assertEquals(0, ApplicationState.getUnreadCoupon(context));
        assertEquals(3, ApplicationState.getUnreadNews(context));
    }

    @Test
    public void aFileTheFormCouldNotFetchLeavesTheSyncTimesSoTheNextSyncAsksAgain() {
        // Deleting this upload makes one file fetch fail; the list still fills, but
        // clientTimeCoupon stays unset.
        new File(backend.data, "uploads/n21.png").delete();
        CouponActivity coupons = couponTab();
        formClosed(coupons, submitted());
        assertEquals(2, ((ListView) coupons.findViewById(R.id.lv_notification)).getCount());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("clientTimeCoupon", null));
    }

    @Test
    public void theListShowsCategoriesDatesAndUnreadRowsAndACouponFollowsItsLinkLoggingViewAndClickOnce() throws Exception {
        // Setting the state beforehand skips the gate, so the tab opens on its list.
        ApplicationState.setUserSettingCouponState(context, true);
        CouponActivity coupons = couponTab();
        ((NotificationFragment) coupons.getCurrentFragment()).onRefresh();
        app.settle();

        ListView list = coupons.findViewById(R.id.lv_notification);
        assertEquals(2, list.getCount());
        View lounge = list.getChildAt(0);
        assertEquals("Lounge coupon", text(lounge, R.id.tv_title).getText().toString());
        // An unread row has a bold title.
        assertTrue(bold(text(lounge, R.id.tv_title)));
        // Built with the app's own formatter from the same instant, so the expected text follows
        // the formatter's output rather than a fixed string.
        assertEquals("有効期限 : " + DateTimeHelper.dateTimeToDateStringYYYYMMDDHHMM(new Date(4102444800000L)) + "まで",
                text(lounge, R.id.tv_date_bottom).getText().toString());
        assertEquals(View.VISIBLE, lounge.findViewById(R.id.tv_category2).getVisibility());
        assertEquals(View.GONE, lounge.findViewById(R.id.tv_category1).getVisibility());
        assertEquals("Install coupon", text(list.getChildAt(1), R.id.tv_title).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_date_bottom).getVisibility());
        coupons.findViewById(R.id.fl_tab_3).performClick(); // lounge
        app.settle();
        assertEquals(1, list.getCount());

        // Opens the same coupon and follows its link twice; the logs below must still hold one
        // line each, so repeats are not logged again.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            app.settle();
            NotificationDetailFragment detail = (NotificationDetailFragment) coupons.getCurrentFragment();
            assertEquals("Lounge coupon", text(detail.getView(), R.id.tv_title).getText().toString());
            text(detail.getView(), R.id.tv_url).performClick();
            app.settle();
            WebviewFragment page = (WebviewFragment) coupons.getCurrentFragment();
            assertEquals("http://travelbus.example/coupon/21",
                    Shadows.shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());
            coupons.onBackPressed();
            // Two Backs leave the web page and then the detail, returning to the list.
            coupons.onBackPressed();
            app.settle();
        }
        // Reading the coupon clears its bold title.
        assertFalse(bold(text(list.getChildAt(0), R.id.tv_title)));
        assertEquals(1, log("logView.txt").size());
        // The logged line carries the coupon's id 21 between spaces.
        assertTrue(log("logView.txt").get(0).contains(" 21 "));
        assertEquals(1, log("logClick.txt").size());
        assertTrue(log("logClick.txt").get(0).contains(" 21 "));
    }

    @Test
    public void theGearOpensTheCouponSettingsAndTheBannerTheCouponPage() {
        ApplicationState.setUserSettingCouponState(context, true);
        CouponActivity coupons = couponTab();
        coupons.findViewById(R.id.iv_bottom_banner).performClick();
        app.settle();
        WebviewFragment page = (WebviewFragment) coupons.getCurrentFragment();
        assertEquals(Constant.getCouponUrl(),
                Shadows.shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());

        coupons.findViewById(R.id.iv_setting).performClick();
        app.settle();
        // The gear switches to tab 3 with the user settings screen on top.
        assertEquals(3, main.getCurrentTabIndex());
        MoreActivity more = (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
        assertTrue(more.getCurrentFragment() instanceof UpdateUserInfoFragment);
    }

    @Test
    public void theCouponListAndACouponRebuiltAfterARestartShowTheSameContent() {
        ApplicationState.setUserSettingCouponState(context, true);
        CouponActivity coupons = couponTab();
        ((NotificationFragment) coupons.getCurrentFragment()).onRefresh();
        app.settle();
        // rebuildTop makes a new instance from the class and arguments, so what it shows must come
        // from those or from storage, not from the old instance.
        View list = app.rebuildTop(coupons).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_setting).getVisibility());
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_notification)).getCount());
        // Selecting row 21 puts its detail on top, which is then rebuilt the same way.
        coupons.onNotificationSelected((Notification) new Select().from(Notification.class).where("dbId = ?", 21).executeSingle());
        app.settle();
        assertEquals("Lounge coupon", text(app.rebuildTop(coupons).getView(), R.id.tv_title).getText().toString());
    }
}
