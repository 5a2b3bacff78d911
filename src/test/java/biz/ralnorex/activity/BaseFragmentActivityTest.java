/*
 * Drives MainTabActivity under Robolectric against a backend served from a fresh copy of a test
 * data folder, and checks where links, taps and Back land across the tabs. Each test may save
 * local rows (a campaign, a news item, a bus place) before launch, then moves through the tabs
 * with clicks or openLinkTo, settling the app through AppDriver after each step. Results are read
 * from the current tab's fragment stack, written as fragment class names root first, and from
 * toasts, dialogs and the intents kept for other apps.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.frag.BusFragment;
import biz.ralnorex.frag.BusIntroFragment;
import biz.ralnorex.frag.BusPlaceFragment;
import biz.ralnorex.frag.ExtServiceCommonFragment;
import biz.ralnorex.frag.ExtServiceFragment;
import biz.ralnorex.frag.HomeGridFragment;
import biz.ralnorex.frag.MangaFragment;
import biz.ralnorex.frag.NotificationDetailFragment;
import biz.ralnorex.frag.NotificationFragment;
import biz.ralnorex.frag.VipcolumnFragment;
import biz.ralnorex.frag.WebviewFragment;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Links between the tabs, the title bar and Back, on the main tabs of a later start. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {
    /**
     * Expected toast text for a link that cannot be resolved; the bad-link test compares it
     * verbatim.
     */
    private static final String NO_TARGET = "遷移先の画面が存在していません。";

    /**
     * Copies the folder to a temporary one, serves it for this test only and clears the app's user
     * key first, so every test starts without a key.
     */
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read directly when a test calls openLinkTo without settling, because settle() takes started
     * intents off this queue.
     */
    private final ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    private final AppDriver app = new AppDriver();
    /**
     * Set by launch(); every helper below reads the tabs through it, so launch() must run before
     * them.
     */
    private MainTabActivity main;

    @Before
    public void laterStart() {
        AppDriver.laterStart();
    }

    private void launch() {
        // AppDriver.launch settles before returning, so the home tab's first loads are done when
        // the test goes on.
        main = app.launch(MainTabActivity.class, new Intent());
    }

    private BaseFragmentActivity tab() {
        // The tab content is an activity hosted by the LocalActivityManager, so this follows the
        // selected tab and changes after a tab switch.
        return (BaseFragmentActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    private View view() {
        // Lookups through this search only the screen on top of the selected tab.
        return tab().getCurrentFragment().getView();
    }

    private void click(View view) {
        view.performClick();
        // Settling after each click lets background tasks and any started activity finish before
        // the test asserts.
        app.settle();
    }

    private void back() {
        main.onBackPressed();
        app.settle();
    }

    private void link(String linkTo) {
        // Every test passes an empty second argument.
        tab().openLinkTo(linkTo, "");
        app.settle();
    }

    /** The classes of the current tab's fragments, root first. */
    private String stack() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tab().getFragmentStacks().size(); i++) {
            // A stack entry holds the tag its fragment was added under; the fragment manager maps
            // it to the live fragment. Example: the grid, bus top and schedule give
            // "HomeGridFragment BusFragment BusScheduleFragment".
            String tag = tab().getFragmentStacks().get(i).getId();
            names.append(i == 0 ? "" : " ").append(tab().getSupportFragmentManager().findFragmentByTag(tag).getClass().getSimpleName());
        }
        return names.toString();
    }

    private static void saveNews(String linkTo) {
        // Saved with id 1; an empty linkTo gives a news item without a link target.
        Notification news = new Notification();
        news.setDbId(1);
        news.setType(1);
        news.setStatus(true);
        news.setTitle("News 1");
        news.setContent("<p>1</p>");
        news.setLogo("");
        news.setLinkTo(linkTo);
        news.setLabel("Go");
        news.setCategories("0");
        news.save();
    }

    private void openNews() {
        // Tab 2 holds the news list, and row 0 is the item saveNews stored.
        click(main.getTabWidget().getChildTabViewAt(2));
        ListView list = (ListView) view().findViewById(R.id.lv_notification);
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(tab().getCurrentFragment() instanceof NotificationDetailFragment);
    }

    @Test
    public void aBannerLinkOpensItsBusScreenInTheHomeTab() {
        // An active campaign becomes the first page of the home tab's banner pager.
        Campaign campaign = new Campaign();
        campaign.setDbId(1);
        campaign.setStatus(true);
        campaign.setLogo("c1.png");
        campaign.setType("");
        campaign.setLinkTo("app:bus_schedule_top");
        campaign.save();
        launch();
        click(((ViewPager) view().findViewById(R.id.vp_campaign)).getChildAt(0));

        // The link is handled in the app: the home tab is selected, two screens sit above the
        // grid, and no intent went to another app.
        assertEquals(0, main.getCurrentTabIndex());
        assertEquals("HomeGridFragment BusFragment BusScheduleFragment", stack());
        assertTrue(app.outside.isEmpty());

        // the two views opened at once leave together
        link("app:home");
        // Counts live fragments, so both pushed screens must have been removed from the manager,
        // not only from the stack list.
        assertEquals(1, tab().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aNewsLinkButtonOpensItsBusPlaceInTheHomeTab() {
        // Id 1 is what the news link app:bus_place:1 refers to.
        BusPlace place = new BusPlace();
        place.setDbId(1);
        place.setName("Shinjuku");
        place.setNameHtml("Shinjuku");
        place.setDetail("");
        place.setNote("");
        place.setLocationGuidanceUrls("");
        place.save();
        saveNews("app:bus_place:1");
        launch();
        openNews();
        click(view().findViewById(R.id.tv_url));

        assertEquals(0, main.getCurrentTabIndex());
        // The detail opens straight over the grid, with no place list between them.
        assertEquals("HomeGridFragment BusPlaceDetailFragment", stack());
    }

    @Test
    public void eachTopLinkOpensTheHomeTileOfItsMeaning() {
        launch();
        // Each row holds a link, the class expected on top afterwards and the colour resource the
        // top stack entry's title must carry; the links run in turn with no Back between them.
        Object[][] links = {
                {"app:bus_top", BusFragment.class, R.color.menu_bus},
                {"app:bus_search", WebviewFragment.class, R.color.menu_bus},
                {"app:bus_place_top", BusPlaceFragment.class, R.color.menu_bus},
                {"app:bus_list", BusIntroFragment.class, R.color.menu_bus},
                {"app:lounge_common", ExtServiceCommonFragment.class, R.color.text_title_default},
                {"app:nail_top", HomeGridFragment.class, R.color.text_title_default},
                {"app:rental_top", ExtServiceFragment.class, R.color.menu_rent},
                {"app:hotel_top", ExtServiceFragment.class, R.color.menu_house},
                {"app:game", HomeGridFragment.class, R.color.text_title_default},
                {"app:manga_top", MangaFragment.class, R.color.menu_manga},
                {"app:rss", VipcolumnFragment.class, R.color.menu_vipcolumn},
        };
        for (Object[] l : links) {
            link((String) l[0]);
            assertSame((String) l[0], l[1], tab().getCurrentFragment().getClass());
            // getColor turns the resource into the int stored in the stack entry, so the two
            // compare directly.
            assertEquals((String) l[0], context.getColor((Integer) l[2]), tab().getFragmentStacks().peek().getTitleColor());
        }
        assertTrue(app.outside.isEmpty());

        // the lounge tile opens the lounge app
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        // Installs a package with a launcher activity in the shadow package manager, so the lounge
        // link finds an app to start.
        PackageInfo lounge = new PackageInfo();
        lounge.packageName = Constant.VIP_LOUNGE_PACKAGE_NAME;
        packages.installPackage(lounge);
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = lounge.packageName;
        launcher.name = "Main";
        packages.addOrUpdateActivity(launcher);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(new ComponentName(lounge.packageName, "Main"), launch);
        // Called without link(), so no settle() takes the started intent before the shadow
        // application is read below.
        tab().openLinkTo("app:lounge_top", "");
        assertEquals(lounge.packageName, application.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aUrlOpensInTheWebViewAndAnEmptyLinkABadIdOrAMissingRowSaysThereIsNoTarget() {
        launch();
        // A web address opens the web screen in the current tab; the shadow WebView records the
        // URL it was asked to load.
        link("https://www.travelbus.example/page.html");
        WebView web = (WebView) view().findViewById(R.id.webView);
        assertEquals("https://www.travelbus.example/page.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // Back returns to the grid, so each bad link below starts from the root.
        back();

        // Covers an empty link, a non-numeric id and a numeric id with no matching row.
        for (String bad : new String[] {"", "app:bus:x", "app:bus:9"}) {
            // Reset so each check sees only the toast of its own link.
            ShadowToast.reset();
            link(bad);
            assertEquals(bad, NO_TARGET, ShadowToast.getTextOfLatestToast());
            assertEquals(bad, "HomeGridFragment", stack());
        }
    }

    @Test
    public void inTheHomeTabTheServiceIconGoesBackToItsTopBackStepsAndHomeAsksBeforeClosing() {
        launch();
        // Tile 0 opens bus top; ln_bus_2 and tv_link then push the place list and a web page, as
        // the stack assertion confirms.
        GridView grid = (GridView) view().findViewById(R.id.gv_home);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.settle();
        click(view().findViewById(R.id.ln_bus_2));
        click(view().findViewById(R.id.tv_link));
        assertEquals("HomeGridFragment BusFragment BusPlaceFragment WebviewFragment", stack());

        // The title bar icon drops both screens above the service's top in one step.
        click(view().findViewById(R.id.iv_icon));
        assertEquals("HomeGridFragment BusFragment", stack());
        click(view().findViewById(R.id.iv_back));
        assertEquals("HomeGridFragment", stack());

        back();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_close), Shadows.shadowOf(question).getMessage());
        // Held before the click, since the assertion must check the tab that was asked to finish.
        BaseFragmentActivity home = tab();
        click(question.getButton(AlertDialog.BUTTON_POSITIVE));
        // a child's finish() closes its group on Android; Robolectric marks the child only
        assertTrue(home.isFinishing());
    }

    @Test
    public void inAnotherTabCloseGoesHomeAndBackStepsBackThenHome() {
        saveNews("");
        launch();
        openNews();
        // The close icon outside the home tab switches to tab 0.
        click(view().findViewById(R.id.iv_close));
        assertEquals(0, main.getCurrentTabIndex());

        openNews();
        // Back first steps back inside the tab; from the tab's root it switches to the home tab
        // without asking to close.
        back();
        assertEquals(2, main.getCurrentTabIndex());
        assertTrue(tab().getCurrentFragment() instanceof NotificationFragment);
        back();
        assertEquals(0, main.getCurrentTabIndex());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
