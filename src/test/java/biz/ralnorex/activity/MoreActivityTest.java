/*
 * Tests the More tab, index 3, and its sliding side menu on the main tabs after a later start. It
 * covers the profile form, reached from the menu or from the coupon gear, the my-page and info web
 * views, and the guide. The menu() helper is the usual path: click tab 3 to show the side menu,
 * click an item, settle, and return the tab's current fragment, which the form tests then fill and
 * submit. A submit posts to the Backend rule's server, and the tests check the stored JSON, the
 * values kept in default SharedPreferences, the local Notification and Campaign rows, and which
 * tab ends up selected.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.BuildConfig;
import biz.ralnorex.R;
import biz.ralnorex.frag.GuideFragment;
import biz.ralnorex.frag.UpdateUserInfoFragment;
import biz.ralnorex.frag.WebviewFragment;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab: settings, and the side menu's my page, guide and info, on the main tabs of a later start. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppDriver app = new AppDriver();
    /**
     * Set by launch() and read by every helper, so launch() must run first; filledForm() calls it
     * itself.
     */
    private MainTabActivity main;

    @Before
    public void laterStart() {
        AppDriver.laterStart();
    }

    private void launch() {
        main = app.launch(MainTabActivity.class, new Intent());
    }

    /**
     * The selected tab's child activity, cast for its fragment stack.
     */
    private BaseFragmentActivity tab() {
        return (BaseFragmentActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Clicking tab 3 only shows the side menu (the side-menu test shows the index stays 0); the
     * menu item then switches to tab 3, which the assertion checks.
     */
    private Fragment menu(int item) {
        main.getTabWidget().getChildTabViewAt(3).performClick();
        main.getSlidingMenu().findViewById(item).performClick();
        app.settle();
        assertEquals(3, main.getCurrentTabIndex());
        return tab().getCurrentFragment();
    }

    /** The profile form from the side menu, filled in: female, born 1980, month 3, area 2. */
    private View filledForm() {
        launch();
        View form = menu(R.id.tv_menu_2).getView();
        // In the submit test these positions reach the server as year "1980" (position 60), month
        // "3" (position 3), area "2" (position 2), and female as gender "2".
        form.findViewById(R.id.rb_female).performClick();
        ((Spinner) form.findViewById(R.id.sp_year)).setSelection(60);
        ((Spinner) form.findViewById(R.id.sp_month)).setSelection(3);
        ((Spinner) form.findViewById(R.id.sp_area)).setSelection(2);
        return form;
    }

    @Test
    public void settingsSendTheProfileReloadCampaignsNewsAndCouponsTurnCouponsOnAndReturnHome() throws Exception {
        // Rows with id 9 that the server does not have; after the submit's reload they must be
        // gone, so the reload replaces these tables rather than adding to them.
        Notification staleCoupon = new Notification();
        staleCoupon.setDbId(9);
        staleCoupon.setType(2);
        staleCoupon.save();
        Campaign staleCampaign = new Campaign();
        staleCampaign.setDbId(9);
        staleCampaign.save();
        View form = filledForm();
        form.findViewById(R.id.cb_interested_area8).performClick();
        form.findViewById(R.id.cb_interested_service5).performClick();
        form.findViewById(R.id.cb_already_service2).performClick();
        form.findViewById(R.id.bt_submit).performClick();
        app.settle();

        // Checks substrings of the raw JSON, so key order within each group matters; each ticked
        // box arrives as a one-element array holding its number.
        String profiles = new String(Files.readAllBytes(new File(backend.data, "store/profiles.json").toPath()), "UTF-8");
        assertTrue(profiles, profiles.contains("\"birthYear\":\"1980\",\"birthMonth\":\"3\",\"gender\":\"2\",\"areaId\":\"2\""));
        assertTrue(profiles, profiles.contains("\"UsingService\":[\"2\"],\"InterestService\":[\"5\"],\"InterestArea\":[\"8\"]"));
        // Locally the form keeps gender as int 2 and each ticked box as its own boolean key, such
        // as interestArea8.
        assertEquals(2, prefs.getInt("gender", 0));
        assertTrue(prefs.getBoolean("interestArea8", false));
        // news 1, coupons 3 and 4 and campaign 1 as the server has them now; the stale rows are gone
        assertEquals(3, new Select().from(Notification.class).count());
        assertEquals(2, new Select().from(Notification.class).where("type = ?", 2).count());
        assertEquals(1, new Select().from(Campaign.class).count());
        assertTrue(ApplicationState.isUserSettingCouponYet(context));
        assertEquals("クーポン受信設定を更新しました。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getCurrentTabIndex());
    }

    @Test
    public void aProfileTheServerRefusesIsNotSavedAndTheFormStaysOpen() {
        // The server rejects this user key: nothing reaches prefs, the coupon flag stays off, and
        // the form stays on tab 3 with its fields as entered.
        prefs.edit().putString("USER_KEY", "never-issued").commit();
        View form = filledForm();
        form.findViewById(R.id.bt_submit).performClick();
        app.settle();

        assertEquals("登録情報を更新できませんでした。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("gender", 0));
        assertFalse(ApplicationState.isUserSettingCouponYet(context));
        assertEquals(3, main.getCurrentTabIndex());
        assertTrue(((RadioButton) tab().getCurrentFragment().getView().findViewById(R.id.rb_female)).isChecked());
    }

    @Test
    public void theCouponGearOpensTheFormPrefilledAndASubmitOfflineOrIncompleteIsRefused() {
        // Prefs seeded the way the form stores them: year 71 shows as "1990", month 12 as "12",
        // area 3 as position 3, and each service box by its own key.
        ApplicationState.setUserSettingCouponState(context, true);
        prefs.edit().putInt("gender", 1).putInt("year", 71).putInt("month", 12).putInt("area", 3)
                .putBoolean("interestService3", true).putBoolean("usingService5", true).commit();
        launch();
        // The gear on tab 1's fragment jumps to the form on tab 3.
        main.getTabWidget().getChildTabViewAt(1).performClick();
        app.settle();
        tab().getCurrentFragment().getView().findViewById(R.id.iv_setting).performClick();
        app.settle();

        assertEquals(3, main.getCurrentTabIndex());
        View form = tab().getCurrentFragment().getView();
        assertTrue(tab().getCurrentFragment() instanceof UpdateUserInfoFragment);
        assertTrue(((RadioButton) form.findViewById(R.id.rb_male)).isChecked());
        assertEquals("1990", ((Spinner) form.findViewById(R.id.sp_year)).getSelectedItem());
        assertEquals("12", ((Spinner) form.findViewById(R.id.sp_month)).getSelectedItem());
        assertEquals(3, ((Spinner) form.findViewById(R.id.sp_area)).getSelectedItemPosition());
        assertTrue(((CheckBox) form.findViewById(R.id.cb_interested_service3)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.cb_already_service5)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.cb_interested_area1)).isChecked());

        // The online network info is kept so it can be restored after the offline attempt;
        // offline, a submit only toasts msg_no_network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals(context.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        ((Spinner) form.findViewById(R.id.sp_area)).setSelection(0);
        ((Spinner) form.findViewById(R.id.sp_month)).setSelection(0);
        // Position 0 of area and month counts as not chosen, so the toast names those two fields
        // but not gender; profiles.json never appearing shows that nothing was sent.
        form.findViewById(R.id.bt_submit).performClick();
        app.settle();
        assertEquals("居住エリアが選択されていません\n生年月が選択されていません", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(backend.data, "store/profiles.json").exists());
        assertEquals(3, main.getCurrentTabIndex());
    }

    @Test
    public void theSideMenuOpensMyPageInfoAndTheGuideAndBackClosesItFirst() {
        launch();
        main.getTabWidget().getChildTabViewAt(3).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertEquals(0, main.getCurrentTabIndex());
        // Back with the menu open only closes the menu: the tab stays 0 and no dialog appears.
        main.onBackPressed();
        app.settle();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals(0, main.getCurrentTabIndex());
        assertNull(ShadowDialog.getLatestDialog());

        Fragment myPage = menu(R.id.tv_menu_3);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        WebView web = (WebView) myPage.getView().findViewById(R.id.webView);
        assertEquals(Constant.getMemberReserveUrl(), Shadows.shadowOf(web).getLastLoadedUrl());

        // The info page's HTML is loaded as Base64 data containing the app name and version, and
        // the tab still holds one fragment stack after my page and info.
        Fragment info = menu(R.id.tv_menu_6);
        web = (WebView) info.getView().findViewById(R.id.webView);
        String html = new String(Base64.decode(Shadows.shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(html, html.contains(context.getString(R.string.app_main_name)) && html.contains(BuildConfig.VERSION_NAME));
        assertEquals(1, tab().getFragmentStacks().size());

        // The guide hides the tab bar. Back from it returns to tab 0 and shows the bar again, and
        // its close icon does the same.
        assertTrue(menu(R.id.tv_menu_5) instanceof GuideFragment);
        assertEquals(View.GONE, main.getTabWidget().getVisibility());
        main.onBackPressed();
        app.settle();
        assertEquals(0, main.getCurrentTabIndex());
        assertEquals(View.VISIBLE, main.getTabWidget().getVisibility());

        View close = menu(R.id.tv_menu_5).getView().findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        app.settle();
        assertEquals(0, main.getCurrentTabIndex());
        assertEquals(View.VISIBLE, main.getTabWidget().getVisibility());
    }
}
