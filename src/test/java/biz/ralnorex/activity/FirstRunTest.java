/*
 * Drives a fresh install through its first run: launching the main tabs opens the guide, finishing
 * the guide opens the profile form, and submitting or skipping the form posts a profile to the
 * Backend rule's server. After that the test reads what the server stored in store/profiles.json
 * and what the load put in the local ActiveAndroid tables. One AppDriver is shared by all helpers;
 * its settle call follows each click that starts or finishes an activity, so that later current()
 * lookups see the new top of the stack.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first run: the guide opened over the tabs, then the profile form, then back to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Serves the fixtures under src/test/resources/notify and exposes its data directory, which
     * profile() reads back after a submit.
     */
    @Rule
    public Backend backend = new Backend("src/test/resources/notify");
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    /**
     * Launching MainTabActivity with no intent lands on GuideActivity because this is a first run,
     * so current() fetches the guide opened over the tabs.
     */
    private GuideActivity guide() {
        app.launch(MainTabActivity.class, null);
        return app.current(GuideActivity.class);
    }

    /**
     * Matches by item text, not by position, so the test does not depend on where the year or
     * month list starts. The loop does not stop at the first match, and if nothing matches the
     * spinner keeps its earlier selection.
     */
    private void select(FirstInfoActivity form, int id, String item) {
        Spinner spinner = form.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
    }

    /** The one profile the server keeps. */
    private JSONObject profile() throws Exception {
        // Reads the whole store as UTF-8 and requires exactly one key, so a second or stray
        // profile fails here before any field check; the object under that one key is returned,
        // whatever the key is.
        JSONObject profiles = new JSONObject(new String(Files.readAllBytes(
                new File(backend.data, "store/profiles.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, profiles.length());
        return profiles.getJSONObject(profiles.keys().next());
    }

    /**
     * Counts Notification rows by their type column; in these tests type 1 is news and type 2
     * coupons, which is why the skip test expects count(2) to be zero.
     */
    private int count(int type) {
        return new Select().from(Notification.class).where("type = ?", type).count();
    }

    @Test
    public void guidePagesThenTheFormChecksSendsTheProfileLoadsNewsAndCouponsAndReturnsToTheTabs() throws Exception {
        GuideActivity guide = guide();
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        Button next = guide.findViewById(R.id.bt_next);
        // Three clicks from page 0 leave the pager on index 2, so the third click does not move it
        // past the last page.
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.btn_next_guide).performClick();
        }
        assertEquals(2, pages.getCurrentItem());
        // The bottom button's label follows the current page: the page-3 label on index 2, and the
        // ordinary next label again after stepping back to index 1.
        assertEquals(context.getString(R.string.bt_guide_next_p3), next.getText().toString());
        guide.findViewById(R.id.btn_pre_guide).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals(context.getString(R.string.bt_next), next.getText().toString());
        // The bottom button first advances from 1 to 2, then, on page 2, finishes the guide;
        // settle lets that finish and the form's start go through before isFinishing and current()
        // are read.
        next.performClick();
        assertEquals(2, pages.getCurrentItem());
        next.performClick();
        app.settle();
        assertTrue(guide.isFinishing());

        FirstInfoActivity form = app.current(FirstInfoActivity.class);
        // An empty submit gives one toast that joins all three missing-field messages with
        // newlines, in the order gender, area, birth month.
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals("性別が選択されていません\n居住エリアが選択されていません\n生年月が選択されていません",
                ShadowToast.getTextOfLatestToast());
        ((RadioButton) form.findViewById(R.id.rb_female)).performClick();
        // In this form, area position 2 is stored as areaId "3" and female as gender "2", as the
        // assertions below show.
        select(form, R.id.sp_year, "1985");
        select(form, R.id.sp_month, "4");
        ((Spinner) form.findViewById(R.id.sp_area)).setSelection(2);
        form.findViewById(R.id.bt_submit).performClick();
        app.settle();

        JSONObject profile = profile();
        assertEquals("2", profile.getString("gender"));
        assertEquals("3", profile.getString("areaId"));
        assertEquals("1985", profile.getString("birthYear"));
        assertEquals("4", profile.getString("birthMonth"));
        assertTrue(form.isFinishing());
        // A submit clears the first-run flag and sets the coupon-settings flag; the skip test
        // shows the second stays false when the form is skipped.
        assertFalse(ApplicationState.isFirstRun(context));
        assertTrue(ApplicationState.isUserSettingCouponYet(context));
        // Three news rows, two coupon rows, one campaign and the n21.png file come from the load
        // that runs after the form.
        assertEquals(3, count(1));
        assertEquals(2, count(2));
        assertEquals(1, new Select().from(Campaign.class).count());
        assertTrue(new File(Constant.getLocalDir(context), "n21.png").isFile());
        // what the first run loads is not counted as unread
        assertEquals(0, ApplicationState.getUnreadNews(context) + ApplicationState.getUnreadCoupon(context));
        // The tabs under the guide come back on tab 0 with HomeActivity as their current child
        // activity.
        MainTabActivity main = app.current(MainTabActivity.class);
        assertEquals(0, main.getCurrentTabIndex());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
    }

    @Test
    public void skipSendsAnEmptyProfileAndLoadsNewsWithoutCoupons() throws Exception {
        // The guide's close link goes straight to the form without paging.
        guide().findViewById(R.id.link_close).performClick();
        app.settle();
        FirstInfoActivity form = app.current(FirstInfoActivity.class);
        // Skipping still posts a profile, with gender and area "0" and no birthYear key; news is
        // loaded, but count(2) stays zero, so coupons are not.
        form.findViewById(R.id.tv_skip).performClick();
        app.settle();

        JSONObject profile = profile();
        assertEquals("0", profile.getString("gender"));
        assertEquals("0", profile.getString("areaId"));
        assertFalse(profile.has("birthYear"));
        assertTrue(form.isFinishing());
        assertFalse(ApplicationState.isFirstRun(context));
        assertFalse(ApplicationState.isUserSettingCouponYet(context));
        assertEquals(3, count(1));
        assertEquals(0, count(2));
    }

    @Test
    public void backOnTheGuideClosesItAsItsCloseIconDoes() {
        GuideActivity guide = guide();
        // Back ends the guide the same way: it finishes, and after settle the form is on top.
        guide.onBackPressed();
        app.settle();

        assertTrue(guide.isFinishing());
        assertNotNull(app.current(FirstInfoActivity.class));
    }
}
